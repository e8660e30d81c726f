/*
 * Shows the signed-in user's profile screen: a greeting, account line, avatar and unread-message
 * badge in a list header, a menu list built from the home model's user-center menu groups, and a
 * footer with weather and logout. onCreate wires views and listeners, or clears the stored login
 * and returns to the splash screen when no menu data exists. onResume and every model response
 * rerun loadData, which re-sorts and flattens the menus into the list the adapter holds. Tapping
 * the avatar checks permissions, then runs camera or gallery, UCrop, resizing and upload; the
 * upload reply stores the new avatar URL.
 */
package com.veltarex.scrm.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.Utils.ImageUtil;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.MyDialog;
import com.ZalteZa.view.RoundedWebImageView;
import com.ZalteZa.view.ToastView;
import com.external.activeandroid.util.Log;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.external.maxwin.view.IXListViewListener;
import com.vondear.rxtool.RxPhotoTool;
import com.yalantis.ucrop.UCrop;
import com.veltarex.scrm.Adapter.MenuAdapter;
import com.veltarex.scrm.Constant;
import com.veltarex.scrm.GlideApp;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.MessageModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.bean.USER;
import com.veltarex.scrm.Protocol.bean.USERCENTER_MENU;
import com.veltarex.scrm.R;
import com.veltarex.scrm.SESSION;
import com.veltarex.scrm.Utils.GlideCircleTransform;
import com.veltarex.scrm.Utils.PermissionUtil;
import com.veltarex.scrm.Utils.PhotoUtils;
import com.veltarex.scrm.ZhuanApp;
import com.veltarex.scrm.ZhuanAppConst;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateBuilder;

public class ProfileActivity extends BaseActivity implements BusinessResponse, View.OnClickListener, IXListViewListener {
    private TextView mTitle;
    private RoundedWebImageView mAvatar;
    private TextView tv_name;
    private TextView tv_mobile;
    private ImageView toqrcode;
    private LinearLayout mUserinfo;
    private LinearLayout logout;
    private ListView mListview;
    private MenuAdapter menuAdapter;
    /**
     * Flat list handed to MenuAdapter; loadData clears and refills it in place, so the adapter
     * keeps the same instance and only needs notifyDataSetChanged.
     */
    private ArrayList<USERCENTER_MENU> menus = new ArrayList<USERCENTER_MENU>();
    /**
     * Points at the home model's own menu-group list, not a copy, so sorting it in loadData also
     * reorders the model's data.
     */
    private ArrayList<USERCENTER_MENU> uc_menus;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Main-thread handler used only to delay the swipe-refresh reload.
     */
    private Handler handler = new Handler();
    private View mHeaderView;
    private View mFooterView;
    private UserModel userModel;
    private HomeModel homeModel;
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private USER user;
    private FrameLayout tomessage;
    private MyDialog dialog;
    private Dialog mDialog;
    private static final int REQUEST_CODE = 0x08;
    /**
     * mFileDir and mFileZoomDir both resolve to the same img directory under
     * ZhuanAppConst.FILEPATH and are created lazily on first use.
     */
    private File mFile, mFileDir, mFileZoomDir;
    /**
     * mFileName holds the camera output path; mImagePath holds the path of the image being
     * processed, ending up as the crop target.
     */
    private String mImagePath, mFileName = "";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; UCrop
     * results arrive under its own UCrop.REQUEST_CROP instead.
     */
    private final int REQUEST_CAMERA = 1, REQUEST_PHOTO = 2, REQUEST_PHOTOZOOM = 3;
    private TextView unread_message_num;
    private TextView version;
    private TextView weather;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f0_profile);

        // The editor is kept for the activity's lifetime and shared by the logout and avatar paths.
        mShared = getSharedPreferences("user_info", MODE_PRIVATE);
        mEditor = mShared.edit();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Header and footer are inflated without a parent and attached to the list before
        // setAdapter below, an order older ListView versions require.
        mHeaderView = inflater.inflate(R.layout.f0_profile_header, null);
        toqrcode=this.findViewById(R.id.toqrcode);
        mTitle = (TextView) findViewById(R.id.top_view_title);
        mTitle.setText("个人中心");
        tomessage=this.findViewById(R.id.tomessage);
        tomessage.setOnClickListener(this);
        unread_message_num=this.findViewById(R.id.unread_message_num);
        mAvatar = (RoundedWebImageView) mHeaderView.findViewById(R.id.iv_avarta);
        mUserinfo = (LinearLayout) mHeaderView.findViewById(R.id.userinfo);
        tv_name = (TextView) mHeaderView.findViewById(R.id.tv_name);
        tv_mobile = (TextView) mHeaderView.findViewById(R.id.tv_mobile);
        mFooterView = inflater.inflate(R.layout.f0_profile_footer, null);
        logout = (LinearLayout) mFooterView.findViewById(R.id.logout);
        weather = (TextView) mFooterView.findViewById(R.id.weather);
        mListview = (ListView) findViewById(R.id.profile_listview);
        mListview.addHeaderView(mHeaderView);
        mListview.addFooterView(mFooterView);

        version = (TextView) this.findViewById(R.id.version);
        // The label reads "V" followed by the app's version name.
        version.setText("版本号："+"V"+ZhuanApp.getInstance().getAppVersionName());

        userModel = UserModel.getInstance(this);
        homeModel = HomeModel.getInstance(this);

        if(homeModel.home_data==null||homeModel.home_data.usercenter_menus==null){
            //没有个人中心菜单数据时清除登录状态，回到启动页
            mEditor.putBoolean("isLogin", false);
            mEditor.remove("user");
            mEditor.putString("uid", "");
            mEditor.putString("token", "");
            mEditor.commit();
            // SESSION is reloaded from preferences after the commit, so it picks up the empty uid
            // and token just written.
            SESSION.getInstance().uid = mShared.getString("uid", "");
            SESSION.getInstance().token = mShared.getString("token", "");
            SplashActivity.isClick = false;
            startActivity(new Intent(ProfileActivity.this, SplashActivity.class));
            finish();
            // Returning here skips listener and EventBus registration and leaves menuAdapter null.
            return;
        }

        // Registered so OnMessageResponse runs for user and home model responses; onDestroy
        // removes both.
        userModel.addResponseListener(this);
        homeModel.addResponseListener(this);


        // The adapter is bound to the menus field itself, which loadData mutates rather than
        // replaces.
        menuAdapter = new MenuAdapter(this, menus);
        mListview.setAdapter(menuAdapter);

        toqrcode.setOnClickListener(this);
        tomessage.setOnClickListener(this);
        mUserinfo.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        logout.setOnClickListener(this);

        // MyDialog's cancel and confirm buttons report to this activity's onClick as R.id.no and
        // R.id.yes.
        dialog = new MyDialog(this, "退出登录", "确定要退出登录吗？", false);
        dialog.setNegativeButton("取消", this);
        dialog.setPositiveButton("确定", this);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // 顶部刷新的样式
        swipeLayout.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_orange_light, android.R.color.holo_orange_light,
                android.R.color.holo_orange_light);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner is stopped after 500 ms and homeModel.data() fetches fresh home
                // data; any redraw then happens through OnMessageResponse.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                        homeModel.data();
                    }
                }, 500);

            }
        });

        // Registration is guarded by isregister so a second register is avoided; events arrive in
        // onEvent.
        if (!EventBus.getDefault().isregister(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        // Data is refreshed each time the screen comes back, so changes made elsewhere to
        // UserModel.user or the unread count show up; version info is requested only while
        // homeModel.version is still null.
        loadData();
        if(homeModel.version == null){
            homeModel.version();
        }
        super.onResume();
    }

    protected void loadData() {
        user = userModel.user;
        SimpleDateFormat formatter = new SimpleDateFormat("HHmm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        // The clock is read as an HHmm number, e.g. 08:30 formats as "0830" and parses to 830,
        // 14:30 to 1430.
        int currentTime = Integer.parseInt(str);
        String period = "早上";
        // Greeting bands: 501–1200 keeps morning, 1201–1300 noon, 1301–1800 afternoon, and above
        // 1800 or up to 500 evening. So 12:00 (1200) still greets morning, 14:30 (1430) afternoon,
        // and 05:00 (500) evening.
        if (1200 < currentTime || currentTime <= 500) {
            if (1300 >= currentTime && currentTime > 1200) {
                period = "中午";
            } else if (1800 >= currentTime && currentTime > 1300) {
                period = "下午";
            } else if (500 >= currentTime || currentTime > 1800) {
                period = "晚上";
            }
        }
        tv_name.setText(period + "好，" + user.user_name);
        // A mobile stored as the literal string "null" blanks the account line instead of printing
        // it.
        tv_mobile.setText("null".equals(user.mobile) ? "" : "帐号：" + user.mobile);

        // Glide shows the default avatar while loading and on failure, and crops the image to a
        // circle.
        GlideApp.with(this).load(user.head_image)
                .placeholder(R.drawable.app_avatar)
                .error(R.drawable.app_avatar)
                .transform(new GlideCircleTransform(this))
                .into(mAvatar);

        // The badge shows for any positive unread count and is hidden for zero or less; the 1–99
        // and over-99 branches both just make it visible.
        int unread_message_number= MessageModel.getUnreadMessageNum();
        if(unread_message_number>0&&unread_message_number<100){
            unread_message_num.setVisibility(View.VISIBLE);
        }else if(unread_message_number>99){
            unread_message_num.setVisibility(View.VISIBLE);
        }else{
            unread_message_num.setVisibility(View.GONE);
        }


        //个人中心菜单
        if (homeModel.home_data != null && homeModel.home_data.usercenter_menus != null) {
            uc_menus = homeModel.home_data.usercenter_menus;
            menus.clear();

            // Groups are ordered by group ascending, then sortno ascending; equal pairs compare as
            // 0, and Collections.sort is stable, so they keep their current order. E.g. (group 1,
            // sortno 2) sorts before (1, 5), which sorts before (2, 0).
            Collections.sort(uc_menus, new Comparator<USERCENTER_MENU>() {
                @Override
                public int compare(USERCENTER_MENU lt, USERCENTER_MENU rt) {
                    if (lt.group > rt.group) {
                        return 1;
                    } else if(lt.group==rt.group){
                        if (lt.sortno > rt.sortno) {
                            return 1;
                        } else if(lt.sortno==rt.sortno){
                            return 0;
                        }else{
                            return -1;
                        }
                    }else {
                        return -1;
                    }
                }
            });

            // Only each group's child menus enter the flat list; the group entries themselves are
            // not shown, and a group whose menus is null adds nothing.
            for (USERCENTER_MENU m : uc_menus) {
                if (m.menus != null) {
                    // Children get the same group-then-sortno order as the groups.
                    Collections.sort(m.menus, new Comparator<USERCENTER_MENU>() {
                        @Override
                        public int compare(USERCENTER_MENU lt, USERCENTER_MENU rt) {
                            if (lt.group > rt.group) {
                                return 1;
                            } else if(lt.group==rt.group){
                                if (lt.sortno > rt.sortno) {
                                    return 1;
                                } else if(lt.sortno==rt.sortno){
                                    return 0;
                                }else{
                                    return -1;
                                }
                            }else {
                                return -1;
                            }
                        }
                    });

                    // isTop marks the first child and isBottom the last, letting the adapter style
                    // group edges; three children get 1/0, 0/0, 0/1, and a single child gets both
                    // flags set to 1.
                    for (int i = 0; i < m.menus.size(); i++) {
                        USERCENTER_MENU menu = m.menus.get(i);
                        if (i == 0) {
                            menu.isTop = 1;
                        } else {
                            menu.isTop = 0;
                        }
                        if (i == m.menus.size() - 1) {
                            menu.isBottom = 1;
                        } else {
                            menu.isBottom = 0;
                        }
                        menus.add(menu);
                    }
                }
            }
        }
        // Weather is set only when a non-empty string is present; otherwise the footer keeps its
        // previous text.
        if( homeModel.home_data != null && !TextUtils.isEmpty(homeModel.home_data.weather)) {
            weather.setText(homeModel.home_data.weather);
        }

        // Makes the list rebuild from the refilled menus.
        if(menuAdapter != null){
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Responses are told apart by URL suffix: "?no=30" and "?no=80" just rerun loadData, while
        // "?no=70" is the avatar upload reply.
        if (url.endsWith("?no=30")) {
            loadData();
        } else if (url.endsWith("?no=80")) {
            loadData();
        } else if (url.endsWith("?no=70")) {// 上传头像
            ToastView toast = new ToastView(this, getResources().getString(R.string.change_avatar_success));
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // The new avatar URL is written to the shared UserModel.user as well as the local
            // copy, so other screens reading the model see it, and before the user is stored.
            UserModel.user.head_image = jo.getJSONObject("data").getString("head_image");
            user.head_image = jo.getJSONObject("data").getString("head_image");
            // The URL is stored both as its own head_image key and inside the serialized user
            // JSON, committed together.
            mEditor.putString("head_image", jo.getJSONObject("data").getString("head_image"));
            mEditor.putString("user", user.toJson().toString());
            mEditor.commit();
            Log.e("AQuery", mShared.getString("head_image", ""));

            GlideApp.with(this).load(user.head_image)
                    .placeholder(R.drawable.app_avatar)
                    .error(R.drawable.app_avatar)
                    .transform(new GlideCircleTransform(this))
                    .into(mAvatar);
        }

        // The badge is re-evaluated after every response, including ones whose URL matches none of
        // the cases above.
        int unread_message_number= MessageModel.getUnreadMessageNum();
        if(unread_message_number>0&&unread_message_number<100){
            unread_message_num.setVisibility(View.VISIBLE);
        }else if(unread_message_number>99){
            unread_message_num.setVisibility(View.VISIBLE);
        }else{
            unread_message_num.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Handles the logout dialog buttons and the header, footer and toolbar views; other ids
        // are ignored.
        switch (v.getId()) {
            case R.id.no:
                dialog.dismiss();
                break;
            case R.id.yes:
                dialog.dismiss();
                // Confirmed logout goes through UserModel.manualLogout, then opens the splash
                // screen and finishes this activity so back does not return here.
                userModel.manualLogout();
                SplashActivity.isClick = false;
                startActivity(new Intent(ProfileActivity.this, SplashActivity.class));
                finish();
                break;
            case R.id.iv_avarta:
                // Camera and storage are checked together with isShowPermissionDialog and
                // isReRequestPermission both off.
                List<PermissionItem> permissonItems1 = new ArrayList<PermissionItem>();
                permissonItems1.add(new PermissionItem(Manifest.permission.CAMERA, "相机", R.drawable.permission_ic_camera));
                permissonItems1.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "读写存储", R.drawable.permission_ic_storage));
                HiPermission.create(this)
                        .permissions(permissonItems1)
                        .isShowPermissionDialog(false)
                        .isReRequestPermission(false)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                                Log.i("HiPermission", "onClose");
                            }

                            @Override
                            public void onFinish() {
                                Log.i("HiPermission", "onFinish");
                                // The photo source picker opens from onFinish; the per-permission
                                // callbacks only log.
                                showDialog();
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                Log.i("HiPermission", "onDeny");
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                                Log.i("HiPermission", "onGuarantee");
                            }

                            @Override
                            public void onDeny(List<PermissionItem> permissionItems) {
                                // Denied permissions are collected by name and passed to
                                // PermissionUtil's dialog; a null or empty list shows nothing.
                                if(permissionItems!=null&&!permissionItems.isEmpty()){
                                    List<String> list = new ArrayList<>();
                                    for(PermissionItem p:permissionItems){
                                        list.add(p.PermissionName);
                                    }
                                    PermissionUtil.showPermissionManagerDialog(ProfileActivity.this,list);
                                }
                            }
                        });
                break;
            case R.id.userinfo:
                // Same permission flow as the avatar tap, ending in the same picker.
                List<PermissionItem> permissonItems2 = new ArrayList<PermissionItem>();
                permissonItems2.add(new PermissionItem(Manifest.permission.CAMERA, "相机", R.drawable.permission_ic_camera));
                permissonItems2.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "读写存储", R.drawable.permission_ic_storage));
                HiPermission.create(this)
                        .permissions(permissonItems2)
                        .isShowPermissionDialog(false)
                        .isReRequestPermission(false)
                        .checkMutiPermission(new PermissionCallback() {
                            @Override
                            public void onClose() {
                                Log.i("HiPermission", "onClose");
                            }

                            @Override
                            public void onFinish() {
                                Log.i("HiPermission", "onFinish");
                                showDialog();
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                Log.i("HiPermission", "onDeny");
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                                Log.i("HiPermission", "onGuarantee");
                            }

                            @Override
                            public void onDeny(List<PermissionItem> permissionItems) {
                                if(permissionItems!=null&&!permissionItems.isEmpty()){
                                    List<String> list = new ArrayList<>();
                                    for(PermissionItem p:permissionItems){
                                        list.add(p.PermissionName);
                                    }
                                    PermissionUtil.showPermissionManagerDialog(ProfileActivity.this,list);
                                }
                            }
                        });
                break;
            case R.id.logout:
                dialog.show();
                break;
            case R.id.tomessage:
                startActivity(new Intent(ProfileActivity.this,MessageActivity.class));
                break;
            case R.id.toqrcode:
                // Opens the scanner through PermissionUtil with request code
                // Constant.REQUEST_CODE_VIN_PAI.
                PermissionUtil.openScan(ProfileActivity.this,Constant.REQUEST_CODE_VIN_PAI,"",false,false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from both models so their responses stop reaching this activity once it is
        // destroyed.
        homeModel.removeResponseListener(this);
        userModel.removeResponseListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Required by IXListViewListener; refreshing goes through the SwipeRefreshLayout instead.
     */
    @Override
    public void onLoadMore(int id) {

    }

    @Override
    public void onRefresh(int id) {

    }

    /**
     * Each event posted to this subscriber is cast to android.os.Message; what == 3 starts an
     * update check through UpdateBuilder, other codes are ignored.
     */
    public void onEvent(Object event) {
        Message msg = (Message) event;
        switch (msg.what) {
            case 3:// 检查更新
                UpdateBuilder.create().check();
                break;
            default:
                break;
        }
    }

    /**
     * Overrides BaseActivity's status bar color with white.
     */
    @Override
    public int getStatusBarColor() {
        return Color.WHITE;
    }

    /**
     * Builds a fresh picker dialog on each call and replaces mDialog; both options dismiss it
     * before leaving the screen.
     */
    private void showDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.photo_dialog, null);
        mDialog = new Dialog(this, R.style.dialog);

        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        LinearLayout register_camera = (LinearLayout) view.findViewById(R.id.register_camera);
        LinearLayout register_photo = (LinearLayout)  view.findViewById(R.id.register_photo);


        register_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                toOpenCamera();
            }
        });
        register_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The gallery returns a content Uri in the result data, handled under
                // REQUEST_PHOTO.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PHOTO);

            }
        });
    }

    private void toOpenCamera() {
        // The directory is created once per activity instance, on the first camera use.
        if (mFileDir == null) {
            mFileDir = new File(ZhuanAppConst.FILEPATH + "img/");
            if (!mFileDir.exists()) {
                mFileDir.mkdirs();
            }
        }
        // The camera always writes the same temp.jpg, so each capture replaces the previous one;
        // with EXTRA_OUTPUT the photo goes to that file rather than into the result intent.
        mFileName = ZhuanAppConst.FILEPATH + "img/temp.jpg";

        mFile = new File(mFileName);
        Uri uri = Uri.fromFile(mFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Camera results are checked on disk because the photo is saved to mFileName, not
                // returned in data.
                if (new File(mFileName).exists()) {
                    mImagePath = mFileName;
                    Uri uri = Uri.fromFile(new File(mImagePath));
                    // mImagePath is replaced by the crop's output path, which the later steps read
                    // once cropping finishes.
                    mImagePath = startPhotoZoom(uri);
                }
            } else if (requestCode == REQUEST_PHOTO) {
                Uri uri = data.getData();
                mImagePath = startPhotoZoom(uri);
            } else if (requestCode == REQUEST_PHOTOZOOM) {
                // The image is shrunk with revitionImageSize, then zoomImage with 350, and
                // uploaded through userModel.avatar; the reply arrives as "?no=70". If
                // revitionImageSize throws, the unresized path is used.
                if (new File(mImagePath).exists()) {
                    try {
                        mImagePath = PhotoUtils.revitionImageSize(mImagePath, this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    File file = new File(ImageUtil.zoomImage(mImagePath, 350));
                    userModel.avatar(file);
                } else {
                    ToastView toast = new ToastView(this, getResources().getString(R.string.photo_not_exsit));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }else if (requestCode == UCrop.REQUEST_CROP) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    if (new File(RxPhotoTool.getRealFilePath(this, resultUri)).exists()) {
                        try {
                            mImagePath = PhotoUtils.revitionImageSize(mImagePath, this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        File file = new File(ImageUtil.zoomImage(mImagePath, 350));
                        userModel.avatar(file);
                    } else {
                        ToastView toast = new ToastView(this, getResources().getString(R.string.photo_not_exsit));
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * Starts UCrop from the source Uri into img/temp.jpg, square (16:16), capped at 400×400
     * pixels, with bottom controls hidden, and returns the output path at once, before any
     * cropping happens. The camera photo and the crop share that file, so cropping a capture
     * overwrites its source.
     */
    private String startPhotoZoom(Uri uri) {
        if (mFileZoomDir == null) {
            mFileZoomDir = new File(ZhuanAppConst.FILEPATH + "img/");
            if (!mFileZoomDir.exists()) {
                mFileZoomDir.mkdirs();
            }
        }
        String str = mFileZoomDir + "/temp.jpg";
        File file = new File(str);

        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        UCrop.of(uri, Uri.fromFile(file))
                .withAspectRatio(16, 16)
                .withOptions(options)
                .withMaxResultSize(400, 400)
                .start(this);
        return str;
    }
}
