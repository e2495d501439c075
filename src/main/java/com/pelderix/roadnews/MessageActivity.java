/*
 * Shows the user's message list and opens the screen each message points to. onResume calls
 * initSocket when the list is empty or the intent flagged new messages; initSocket registers reply
 * handlers with WebSocketUtil and posts GETMESSAGELIST to myHandler, which sends a GetMessageList
 * request over the shared socket. The reply returns through the registered handler as an INITDATA
 * message, and myHandler checks its code before initData parses it into the data list behind
 * MessageAdapter. The load-more text repeats the request, skipping the rows already shown. Item
 * clicks report KPIClickMessage and start an activity chosen by message_type, while loadHistory
 * appends rows read from DBManager instead of the socket.
 */
package com.pelderix.roadnews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.adapter.MessageAdapter;
import com.pelderix.roadnews.db.DBManager;
import com.pelderix.roadnews.deprecated.TopNewsActivity;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.model.MessageModel;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.NetUtil;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity{

    public String TAG = "MessageActivity";

    /**
     * Raw JSON text of the latest reply, stored by myHandler before initData parses it and emptied
     * when a new request is sent.
     */
    String result;
    /**
     * Message array of the last parsed reply; loadHistory uses its length as its first offset, so
     * initData must have run before loadHistory starts from offset zero.
     */
    JSONArray resArr;
    MessageAdapter listAdapter;
    /**
     * Rows shown by listAdapter, one map of string keys per message (message_id, message_type,
     * commentid, newsId and others); initData and loadHistory append to it, and a newMsg request
     * clears it first.
     */
    ArrayList<HashMap<String,String>> data;
    LinearLayout messageLayout,loading;
    ListView msgListView;
    TextView loadMore;
    ProgressBar progressBar;
    /**
     * Set from the newMsg intent extra; while true, requests ask for unread messages (read_type 0)
     * and replace the list, and initData clears it after the first good reply so later pages are
     * paged reads.
     */
    public boolean newMsg;
    NetUtil netUtil;
    CommonUtil comUtil;
    /**
     * Static so the static setTitleColor can reach the current title view; initView sets it and
     * onDestroy clears it together with initViewCount.
     */
    private static RelativeLayout activityTitle;
    private static int initViewCount = 0;

    InputMethodManager imm;

    /**
     * Row offset used only by loadHistory; zero means loadHistory has not run yet.
     */
    int offset = 0;
    private InputMethodManager manager;
    ImageView back;
    /**
     * INITDATA and GETMESSAGELIST are the message codes myHandler switches on; LIMIT is the page
     * size sent with paged requests and compared with the reply size.
     */
    private static final int INITDATA =1;
    private static final int GETMESSAGELIST=2;
    private static final int LIMIT=10;
    private WebSocketClient wsc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);

        Log.e(TAG, "Message activity onCreateView");
        setContentView(R.layout.activity_message);
        // Missing extra defaults to false, giving the paged read of older messages.
        newMsg = getIntent().getBooleanExtra("newMsg",false);
        initView();
    }

    public void initSocket(){
        // Item clicks send through wsc, so it has to be set here before the user taps a row.
        wsc=WebSocketUtil.getInstance();
        // Socket callbacks may arrive off the main thread, so the reply is only sent with a
        // message here and parsing plus view updates run in myHandler.
        WebSocketUtil.registerAction("GetMessageList", new IActionHandler(){

            @Override
            public void handleMsg(String msg) {
                System.out.println("mes"+msg);
                myHandler.obtainMessage(INITDATA, msg).sendToTarget();
            }
        });
        // Replies to click reports are only printed; nothing on screen depends on them.
        WebSocketUtil.registerAction("KPIClickMessage", new IActionHandler(){

            @Override
            public void handleMsg(String msg) {
                System.out.println(msg);
            }
        });
        // The request is built inside myHandler, so it reads newMsg and data.size() at the moment
        // it is sent.
        myHandler.sendEmptyMessage(GETMESSAGELIST);
    }

    public void initView() {
        // A non-zero count lets setTitleColor colour the title once a view exists.
        initViewCount++;
        activityTitle = (RelativeLayout)findViewById(R.id.activityTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loading = (LinearLayout) findViewById(R.id.loading);
        comUtil = new CommonUtil(getApplicationContext());
        netUtil = new NetUtil(getApplicationContext());
        messageLayout = (LinearLayout) findViewById(R.id.messageLayout);

        messageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        msgListView = (ListView) findViewById(R.id.msgListView);
        // The adapter holds this same list, so rows added later appear after notifyDataSetChanged.
        data = new ArrayList<>();
        listAdapter = new MessageAdapter(getApplicationContext(), data);
        msgListView.setAdapter(listAdapter);
        messageList = new ArrayList<>();
        loadMore = (TextView)findViewById(R.id.loadMore);
        // Shows the spinner, which initData hides, and asks for the next page; with newMsg false
        // the request skips data.size() rows, for example skip 10 after one full page.
        loadMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                progressBar.setVisibility(View.VISIBLE);
                wsc=WebSocketUtil.getInstance();
                myHandler.sendEmptyMessage(GETMESSAGELIST);
            }
        });
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mgr = new DBManager(getApplicationContext());
        msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is reported first; a failure to build or send it is only logged, and
                // the navigation below still runs.
                try {
                    JSONObject params=new JSONObject();
                    params.put("action","KPIClickMessage");
                    params.put("userid", UserUtil.getId(getApplicationContext()));
                    params.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                    params.put("messageid", data.get(position).get("message_id"));
                    Log.e("KPICLICK :",""+CommonUtil.toAction(params));
                    wsc.send(CommonUtil.toAction(params).toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Routing by message_type: welcome opens WelcomeActivity, money passes title as
                // code, top5 passes title as dateTag, and any other type goes to the news or to
                // the comment.
                if (data.get(position).get("message_type").equals("welcome")){
                    Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                    startActivity(intent);
                }
                else if (data.get(position).get("message_type").equals("money")){
                    Intent intent = new Intent(getApplicationContext(), MoneyGetActivity.class);
                    intent.putExtra("code", data.get(position).get("title"));
                    startActivity(intent);
                }
                else if (data.get(position).get("message_type").equals("top5")){
                    Intent intent = new Intent(getApplicationContext(), TopNewsActivity.class);
                    intent.putExtra("dateTag", data.get(position).get("title"));
                    startActivity(intent);
                }else {
                    Intent intent ;
                    // initData writes an empty commentid when the reply has none, which marks a
                    // message about the news itself; otherwise the whole row map travels as the
                    // serializable extra list to MessageReplyActivity.
                    if (data.get(position).get("commentid").equals(""))
                    {
                        intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
                        intent.putExtra("newsId",data.get(position).get("newsId"));
                        intent.putExtra("createdAt",data.get(position).get("news_createdAt"));
                        intent.putExtra("activity","msg");
                    }
                    else
                    {
                        intent = new Intent(getApplicationContext(), MessageReplyActivity.class);
                        HashMap<String, String> temp = data.get(position);
                        System.out.println(temp.get("content")+"________________");

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", temp);
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                }
            }
        });

    }

    public void initData() {
        try {
            Log.e("msg data","right here 1");
            // The spinner is hidden before parsing, so it also goes away when the reply fails to
            // parse.
            progressBar.setVisibility(View.GONE);

            // Expects an object whose content holds a message array; any missing key throws into
            // the catch, which shows the load-failed toast.
            JSONObject reader = new JSONObject(result);
            reader = reader.getJSONObject("content");
            resArr = reader.getJSONArray("message");
            for (int i = 0; i < resArr.length(); i++) {
                JSONObject obj = resArr.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("message_id", obj.getString("messageid"));
                map.put("username", obj.getString("actorname"));
                map.put("avatar", obj.getString("actoravatar"));
                map.put("message_type", obj.getString("message_type"));
                map.put("content", obj.getString("message"));
                map.put("createdAt", obj.getString("createdAt"));
                map.put("title", obj.getString("title"));
                // A parent comment id is preferred, the comment's own id is the fallback, and an
                // empty string is used when neither is present.
                if(obj.has("pcommentid"))
                {
                    map.put("pcommentid", obj.getString("pcommentid"));
                }
                else if(obj.has("commentid"))
                {
                    map.put("pcommentid", obj.getString("commentid"));
                }
                else
                {
                    map.put("pcommentid", "");
                }
                // Uses the fixed value 10000 when the reply gives no news time; it is passed on as
                // the createdAt extra of NewsDetailActivity.
                if(obj.has("news_createdAt"))
                {
                    map.put("news_createdAt", obj.getString("news_createdAt"));
                }
                else
                {
                    map.put("news_createdAt", "10000");
                }
                // When media is non-empty and holds entries, the first entry's URL becomes the row
                // image; an empty media string gives an empty titleImg.
                if (!obj.getString("media").equals(""))
                {
                    if (obj.getJSONArray("media").length()!=0)
                    {
                        map.put("titleImg", obj.getJSONArray("media").getJSONObject(0).getString("URL"));
                    }
                }
                else
                {
                    map.put("titleImg","");
                }
                if(obj.has("commentid")){
                    map.put("commentid", obj.getString("commentid"));
                }
                else
                {
                    map.put("commentid","");
                }
                // The message's newsid is stored as newsId for the NewsDetailActivity branch of
                // the click handler.
                map.put("newsId", obj.getString("newsid"));
                data.add(map);
            }
            Log.e("msg data","right here 2");
            // data.size() counts every row shown, not just this reply, so the no-messages text and
            // disabled button appear only when nothing has loaded at all.
            if (data.size() == 0) {
                loadMore.setText("暂时没有消息");
                loadMore.setClickable(false);
                return;
            }
            Log.e("msg data","right here 3");
            // Example: a paged reply of 7 rows (not LIMIT 10) ends paging with the no-more text;
            // 10 rows, or any newMsg reply, keeps the view-earlier text, and newMsg is cleared so
            // the next tap is a paged read.
            if (resArr.length() != LIMIT && !newMsg) {
                loadMore.setText("没有更多消息了");
                loadMore.setClickable(false);
            } else {
                loadMore.setText("查看更早消息...");
                if (newMsg) {
                    newMsg = false;
                }
            }
            Log.e("msg data","right here 4");
            loadMore.setVisibility(View.VISIBLE);
            listAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            comUtil.showToast(
                    "加载失败");
            e.printStackTrace();
        }
    }

    /**
     * Reads stored messages from DBManager; on its first run offset starts at the last reply's row
     * count, for example 10, and after each run it grows by 10.
     */
    public void loadHistory() {
        if (offset == 0) {
            offset+=resArr.length();
        }
        messageList = (ArrayList) mgr.queryMessage(10, offset);
        // Fewer than 10 rows back means the store is exhausted, so load-more is turned off.
        if (messageList.size() < 10) {
            loadMore.setText("没有更多消息了");
            loadMore.setClickable(false);
        }
        for (int i = 0; i < messageList.size(); i++) {
            MessageModel message = messageList.get(i);
            HashMap<String, String> map = new HashMap<>();
            map.put("username", message.username);
            map.put("avatar", message.avatar);
            map.put("content", message.content);
            map.put("createdAt", message.createdAt);
            map.put("title", message.title);
            map.put("message_type", message.message_type);
            map.put("newsId",message.newsId);
            map.put("titleImg",message.titleImg);
            map.put("news_createdAt",message.news_createdAt);
            data.add(map);
        }
        listAdapter.notifyDataSetChanged();
        offset+=10;
        loading.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        // Only hides the keyboard when the window is not already set to a hidden soft input state
        // and some view has focus.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }
    /**
     * Created on the thread that builds the activity, so both cases run there and may touch views.
     */
    private Handler myHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case INITDATA:
                    result = (String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        String code=jsonObject.getString("code");
                        // The code field arrives as a string, and only 200 counts as success;
                        // other codes show a request-failed toast and leave the list unchanged.
                        if(code.equals("200"))
                        {
                            initData();
                        }
                        else
                        {
                            comUtil.showToastShort("请求失败");
                        }
                    }catch (Exception e){
                        e.printStackTrace();

                    }
                    break;
                case GETMESSAGELIST:
                    result = "";
                    try {
                        JSONObject params=new JSONObject();
                        params.put("action","GetMessageList");
                        params.put("userid", UserUtil.getId(getApplicationContext()));
                        params.put("phone_num", UserUtil.getPhone(getApplicationContext()));

                        // A paged read sends limit and skip, while the unread read clears the list
                        // and sends neither, so it replaces the rows shown instead of appending.
                        if(!newMsg)
                        {
                            params.put("read_type", "1");
                            params.put("limit", "" + LIMIT);
                            params.put("skip" ,data.size());
                        }
                        else
                        {
                            data.clear();
                            params.put("read_type","0");
                        }
                        Log.e("getMessage action :",""+CommonUtil.toAction(params));
                        wsc.send(CommonUtil.toAction(params).toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    ArrayList<MessageModel> messageList;
    private DBManager mgr;


    @Override
    public void onResume() {
        super.onResume();
        // Re-requests only when the list is empty or new messages were flagged, so returning from
        // a detail screen keeps the loaded rows; flagged entries also reset and hide the message
        // badge on MainActivity.
        if(newMsg || data.size()==0)
        {
            initSocket();
            if(newMsg)
            {
                MainActivity.msgCount.setText("0");
                MainActivity.msgCount.setVisibility(View.GONE);
            }

        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replaces the two handlers registered in initSocket with null, and resets the static
        // title and counter that setTitleColor checks.
        WebSocketUtil.registerAction("GetMessageList", null);
        WebSocketUtil.registerAction("KPIClickMessage", null);
        activityTitle = null;
        initViewCount = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * activityTitle is static, set in initView and cleared when its screen is destroyed. initViewCount
     * counts initView calls and is reset with it, so the colour is applied only to a live view.
     */
    public static void setTitleColor() {
        if (initViewCount != 0){
            activityTitle.setBackgroundColor(Color.parseColor(Constants.getAppColor()));
        }
    }
}
