/*
 * Drives the signed-in home screen: users without a login are sent to sign-in, and everyone else
 * gets a list whose single header holds a banner carousel, a tip marquee, statistics tabs and a
 * menu grid, plus a store picker popup. The shared HomeModel and UserModel and a per-screen
 * MessageModel report replies through OnMessageResponse, which tells them apart by a query tag in
 * the url and refreshes the matching views from the models' fields. Reloads come from
 * pull-to-refresh, the refresh listener singleton, store changes and resume. Push messages or a
 * stored message_url open web pages or scanners through openWebView.
 */
package com.veltarex.scrm.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BaseFragmentActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ExpandableHeightGridView;
import com.ZalteZa.view.ToastView;
import com.external.activeandroid.util.Log;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.external.maxwin.view.IXListViewListener;
import com.external.xbanner.XBanner;
import com.sunfusheng.marqueeview.MarqueeView;
import com.umeng.socialize.UMShareAPI;
import com.veltarex.scrm.Adapter.MainListAdapter;
import com.veltarex.scrm.Constant;
import com.veltarex.scrm.Fragment.StatisticsFragment;
import com.veltarex.scrm.GlideApp;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.MessageModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.bean.AiResponse;
import com.veltarex.scrm.Protocol.bean.BANNER;
import com.veltarex.scrm.Protocol.bean.HOME_MENU;
import com.veltarex.scrm.Protocol.bean.MANAGE_STORE;
import com.veltarex.scrm.Protocol.bean.STATISTICS;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.MyRefreshListener;
import com.veltarex.scrm.Utils.PermissionUtil;
import com.veltarex.scrm.View.DWPOPView;
import com.veltarex.scrm.push.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;

/**
 * Implements the list, banner and refresh-listener callbacks itself, so this one instance is
 * registered with the models, XBanner and MyRefreshListener; onDestroy unregisters it from the
 * models, EventBus, the broadcast manager and the refresh singleton.
 */
public class IndexActivity extends BaseFragmentActivity implements OnClickListener, BusinessResponse, IXListViewListener, XBanner.XBannerAdapter, MyRefreshListener.Listener {
    //轮播图控件
    private XBanner mXBanner;
    /**
     * Popup that hosts the store picker; every click path calls showanimation whether the popup is
     * visible or not, leaving the direction to the view.
     */
    private DWPOPView popview;

    /**
     * Store list inside the popup; its positions index UserModel.user.manage_stores directly.
     */
    private ListView list;

    /**
     * Inflated container for list, handed to popview as its content.
     */
    private LinearLayout addview;

    /**
     * Shown only when the user manages two or more stores.
     */
    private ImageView arrow;

    private TextView home_title;

    /**
     * Badge toggled from MessageModel.getUnreadMessageNum: visible for any positive count, gone
     * otherwise.
     */
    private TextView unread_message_num;
    private LinearLayout home_title_ll;

    /**
     * Replaced on every onResume, so the store click listener always refreshes whichever instance
     * is currently set on list.
     */
    private MainListAdapter adapter;

    /**
     * Shared instance; its home_data and aiResponse fields are the source for every header section
     * and are read after each reply.
     */
    private HomeModel homeModel;

    /**
     * Same list object the IconGridAdapter holds; it is refilled in place with clear and addAll so
     * the adapter sees new menus, so it must not be reassigned.
     */
    private ArrayList<HOME_MENU> arrMenu = new ArrayList<HOME_MENU>();

    private MessageModel messageModel;
    private UserModel mUserModel;
    private ExpandableHeightGridView menuGridView;

    private IconGridAdapter iconGridAdapter;
    private ListView index_listview;
    private TabLayout tab_layout_id;

    private StatisticsAdapter statisticsAdapter;
    private View headView;
    private ImageView toqrcode;


    /**
     * Action the local broadcast receiver filters on; only intents with this exact action are
     * parsed.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Static flag, true between onResume and onPause, readable without an instance.
     */
    public static boolean isForeground = false;

    /**
     * The user_info preferences; the only key this class reads is message_url, which openWebView
     * deletes once consumed.
     */
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private MessageReceiver mMessageReceiver;

    /**
     * Set only when external storage is mounted; otherwise it stays null.
     */
    public String sdDir;
    private MarqueeView<AiResponse.AiItem> marqueeView;
    private LinearLayout ll_marquee;
    private FrameLayout tomessage;
    private ViewPager pager;
    private TextView marqueeMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.index);
        // Registers for toNotify callbacks; onDestroy removes this instance again.
        MyRefreshListener.getInstance().setListener(this);

        // Opened for message_url, the hand-off key read in onNewIntent and onResume.
        mShared = getSharedPreferences("user_info", MODE_PRIVATE);
        mEditor = mShared.edit();

        homeModel = HomeModel.getInstance(this);
        // The model is a shared instance, so the no-argument remove runs before this activity adds
        // itself as listener.
        homeModel.removeResponseListener();
        homeModel.addResponseListener(this);

        mUserModel = UserModel.getInstance(this);
        mUserModel.addResponseListener(this);

        messageModel = new MessageModel(this);
        messageModel.addResponseListener(this);

        final UserModel userModel = UserModel.getInstance(this);
        // Without a login it switches to sign-in and returns before any view is bound; onResume
        // repeats the same check on every return to the screen.
        if (!userModel.isLogin()) {
            Intent localIntent = new Intent(this, SigninActivity.class);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(localIntent);
            finish();
            return;
        } else {
            //升级检测
            UpdateBuilder.create().check();
        }

        toqrcode = (ImageView) findViewById(R.id.toqrcode);
        toqrcode.setOnClickListener(this);

        home_title_ll = (LinearLayout) findViewById(R.id.home_title_ll);
        home_title_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the hidden state the popup opens only when UserModel.user has two or more
                // managed stores; once visible, a click always goes to showanimation.
                if (popview.getVisibility() == View.GONE) {
                    if (UserModel.user == null || UserModel.user.manage_stores.size() <= 1) return;
                    popview.showanimation();
                } else {
                    popview.showanimation();
                }
            }
        });

        home_title = (TextView) findViewById(R.id.home_title);
        // Starts from the user's store_name, then overrides it with the managed store whose id
        // equals the default store id. Both sides are turned into strings with "" +, so an int 12
        // and the text "12" compare equal; if several match, the last one wins.
        home_title.setText(UserModel.user.store_name);
        for (MANAGE_STORE store: UserModel.user.manage_stores) {
            if (("" + userModel.getDefault_store_id()).equals("" + store.manage_store_id)) {
                home_title.setText(store.manage_store_name);
            }
        }

        arrow = (ImageView) findViewById(R.id.arrow);


        tomessage = (FrameLayout) findViewById(R.id.tomessage);
        tomessage.setOnClickListener(this);
        unread_message_num = (TextView) findViewById(R.id.unread_message_num);


        LayoutInflater inflater = LayoutInflater.from(this);
        // Everything from here to the menu grid is inflated into headView, which becomes the only
        // content of index_listview.
        headView=inflater.inflate(R.layout.index_cell, null);
        ll_marquee = (LinearLayout) headView.findViewById(R.id.ll_marquee);
        marqueeView = (MarqueeView) headView.findViewById(R.id.marqueeView);
        marqueeMore = (TextView) headView.findViewById(R.id.marqueeMore);

        // 这是轮播图控件
        mXBanner = (XBanner) headView.findViewById(R.id.banner_viewpager);
        mXBanner.setPageChangeDuration(1000);
        mXBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
                // Position indexes home_data.banners directly, matching the order passed to
                // setData in addBannerView.
                BANNER banner1 = homeModel.home_data.banners.get(position);
                // Only click_url values beginning with http (so https too) open the web view;
                // empty or other urls do nothing.
                if (!TextUtils.isEmpty(banner1.click_url) && banner1.click_url.startsWith("http")) {
                    Intent intent = new Intent(IndexActivity.this, WebViewActivity.class);
                    intent.putExtra("weburl", banner1.click_url);
                    startActivity(intent);
                }
            }
        });

        //初始化Banner数据
        addBannerView();

        pager = (ViewPager) headView.findViewById(R.id.pager);
        tab_layout_id = (TabLayout) headView.findViewById(R.id.tab_layout_id);
        // Built from whatever home_data already holds; an empty or missing statistics list gives
        // zero pages until updateData runs.
        statisticsAdapter = new StatisticsAdapter(getSupportFragmentManager());
        pager.setAdapter(statisticsAdapter);

        // Pager and tabs are hidden together when there is nothing to show, and shown together
        // otherwise.
        if (homeModel.home_data == null || homeModel.home_data.statistics == null || homeModel.home_data.statistics.size() == 0) {
            pager.setVisibility(View.GONE);
            tab_layout_id.setVisibility(View.GONE);
        } else {
            tab_layout_id.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
        }
        // setupWithViewPager builds the tabs from the adapter's page titles.
        tab_layout_id.setupWithViewPager(pager);


        menuGridView = (ExpandableHeightGridView) headView.findViewById(R.id.menuGridView);
        // Menus present in the cached home_data show at once; otherwise the grid starts empty and
        // fills when a later reply refills arrMenu.
        if (homeModel.home_data != null && homeModel.home_data.home_menus != null) {
            arrMenu.addAll(homeModel.home_data.home_menus);
        }
        iconGridAdapter = new IconGridAdapter(this, arrMenu);
        menuGridView.setAdapter(iconGridAdapter);
        // The grid's own item listener is left empty; each cell sets a click listener on its view
        // in IconGridAdapter.getView instead.
        menuGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }
        });

        index_listview = (ListView) findViewById(R.id.index_listview);
        // A null adapter set after addHeaderView is still wrapped in a header adapter, so the list
        // shows just headView.
        index_listview.addHeaderView(headView);
        index_listview.setAdapter(null);

        popview = (DWPOPView) findViewById(R.id.popview);
        // Tapping the popup view itself calls showanimation, the same as tapping the title while
        // it is visible.
        popview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popview.showanimation();
            }
        });

        addview = (LinearLayout) View.inflate(this, R.layout.view_list, null);

        list = (ListView) addview.findViewById(R.id.list);
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position maps straight into manage_stores, because the picker's adapter is
                // built from that same list.
                MANAGE_STORE manage_store = UserModel.user.manage_stores.get(i);
                home_title.setText(manage_store.manage_store_name);
                popview.showanimation();
                // Stores the choice as the new default store id, the same value onCreate and
                // onResume match titles against; the home data and tips are then reloaded for it.
                UserModel.user.setDefault_store_id("" + manage_store.manage_store_id);

                adapter.notifyDataSetChanged();

                homeModel.data();
                getAiHelperTips();
            }
        });

        // The popup list shows UserModel.user.manage_stores, the same list the store click
        // indexes.
        adapter = new MainListAdapter(this, UserModel.user.manage_stores);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        popview.setAdapterView(addview);
        // Probes the camera once and caches sizes in preferences; skipped when all six values are
        // already stored.
        getCameraInformation();

        // Only creates the folder when external storage is mounted; mkdir makes a single directory
        // level.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            sdDir = Environment.getExternalStorageDirectory().toString()  + "/kernalimage";

            File file = new File(sdDir);
            if(!file.exists())
            {
                file.mkdir();
            }
        }

        registerMessageReceiver();  // used for receive msg


        // The isregister guard keeps a second register call off the bus when it already knows this
        // instance.
        if (!EventBus.getDefault().isregister(this)) {
            EventBus.getDefault().register(this);
        }

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_light);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped and the reloads fire after 500 ms. A Runnable posted this
                // way runs as a callback, not through handleMessage, so it does not reset isExit.
                exitHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // setRefreshing(false) comes first, so the spinner stops before the
                        // replies arrive rather than waiting on them.
                        swipeLayout.setRefreshing(false);
                        homeModel.data();
                        getAiHelperTips();
                        messageModel.getList();
                    }
                } , 500);
            }
        });


        // Requests the tips shown by the marquee; the ?no=100 branch of OnMessageResponse fills
        // the marquee from homeModel.aiResponse.
        getAiHelperTips();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new intent itself is not read; a pending message_url in preferences is opened
        // instead, and openWebView removes it so it opens once.
        String url = mShared.getString("message_url","");
        openWebView("", url);
    }

    @Override
    public void toNotify() {
        if (homeModel != null) {
            homeModel.data();
            getAiHelperTips();
        }
        if (messageModel != null) {
            messageModel.getList();
        }
    }

    private void getAiHelperTips() {
        // Stops the marquee before asking for new tips so the old list does not keep scrolling;
        // the ?no=100 branch restarts it with startWithList.
        if (marqueeView != null) {
            marqueeView.stopFlipping();
        }
        homeModel.ai_helper_tips();
    }

    SwipeRefreshLayout swipeLayout;
    /**
     * Any message this handler handles clears isExit; onKeyDown sends one 3000 ms after the first
     * back press, closing the double-press window.
     */
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    private boolean isExit = false; //初始化

    /**
     * Picks the check by the app's targetSdkVersion. On Android M and up with a target of M or
     * higher it uses the runtime permission check; otherwise it uses the support
     * PermissionChecker, which also takes app-ops into account for older targets. If the package
     * lookup fails, the target stays 0 and the PermissionChecker path is used.
     */
    public boolean selfPermissionGranted(String permission) {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // targetSdkVersion >= Android M, we can
            // use Context#checkSelfPermission
            int targetSdkVersion = 0;
            try {
                final PackageInfo info =getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                result = checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                result = PermissionChecker.checkSelfPermission(this, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        } else {
            result = PermissionChecker.checkSelfPermission(this, permission)
                    == PermissionChecker.PERMISSION_GRANTED;
        }

        Log.e("selfPermissionGranted:" + result);

        return result;
    }

    private void getCameraInformation() {

        // Runs only when any of the six cached sizes reads 0, which is also what
        // readIntPreferences returns for a missing key. The first launch therefore probes the
        // camera, and later launches skip it.
        if(readIntPreferences("PlateService", "picWidth") == 0 ||
                readIntPreferences("PlateService", "picHeight") == 0 ||
                readIntPreferences("PlateService", "preWidth") == 0 ||
                readIntPreferences("PlateService", "preHeight") == 0 ||
                readIntPreferences("PlateService", "preMaxWidth") == 0 ||
                readIntPreferences("PlateService", "preMaxHeight") == 0) {
            Camera mCamera = null;

            // Defaults written unchanged when Camera.open finds no camera and returns null.
            int picWidth = 2048;
            int picHeight = 1536;
            int preWidth = 320;
            int preHeight = 240;
            int preMaxWidth = 640;
            int preMaxHeight = 480;

            try {
                mCamera = Camera.open();
                if (mCamera != null) {
                    Parameters cameraParameters = mCamera.getParameters();

                    List<Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();

                    // With one supported preview size, that size becomes the maximum as is.
                    // Otherwise the maximum starts at 640x480 and takes the widest size within
                    // 2048x1536: 1920x1080, 1280x720 and 640x480 leave 1920x1080, while 2592x1944
                    // in that list would be skipped. The height comes from the same entry, since
                    // only width is compared.
                    if (supportedPreviewSizes.size() == 1) {
                        Size size = supportedPreviewSizes.get(0);
                        preMaxWidth = size.width;
                        preMaxHeight = size.height;
                    } else {
                        preMaxWidth = 640;
                        preMaxHeight = 480;

                        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                            Size size = supportedPreviewSizes.get(i);

                            if ((size.width > 2048) || (size.height > 1536)) {
                                // The preview resolution cannot be too large
                                continue;
                            }

                            if (preMaxWidth < size.width) {
                                preMaxWidth = size.width;
                                preMaxHeight = size.height;
                            }
                        }
                    }

                    // Use 640x480 preview if supported, otherwise keep 320x240
                    for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                        if (supportedPreviewSizes.get(i).width == 640 && supportedPreviewSizes.get(i).height == 480) {
                            preWidth = 640;
                            preHeight = 480;
                            break;
                        }
                    }

                    if ((preWidth == 0) || (preHeight == 0)) {
                        if (supportedPreviewSizes.size() == 1) {
                            preWidth = supportedPreviewSizes.get(0).width;
                            preHeight = supportedPreviewSizes.get(0).height;
                        } else {
                            preWidth = supportedPreviewSizes.get(supportedPreviewSizes.size()/2).width;
                            preHeight = supportedPreviewSizes.get(supportedPreviewSizes.size()/2).height;
                        }
                    }

                    // Scans picture sizes in the camera's order. 1280x960 is taken and ends the
                    // scan at once, and 1600x1200 is taken whenever seen. 2048x1536 is taken only
                    // if neither it nor 1600x1200 matched earlier; otherwise it ends the scan.
                    // Both 1600x1200 then 2048x1536 and 2048x1536 then 1600x1200 give 1600x1200.
                    boolean large_pic = false;

                    List<Size> supportedPictureSizes = cameraParameters.getSupportedPictureSizes();
                    for (int i = 0; i < supportedPictureSizes.size(); i++) {
                        if (supportedPictureSizes.get(i).width == 2048 && supportedPictureSizes.get(i).height == 1536) {
                            if (large_pic) {
                                break;
                            }
                            picWidth = 2048;
                            picHeight = 1536;
                            large_pic = true;
                        }

                        if (supportedPictureSizes.get(i).width == 1600 && supportedPictureSizes.get(i).height == 1200) {
                            picWidth = 1600;
                            picHeight = 1200;
                            large_pic = true;
                        }

                        if (supportedPictureSizes.get(i).width == 1280 && supportedPictureSizes.get(i).height == 960) {
                            picWidth = 1280;
                            picHeight = 960;
                            break;
                        }
                    }
                }

                // The writes happen inside the try, so an exception anywhere above, such as
                // Camera.open failing while the camera is in use, skips all six writes and the
                // probe runs again next launch.
                writeIntPreferences("PlateService", "picWidth",  picWidth);
                writeIntPreferences("PlateService", "picHeight", picHeight);
                writeIntPreferences("PlateService", "preWidth",  preWidth);
                writeIntPreferences("PlateService", "preHeight", preHeight);
                writeIntPreferences("PlateService", "preMaxWidth", preMaxWidth);
                writeIntPreferences("PlateService", "preMaxHeight", preMaxHeight);
            } catch (Exception e) {
            } finally {
                // The camera is released in finally whether or not probing succeeded, so other
                // code can open it afterward.
                if (mCamera != null) {
                    try {
                        mCamera.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for a missing key, the value getCameraInformation treats as not yet probed.
     */
    protected int readIntPreferences(String settings, String key) {
        SharedPreferences prefs = getSharedPreferences(settings, MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    protected void writeIntPreferences(String settings, String key, int value) {
        SharedPreferences prefs = getSharedPreferences(settings, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so a following read sees the value.
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so it can finish flows it started from this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;

        final UserModel userModel = UserModel.getInstance(this);
        if (userModel.isLogin()) {
            messageModel.getList();
            homeModel.version();
            // Arrow visibility follows the store count on each resume, with the same threshold as
            // OnMessageResponse: two or more shows it.
            if (UserModel.user.manage_stores.size() < 2) {
                arrow.setVisibility(View.GONE);
            } else {
                arrow.setVisibility(View.VISIBLE);
            }
            // The title is recomputed with the same rule as in onCreate, so it reflects the
            // current default store id.
            home_title = (TextView) findViewById(R.id.home_title);
            home_title.setText(UserModel.user.store_name);
            for (MANAGE_STORE store: UserModel.user.manage_stores) {
                if (("" + userModel.getDefault_store_id()).equals("" + store.manage_store_id)) {
                   home_title.setText(store.manage_store_name);
                }
            }


            adapter = new MainListAdapter(this,UserModel.user.manage_stores);
            list.setAdapter(adapter);

            // Opens a pending message_url left in preferences; openWebView deletes the key first,
            // so it fires once.
            String url = mShared.getString("message_url","");
            openWebView("", url);

            // Home data is requested here only when nothing cached has banners; otherwise the
            // cached page stays until a refresh.
            if (homeModel.home_data == null || homeModel.home_data.banners == null) {
                homeModel.data();
            }
        } else {
            // Same redirect as onCreate, for a user no longer logged in on return to the screen.
            Intent localIntent = new Intent(this, SigninActivity.class);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(localIntent);
            finish();

            return;
        }

    }

    private void init(){
        JPushInterface.init(getApplicationContext());
    }

    @Override
    protected void onPause() {
        isForeground = false;

        super.onPause();
    }
    //页面可见时提示开始滚动，不可见时停止滚动
    @Override
    public void onStart() {
        super.onStart();

        if (marqueeView != null) {
            marqueeView.startFlipping();
        }
    }
    @Override
    public void onStop() {
        super.onStop();

        if (marqueeView != null) {
            marqueeView.stopFlipping();
        }
    }

    @Override
    protected void onDestroy() {
        // The listeners onCreate added are removed whether or not the user is still logged in.
        homeModel.removeResponseListener(this);
        messageModel.removeResponseListener(this);
        mUserModel.removeResponseListener(this);

        // Unregisters the receiver added by registerMessageReceiver from the same manager.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(mMessageReceiver);



        if (EventBus.getDefault().isregister(this)) {
            EventBus.getDefault().unregister(this);
        }


        MyRefreshListener.getInstance().remove(IndexActivity.this);
        super.onDestroy();
    }

    /**
     * Replies are told apart by substring tests on the request url, tried in order. ?no=30
     * refreshes the whole header from home_data, ?no=40 only the unread badge, and ?no=100 the tip
     * marquee; other urls are ignored.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {

        if (url.contains("?no=30")) {
            // Drops the old page views before the adapter switches fragment lists.
            pager.removeAllViews();

            // Precondition: home_data is non-null here, as it is dereferenced directly.
            if (homeModel.home_data.statistics == null || homeModel.home_data.statistics.size() == 0) {
                pager.setVisibility(View.GONE);
                tab_layout_id.setVisibility(View.GONE);
            } else {
                tab_layout_id.setVisibility(View.VISIBLE);
                pager.setVisibility(View.VISIBLE);
                tab_layout_id.setupWithViewPager(pager);
                // updateData swaps in fresh fragments; the notify below then rebuilds every page,
                // because getItemPosition returns POSITION_NONE.
                statisticsAdapter.updateData();
            }
            statisticsAdapter.notifyDataSetChanged();

            arrMenu.clear();
            // Refilling in place keeps the list object the grid adapter holds.
            arrMenu.addAll(homeModel.home_data.home_menus);
            iconGridAdapter.notifyDataSetChanged();

            if (UserModel.user.manage_stores != null && UserModel.user.manage_stores.size() >= 2) {
                arrow.setVisibility(View.VISIBLE);
            } else {
                arrow.setVisibility(View.GONE);
            }


            // Both positive branches show the badge, so any count above 0 shows it, for example 5
            // or 150; 0 or below hides it.
            int num = MessageModel.getUnreadMessageNum();
            if (num > 0 && num < 100) {
                unread_message_num.setVisibility(View.VISIBLE);
            } else if (num > 99) {
                unread_message_num.setVisibility(View.VISIBLE);
            } else { // 0
                unread_message_num.setVisibility(View.GONE);
            }
            //更新Banner数据
            addBannerView();
        } else if (url.contains("?no=40")) {
            int num = MessageModel.getUnreadMessageNum();
            if (num > 0 && num < 100) {
                unread_message_num.setVisibility(View.VISIBLE);
            } else if (num > 99) {
                unread_message_num.setVisibility(View.VISIBLE);
            } else { // 0
                unread_message_num.setVisibility(View.GONE);
            }
        } else if (url.contains("?no=100")) {
            if (marqueeView != null) {
                if (homeModel.aiResponse != null && homeModel.aiResponse.ai_helper_tips != null && homeModel.aiResponse.ai_helper_tips.list != null && homeModel.aiResponse.ai_helper_tips.list.size() > 0) {
                    // The marquee is hidden while its listener and list are replaced, then shown
                    // again.
                    marqueeView.setVisibility(View.GONE);
                    marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, TextView textView) {
                            // Position indexes the same ai_helper_tips.list passed to
                            // startWithList; items with an empty url do nothing.
                            AiResponse.AiItem aiItem = homeModel.aiResponse.ai_helper_tips.list.get(position);
                            if (!TextUtils.isEmpty(aiItem.url)) {
                                WebViewActivity.openWebView(IndexActivity.this, aiItem.url);
                            }
                        }
                    });
                    marqueeView.startWithList(homeModel.aiResponse.ai_helper_tips.list);
                    marqueeView.setVisibility(View.VISIBLE);

                    marqueeMore.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // more_url is read at click time, so it reflects the latest tips
                            // reply.
                            if(!TextUtils.isEmpty(homeModel.aiResponse.ai_helper_tips.more_url)) {
                                WebViewActivity.openWebView(IndexActivity.this, homeModel.aiResponse.ai_helper_tips.more_url);
                            }
                        }
                    });

                    ll_marquee.setVisibility(View.VISIBLE);
                } else {
                    // With no tips, the whole marquee row, including the more link, is hidden.
                    ll_marquee.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Every event posted to this subscriber is cast to Message, so only Message instances may be
     * posted to it.
     */
    public void onEvent(Object event) {
        Message msg = (Message)event;
        int what = msg.what;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Double-press exit: the first back press shows a toast and returns true, and a second
        // press within 3000 ms finishes the activity after removing two of the model listeners.
        // Other keys and the finishing press return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!isExit) {
                isExit = true;

                ToastView toast = new ToastView(getApplicationContext(), getString(R.string.exit_again));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                exitHandler.sendEmptyMessageDelayed(0, 3000);
                return true;
            } else {
                homeModel.removeResponseListener(this);
                mUserModel.removeResponseListener(this);
                finish();
            }
        }

        return false;

    }

    /**
     * Caches a menu cell's child views in the view's tag so recycled cells skip findViewById.
     */
    public class GridViewHolder {
        ImageView isreddot;
        ImageView ivItemIcon;
        ImageView ivItemTip;
        TextView tvItemTitle;
    }

    /**
     * Holds the caller's list reference and reads it on every call, so changes to arrMenu show
     * after notifyDataSetChanged. Items are cast to HOME_MENU in getView, so the list must hold
     * only that type.
     */
    public class IconGridAdapter extends BaseAdapter {
        private ArrayList<?> arrListItem = null;

        public IconGridAdapter(Context ctx, ArrayList<?> arrListItem) {
            this.arrListItem = arrListItem;
        }

        @Override
        public int getCount() {
            return arrListItem.size();
        }

        @Override
        public Object getItem(int position) {
            return arrListItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final GridViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) IndexActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.menu_icon_item, null);
                viewHolder = new GridViewHolder();

                viewHolder.ivItemIcon = (ImageView) convertView
                        .findViewById(R.id.ivItemIcon);
                viewHolder.tvItemTitle = (TextView) convertView
                        .findViewById(R.id.tvItemTitle);
                viewHolder.isreddot = (ImageView) convertView.findViewById(R.id.isreddot);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            final HOME_MENU item = (HOME_MENU) arrListItem.get(position);

            if (item != null) {
                viewHolder.tvItemTitle.setText(item.title);

                // A badge equal to 1 shows the red dot; any other value hides it, which also
                // clears a dot left on a recycled view.
                if (item.badge == 1) {
                    viewHolder.isreddot.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.isreddot.setVisibility(View.GONE);
                }

                // Glide shows the logo drawable while loading and when loading fails.
                GlideApp.with(IndexActivity.this).load(item.logo).placeholder(R.drawable.logo_login)
                        .error(R.drawable.logo_login).into(viewHolder.ivItemIcon);

                // The listener is set anew on each bind, so a recycled cell opens the item it now
                // shows.
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getNetwork() returning 0 is treated as offline: a toast is shown and
                        // nothing opens.
                        if (ZalteZaApp.getInstance().getNetwork() == 0) {
                            final ToastView toast = new ToastView(IndexActivity.this, "网络连接不可用，请稍候重试");
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            return;
                        }

                        // The dot is cleared only on screen; the item's badge is unchanged, so a
                        // later rebind shows it again.
                        viewHolder.isreddot.setVisibility(View.GONE);

                        // Scanner urls are routed before the web view: the scan-verify or scan
                        // page first, then scancode, then scanlogin. Anything else, including a
                        // null url, opens WebViewActivity with the menu item as JSON.
                        if (item.url!=null&&(item.url.contains("mmalls/scancodeverify.html")||item.url.contains("veltarex://scan.html")) ) {
                            openScan();
                        } else if (item.url!=null&&item.url.startsWith("veltarex://scancode.html")) {
                            openScanCode();
                        } else if (item.url!=null&&item.url.startsWith("veltarex://scanlogin.html")) {
                            openScanLogin();
                        }
                        else {
                            Intent localIntent = new Intent(IndexActivity.this, WebViewActivity.class);
                            localIntent.putExtra("weburl", item.url);
                            try {
                                // If the item cannot be serialised, the page still opens, just
                                // without the menu extra.
                                localIntent.putExtra("menu", item.toJson().toString());
                            } catch (JSONException e) {
                            }
                            startActivity(localIntent);
                        }
                    }
                });
            }

            return convertView;
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the scan icon and the message entry, the two views in this file that register
        // this activity as click listener.
        switch (view.getId()) {
            case R.id.toqrcode: {
                openScan();
            }
            break;
            case R.id.tomessage: {
                Intent intent = new Intent(this, MessageActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Left empty; the home list has nothing to page.
     */
    @Override
    public void onLoadMore(int loadIndex) {

    }

    @Override
    public void onRefresh(int loadIndex) {
        homeModel.data();
        messageModel.getList();
        getAiHelperTips();
    }

    /**
     * When no banners are cached it only requests home data; the banners are bound on a later
     * call, such as the one in the ?no=30 branch. Otherwise titles are collected in banner order,
     * so index i of both lists matches, and an empty list hides the carousel.
     */
    public void addBannerView() {
        if (homeModel.home_data == null || homeModel.home_data.banners == null) {
            homeModel.data();
        } else {
            List<String> strings = new ArrayList<>();
            for (int i=0; i<homeModel.home_data.banners.size(); i++) {
                strings.add(homeModel.home_data.banners.get(i).title);
            }
            mXBanner.setData(homeModel.home_data.banners, strings);
            // The activity itself supplies loadBanner for each page.
            mXBanner.setmAdapter(this);

            if (homeModel.home_data.banners.isEmpty()) {
                mXBanner.setVisibility(View.GONE);
            } else {
                mXBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void loadBanner(XBanner banner, View view, int position) {
        BANNER banner1 = homeModel.home_data.banners.get(position);
        GlideApp.with(IndexActivity.this)
                .asBitmap()
                .load(banner1.image_url)
                .centerCrop()
                .into((ImageView) view);
    }

    /**
     * Holds one StatisticsFragment per entry of home_data.statistics, each given its entry as a
     * JSON string under statistics. getCount and getPageTitle read the model directly, so the
     * fragment list has to be rebuilt through updateData whenever statistics change, or the counts
     * disagree.
     */
    class StatisticsAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragmentList;
        private FragmentManager mFragmentManager;

        public StatisticsAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mFragmentList = new ArrayList<>();

            if (homeModel.home_data != null && homeModel.home_data.statistics != null) {
                int count = homeModel.home_data.statistics.size();
                for (int i = 0; i < count; i++) {
                    STATISTICS statistics = homeModel.home_data.statistics.get(i);
                    StatisticsFragment statisticsFragment = new StatisticsFragment();

                    Bundle bundle = new Bundle();
                    try {
                        // A JSON failure leaves this fragment's bundle without the entry but still
                        // adds the page, keeping pages aligned with statistics indices.
                        bundle.putString("statistics", statistics.toJson().toString());
                    } catch (JSONException e) {
                    }
                    statisticsFragment.setArguments(bundle);
                    mFragmentList.add(statisticsFragment);
                }
            }
            setFragments(mFragmentList);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * Does nothing when statistics are missing; otherwise it builds a new fragment per entry
         * the same way as the constructor and swaps them in.
         */
        public void updateData() {
            if (homeModel.home_data != null && homeModel.home_data.statistics != null) {
                ArrayList<Fragment> arrayList = new ArrayList<>();
                int count = homeModel.home_data.statistics.size();
                for (int i = 0; i < count; i++) {
                    STATISTICS statistics = homeModel.home_data.statistics.get(i);
                    StatisticsFragment statisticsFragment = new StatisticsFragment();

                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("statistics", statistics.toJson().toString());
                    } catch (JSONException e) {
                    }
                    statisticsFragment.setArguments(bundle);
                    arrayList.add(statisticsFragment);
                }
                setFragments(arrayList);
            }
        }

        /**
         * Removes every old fragment from the manager and runs the transaction at once with
         * executePendingTransactions, so the pager adds the new fragments instead of finding old
         * ones still attached under the same tags. commitAllowingStateLoss lets this run even
         * after state is saved. From the constructor the old list is empty, so nothing is removed.
         */
        private void setFragments(ArrayList<Fragment> fragments) {
            if (mFragmentList != null) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                for (Fragment fragment : mFragmentList) {
                    ft.remove(fragment);
                }
                ft.commitAllowingStateLoss();
                mFragmentManager.executePendingTransactions();
            }
            mFragmentList = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            return mFragmentList.get(position);
        }

        /**
         * Reads tab_name straight from the model, so it relies on home_data being set whenever
         * there are pages.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return homeModel.home_data.statistics.get(position).tab_name;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes the pager destroy and re-create every page on each
         * notifyDataSetChanged, which is what lets a swapped fragment list appear.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Zero when home_data or statistics is missing, matching an empty fragment list.
            if (homeModel.home_data == null || homeModel.home_data.statistics == null) {
                return 0;
            }
            return homeModel.home_data.statistics.size();
        }
    }

    /**
     * Reads the extras JSON of a push broadcast; when it has an h5 object with a non-empty
     * content_url, that url goes through openWebView. Any exception, such as malformed JSON or a
     * missing content_url, is dropped and nothing opens.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);

                    if(extras != null) {
                        JSONObject jsonObj = new JSONObject(extras);
                        if(jsonObj.has("h5"))
                        {
                            JSONObject j = jsonObj.getJSONObject("h5");
                            String url = j.getString("content_url");

                            if (!TextUtils.isEmpty(url)) {
                                openWebView(message, url);
                            }
                        }
                    }
                }

            } catch (Exception e){
            }
        }
    }

    public void registerMessageReceiver() {
        // Registers on the local manager with high priority for MESSAGE_RECEIVED_ACTION only;
        // onDestroy unregisters the same receiver.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,filter);
    }

    /**
     * Empty or null urls are ignored and leave message_url untouched. Otherwise message_url is
     * deleted first, so a stored url opens once. http and https go to WebViewActivity and the app
     * scheme goes to openUrlScheme; any other url is dropped after the key is cleared.
     */
    private void openWebView(String title, String url) {
        if (!TextUtils.isEmpty(url)) {
            mEditor.remove("message_url");
            mEditor.commit();

            if (url.startsWith("http://") ||  url.startsWith("https://")) {
                Intent intent = new Intent(IndexActivity.this, WebViewActivity.class);
                intent.putExtra("weburl", url);
                startActivity(intent);
            } else if (url.startsWith("veltarex://")) {
                openUrlScheme(url);
            }
        }
    }

    /**
     * Tests run in order and the first match wins. A scancode.html url outside the app scheme goes
     * to openScan, while one beginning with the app scheme's scancode page skips that test and
     * reaches openScanCode. A url that matches none of them does nothing.
     */
    private void openUrlScheme(String url) {
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else if (url.startsWith("veltarex://gologin.html")) {
            openLogin();
        } else if (url.contains("mmalls/login.html")) {
            openLogin();
        } else if (url.contains("scancode.html") && !url.startsWith("veltarex://scancode.html")) {
            openScan();
        } else if (url.startsWith("veltarex://scancpai.html")) {
            openScanCpai();
        } else if (url.startsWith("veltarex://scanvin")) {
            openScanVin();
        } else if (url.contains("mmalls/scancodeverify.html")||url.contains("veltarex://scan.html")) {
            openScan();
        } else if (url.startsWith("veltarex://scancode.html")) {
            openScanCode();
        } else if (url.startsWith("veltarex://scanlogin.html")) {
            openScanLogin();
        }
    }

    /**
     * Logs out, then starts sign-in with a cleared task; unlike the onCreate redirect, this
     * activity is not finished here.
     */
    public void openLogin() {
        UserModel userModel = UserModel.getInstance(this);
        userModel.logout();

        Intent localIntent = new Intent(this, SigninActivity.class);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(localIntent);

        return;
    }

    /**
     * The scanner openers differ only in the request code from Constant passed to
     * PermissionUtil.openScan.
     */
    public void openScanCpai() {
        PermissionUtil.openScan(this,Constant.REQUEST_CODE_PAI,"",false,false);
    }

    public void openScanVin() {
        PermissionUtil.openScan(this,Constant.REQUEST_CODE_VIN,"",false,false);
    }

    public void openScan() {
        PermissionUtil.openScan(this,Constant.REQUEST_CODE_VIN_PAI,"",false,false);
    }

    public void openScanCode() {
        PermissionUtil.openScan(this,Constant.REQUEST_CODE_QR,"",false,false);
    }

    public void openScanLogin() {
        PermissionUtil.openScan(this,Constant.REQUEST_CODE_LOGIN,"",false,false);
    }

    static final String[] PERMISSION = new String[] {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.VIBRATE,
            android.Manifest.permission.INTERNET,
    };
    @Override
    public int getStatusBarColor() {
        return Color.WHITE;
    }
}
