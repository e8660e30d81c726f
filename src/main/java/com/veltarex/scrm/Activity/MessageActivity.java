/*
 * Shows the message list kept by MessageModel in a ListView inside a SwipeRefreshLayout. On
 * creation it starts a refresh that calls messageModel.getList(). When the response whose URL
 * contains "?no=40" arrives, loadData copies MessageModel.getMessages() into the adapter's list,
 * and 2 seconds later the spinner stops and the empty-state view is toggled. A confirmation dialog
 * opened from the title bar's right text clears every message through MessageModel.deleteAll.
 * onResume reloads the list from the model without a network request.
 */
package com.veltarex.scrm.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.MyDialog;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.external.maxwin.view.IXListViewListener;
import com.veltarex.scrm.Adapter.MessageAdapter;
import com.veltarex.scrm.Model.MessageModel;
import com.veltarex.scrm.Protocol.bean.MESSAGE;
import com.veltarex.scrm.Protocol.bean.USER;
import com.veltarex.scrm.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements
        BusinessResponse, View.OnClickListener, IXListViewListener {

    private TextView mTitle;
    private ImageView mBack;
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private MyDialog dialog;
    private USER mUser;

    private ListView mListview;
    private FrameLayout nomessage;
    /**
     * The adapter keeps this list reference, so loadData changes the list in place instead of
     * replacing it.
     */
    private ArrayList<MESSAGE> messages = new ArrayList<MESSAGE>();
    private MessageAdapter messageAdapter;

    private MessageModel messageModel;

    Handler handler=new Handler();
    private TextView top_view_right_text;

    SwipeRefreshLayout swipeLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h0_message_list);

        mShared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mEditor = mShared.edit();

        mTitle = (TextView) this.findViewById(R.id.top_view_title);
        mTitle.setText("消息");
        mBack = (ImageView) this.findViewById(R.id.top_view_back);

        top_view_right_text = (TextView) this.findViewById(R.id.top_view_right_text);
        top_view_right_text.setOnClickListener(this);
        top_view_right_text.setVisibility(View.VISIBLE);

        mListview = (ListView) this.findViewById(R.id.message_listview);
        messageAdapter = new MessageAdapter(this, messages);
        mListview.setAdapter(messageAdapter);


        // Each activity creates its own MessageModel. The listener is removed on Back and again in
        // onDestroy.
        messageModel = new MessageModel(this);
        messageModel.addResponseListener(this);

        mBack.setOnClickListener(this);


        // Both dialog buttons report to this activity's onClick, where the ids R.id.no and
        // R.id.yes are handled.
        dialog = new MyDialog(this, "清除所有消息",
                "确定清空所有消息？", false);
        dialog.setNegativeButton("取消", this);
        dialog.setPositiveButton("确定", this);

        // Registration lets EventBus deliver events to onEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        swipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_light);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull waits 500 ms before requesting the list. The spinner stays up until the
                // "?no=40" response handler hides it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        messageModel.getList();
                    }
                }, 500);
            }
        });
        nomessage= (FrameLayout) this.findViewById(R.id.nomessage);
        // Posting defers the call until the layout is attached, so the spinner shows for the first
        // load.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                //请求数据的方法
                messageModel.getList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * loadData refreshes only the list contents; it never changes the empty-state view.
     */
    public void loadData() {
        messages.clear();
        messages.addAll(MessageModel.getMessages());
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        if (url.contains("?no=40")) {
            loadData();
            // The spinner is hidden and the empty view updated 2000 ms after the list is reloaded,
            // using the list size at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    swipeLayout.setRefreshing(false);
                    // The empty-state view is updated here and when all messages are cleared.
                    // Resuming does not change its visibility.
                    if(messages.size()>0){
                        nomessage.setVisibility(View.GONE);
                    }else{
                        nomessage.setVisibility(View.VISIBLE);
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_view_back:
                // Detaching early stops responses arriving while the activity finishes; the second
                // removal in onDestroy repeats it.
                messageModel.removeResponseListener(this);
                finish();
                break;
            case R.id.top_view_right_text:
                dialog.show();
                break;
            case R.id.no:
                dialog.dismiss();
                break;
            case R.id.yes:
                dialog.dismiss();
                // After deleteAll, loadData shows an empty list, and the empty view is shown
                // directly because loadData does not touch it.
                MessageModel.deleteAll();
                loadData();
                nomessage.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        messageModel.removeResponseListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Refresh requests from IXListViewListener fetch the list in the same way as the swipe
     * gesture.
     */
    @Override
    public void onRefresh(int id) {
        messageModel.getList();
    }

    @Override
    public void onLoadMore(int id) {

    }

    /**
     *
     * EventBus本地广播
     * @param event
     */
    public void onEvent(Object event) {

        Message msg = (Message) event;
        int what = msg.what;
    }
}
