/*
 * Hosts the three-tab main screen (IndexActivity, ToolsActivity, ProfileActivity) in a TabHost,
 * with two overlays: a six-page guide banner shown after a version change, and a pop-up ad taken
 * from HomeModel's home data. onCreate builds the tabs, copies recognition asset files through
 * StreamUtil, and then shows either the guide or the ad. When ad data is not loaded yet, it calls
 * homeModel.data(), and the response whose URL contains "?no=30" calls showAd. onStart initialises
 * the VIN and plate recognition kernels each time the activity starts, and onDestroy releases the
 * VIN kernel and detaches from HomeModel.
 */
package com.veltarex.scrm.Activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BusinessResponse;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SPUtils;
import com.minovel.utils.ConstantConfig;
import com.minovel.utils.PlateInfoConfig;
import com.minovel.utils.StreamUtil;
import com.external.androidquery.callback.AjaxStatus;
import com.telnero.plate.PlateOcrApi;
import com.telnero.vin.VINAPI;
import com.vondear.rxtool.RxAppTool;
import com.vondear.rxtool.RxDeviceTool;
import com.vondear.rxtool.RxSPTool;
import com.veltarex.scrm.GlideApp;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.StatusBarUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;

public class MainActivity extends TabActivity implements BusinessResponse {

    /**
     * Static TabHost reference; onNewIntent null-checks it before switching tabs.
     */
    static TabHost tabHost;
    private boolean isExit = false;

    private BGABanner banner;
    private FrameLayout popup_ad;
    private ImageView ad_image,close_ad;
    private HomeModel homeModel;
    private TextView tabTitle0,tabTitle1,tabTitle2;
    private VINAPI vinApi;

    /**
     * Only onNewIntent reads the "tab" extra. onCreate ignores it, so a freshly created activity
     * opens on the first tab added.
     */
    public static void startActivity(Context context, int index){
        context.startActivity(new Intent(context, MainActivity.class).putExtra("tab", index));
    }
    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The status bar is made translucent with dark icons and given the white title colour,
        // while the root view keeps fitting the system windows.
        StatusBarUtil.setRootViewFitsSystemWindows(this,true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        //状态栏文字和图标改为深色
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        //设置状态栏颜色
        StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.white_title));

        // 提取license
        StreamUtil.initLicenseFile(this,"YOUR_OCR_LICENSE_KEY.lic");//序列号文件（vin识别）
        // These asset files are copied during onCreate, so they are in place before onStart calls
        // initVinKernal.
        StreamUtil.initLicenseFile(this,"vin_line_moblie.mnn");
        StreamUtil.initLicenseFile(this,"vin_recog_moblie.dic");
        StreamUtil.initLicenseFile(this,"vin_recog_moblie.mnn");
        StreamUtil.initLicenseFile(this,"vin_recog_moblie.bin");
        StreamUtil.initLicenseFile(this,"vin_recog_moblie.param");
        StreamUtil.initLicenseFile(this,"vin_line_moblie.bin");
        StreamUtil.initLicenseFile(this,"vin_line_moblie.param");
        homeModel = HomeModel.getInstance(this);
        // The no-argument removal runs before this activity adds itself as a listener; onDestroy
        // removes this listener again.
        homeModel.removeResponseListener();
        homeModel.addResponseListener(this);

        tabHost = getTabHost();
        Resources res = getResources();

        // The first argument must equal the tab's position (0, 1, 2 in order). addTab uses it both
        // to choose which title field to fill and in getChildTabViewAt to find the indicator just
        // added.
        addTab(0, res.getString(R.string.tab_title_1), R.drawable.selector_tab1, IndexActivity.class, null);
        addTab(1, res.getString(R.string.tab_title_2), R.drawable.selector_tab2, ToolsActivity.class, null);
        addTab(2, res.getString(R.string.tab_title_3), R.drawable.selector_tab3, ProfileActivity.class, null);

        // On every change, all three titles are reset to the normal colour and then the current
        // one is highlighted. This needs tabTitle0 to tabTitle2 to have been set by the three
        // addTab calls above.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                initTabTextTitle();
                int cur = getTabHost().getCurrentTab();
                if(cur == 0){
                    tabTitle0.setTextColor(getResources().getColor(R.color.main_tab_title_pressed));
                }else if(cur == 1){
                    tabTitle1.setTextColor(getResources().getColor(R.color.main_tab_title_pressed));
                }else if(cur==2){
                    tabTitle2.setTextColor(getResources().getColor(R.color.main_tab_title_pressed));
                }
            }
        });

        // The listener does not run for the tab shown at start, so the first title is highlighted
        // by hand.
        tabTitle0.setTextColor(getResources().getColor(R.color.main_tab_title_pressed));

        // If the window's content FrameLayout has more than one child, only the child at index 1
        // is hidden.
        View currentView = tabHost.findViewById(android.R.id.content);
        if (currentView != null && currentView instanceof FrameLayout) {
            FrameLayout fl = (FrameLayout)currentView;
            if (fl.getChildCount()>1) {
                View childView = fl.getChildAt(1);
                childView.setVisibility(View.GONE);
            }
        }
        ad_image = (ImageView) findViewById(R.id.ad_image);
        close_ad = (ImageView) findViewById(R.id.close_ad);
        popup_ad = (FrameLayout) findViewById(R.id.popup_ad);
        banner = (BGABanner) findViewById(R.id.banner_guide_content);

        // oldVersionCode is saved only when the user taps past the last guide page, so the guide
        // shows on every launch until it is completed. For example, stored 5 and current 6 shows
        // the guide; after completion 6 is stored and later launches take the ad path.
        int oldVersionCode = RxSPTool.getInt(this,"oldVersionCode");
        int currentVersionCode = RxAppTool.getAppVersionCode(this);
        //判断版本号 进行引导展示
        //展示引导页面
        if(currentVersionCode>oldVersionCode){
            banner.setVisibility(View.VISIBLE);
        }else{
            banner.setVisibility(View.GONE);
            //判断广告数据是否存在
            if(null!=homeModel.home_data&&null!=homeModel.home_data.popup_ad){
                showAd();
            }else {
                homeModel.data();
            }

        }
        // The six guide drawables are sized against the device screen width and height, and the
        // given numbers are passed through unchanged.
        BGALocalImageSize localImageSize = new BGALocalImageSize(RxDeviceTool.getScreenWidth(this),RxDeviceTool.getScreenHeight(this),320f,640f);
        // 设置数据源
        banner.setData(localImageSize,ImageView.ScaleType.FIT_XY,R.drawable.guide1,R.drawable.guide2,R.drawable.guide3
        ,R.drawable.guide4,R.drawable.guide5,R.drawable.guide6);
        banner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                Log.d("BGABanner", "onBannerItemClick 点击了" + position);
                // A tap on any page except the last advances one page. With six pages, a tap at
                // position 5 (count 6 minus 1) saves the version, hides the guide and moves on to
                // the ad.
                if(position<banner.getItemCount()-1){
                    banner.setCurrentItem(position+1);
                }else{
                    RxSPTool.putInt(MainActivity.this,"oldVersionCode",RxAppTool.getAppVersionCode(MainActivity.this));
                    banner.setVisibility(View.GONE);
                    if(null!=homeModel.home_data&&null!=homeModel.home_data.popup_ad){
                        showAd();
                    }else {
                        homeModel.data();
                    }
                }
            }
        });
        close_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_ad.setVisibility(View.GONE);
            }
        });
        // 拦截广告层的点击
        popup_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Entries in bundleData are copied as extras only when both key and value are non-empty. All
     * three calls in onCreate pass null.
     */
    private void addTab(final int type, String title,int drawableId, Class<?> classname, HashMap<String, String> bundleData) {
        final Intent intent = new Intent(this, classname);
        if (bundleData != null) {
            for(String key:bundleData.keySet()){
                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(bundleData.get(key))){
                    intent.putExtra(key, bundleData.get(key));
                }
            }
        }

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(title);
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabContent = inflater.inflate(R.layout.activity_main_subtab, null);
        ImageView ivIcon = (ImageView) tabContent.findViewById(R.id.ivTabIcon);
        ivIcon.setImageResource(drawableId);

        // A type other than 0, 1 or 2 still adds the tab, but no title field keeps a reference to
        // it, so its title is never recoloured.
        if(type == 0){
            tabTitle0 = (TextView) tabContent.findViewById(R.id.ivTabTitle);
            tabTitle0.setText(title);
        }else if(type == 1){
            tabTitle1 = (TextView) tabContent.findViewById(R.id.ivTabTitle);
            tabTitle1.setText(title);
        }else if(type == 2){
            tabTitle2 = (TextView) tabContent.findViewById(R.id.ivTabTitle);
            tabTitle2.setText(title);
        }
        tabSpec.setIndicator(tabContent);
        tabSpec.setContent(intent);
        tabHost.addTab(tabSpec);

        // The click listener switches by the captured index, which matches the tab's position only
        // when tabs are added in index order.
        tabHost.getTabWidget().getChildTabViewAt(type).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tabHost.setCurrentTab(type);
            }
        });
    }

    private void initTabTextTitle(){
        tabTitle0.setTextColor(getResources().getColor(R.color.main_tab_title_normal));
        tabTitle1.setTextColor(getResources().getColor(R.color.main_tab_title_normal));
        tabTitle2.setTextColor(getResources().getColor(R.color.main_tab_title_normal));
    }

    /**
     * Any message delivered to this handler resets isExit to false.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /** {@inheritDoc} */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the extra is missing, the index defaults to 0, the first tab.
        int tab = intent.getIntExtra("tab", 0);
        if (tabHost != null) {
            tabHost.setCurrentTab(tab);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An update check is started on every resume, not only on first launch.
        UpdateBuilder.create().check();

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.contains("?no=30")) {
            showAd();
        }
    }

    /**
     * showAd hides the overlay when there is no ad data and returns without changes when the ad
     * image is empty. The seen-marker key includes the current user id, and the id joins url and
     * image, so a change to either one counts as a new ad.
     */
    private void showAd(){
        if(null!=homeModel.home_data&&null!=homeModel.home_data.popup_ad){
            if(TextUtils.isEmpty(homeModel.home_data.popup_ad.image)){
                return;
            }
            // Reads the static UserModel.user, which must be non-null whenever an ad is shown.
            final String popup_ad_key = "poppup_ad_key_"+UserModel.user.user_id;
            final String adId = homeModel.home_data.popup_ad.url+homeModel.home_data.popup_ad.image;
            //判断是否出现过
            if(adId.equals(SPUtils.getInstance().getString(popup_ad_key))){
                popup_ad.setVisibility(View.GONE);
            }else {
                GlideApp.with(this)
                        .asBitmap()
                        .load(homeModel.home_data.popup_ad.image)
                        .centerInside()
                        .into(ad_image);

                ad_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.isEmpty(homeModel.home_data.popup_ad.url)){
                            SPUtils.getInstance().put(popup_ad_key,adId);
                            WebViewActivity.openWebView(MainActivity.this, homeModel.home_data.popup_ad.url);
                            popup_ad.setVisibility(View.GONE);
                        }
                    }
                });
                popup_ad.setVisibility(View.VISIBLE);
            }
        }else{
            popup_ad.setVisibility(View.GONE);
        }
    }
    /**=============================车牌============================*/
    private int initKernalCode = -1;
    private void initOCR(){
        //通过序列号激活
        initKernalCode = PlateOcrApi.initPlateKernal(this,"YOUR_OCR_LICENSE_KEY");
        // A non-zero result is a failure and is logged with the message from PlateInfoConfig; the
        // code stays in initKernalCode.
        if(initKernalCode!=0){
            Log.e("PlateAPI", "Plate核心激活失败，ErrorCode:"+ initKernalCode + "\r\n错误信息：" + PlateInfoConfig.getErrorInfo(initKernalCode));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        /**=============================VIN============================*/
        vinApi = VINAPI.getVinInstance();
        int code = vinApi.initVinKernal(this);
        Log.e("initKernalCode",code+"");
        // VinSetRecogParam is applied only after a successful initialisation (code 0).
        if(code==0){
            vinApi.VinSetRecogParam(0);
        }else{
            Log.e("VINAPI", "OCR核心激活失败，ErrorCode:"+ code + "\r\n错误信息：" + ConstantConfig.getErrorInfo(code));
        }
        /**=============================车牌============================*/
        initOCR();
    }
    @Override
    protected void onDestroy() {
        homeModel.removeResponseListener(this);
        /**=============================VIN============================*/
        if(null!=vinApi) {
            vinApi.releaseKernal();
        }
        super.onDestroy();
    }
}
