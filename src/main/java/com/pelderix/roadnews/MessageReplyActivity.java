/*
 * Shows one parent comment on a news item with its sub-comments, and lets the user reply to it,
 * reply to a sub-comment author, or delete their own comments over a shared WebSocket connection.
 * initView reads the news and parent-comment keys from the "list" extra, wires the views and
 * queues the first GETSUBCOMMENTLIST request. initSocket, run from onResume, takes the socket and
 * registers callbacks for the GetSubCommentList, AddComment and DelComment replies. Those
 * callbacks hand each reply to myHandler on the main thread, where a list reply goes through
 * initData into the header views and the adapter. A successful deletion, and every comment send,
 * queue a fresh list request. The reply target (isCommentParent, tarid, tarname) and the
 * DelParentComment flag are shared between the click listeners and the socket callbacks.
 */
package com.pelderix.roadnews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.adapter.SubCommentAdapter;
import com.pelderix.roadnews.entity.AppTheme;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.StringUtils;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;
import com.pelderix.roadnews.view.ListViewForScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReplyActivity extends BaseActivity {

    public String TAG = "MessageReplyActivity";

    /**
     * Message codes for myHandler: INITDATA carries a GetSubCommentList reply in obj,
     * GETSUBCOMMENTLIST sends that request, COMMENT reads addcommentMsg, and DEL_COMMENT carries a
     * DelComment reply.
     */
    private static final int INITDATA = 1; // 评论信息返回
    private static final int GETSUBCOMMENTLIST = 2; // 请求评论
    private static final int COMMENT = 3; // 评论返回
    private static final int DEL_COMMENT = 4; // 删除评论

    /**
     * Keys read from it here are newsId, title, titleImg, news_createdAt and pcommentid;
     * pcommentid names the parent comment in every list, add and delete request.
     */
    private HashMap<String, String> map; // reply Intent传回来的
    /**
     * Set true when a delete dialog opens from the parent comment and false when one opens from a
     * list row; the DelComment callback reads it to pick how the reply is handled. It changes when
     * the dialog opens, so a cancelled dialog still leaves the new value.
     */
    private Boolean DelParentComment = false; // 是否删除父评论
    /**
     * True while a new comment targets the parent; false after another author's row is tapped,
     * with tarid and tarname holding that author. The send button and onHideSoftInput set it back
     * to true.
     */
    private Boolean isCommentParent = true; // 判断是否是父评论

    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.ic_error) // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .build(); // 创建配置过得DisplayImageOption对象

    ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();

    private ImageView back;
    private TextView title; // 新闻标题
    private TextView createAt; // 父评论创建时间
    private ImageView icon; // 用户icon
    private TextView username; // 父评论用户名
    private TextView comment; // 父评论内容
    private ImageView titleicon; // 新闻图片
    private String newsId;
    private ListViewForScrollView commentList;
    private Button commentBtn; // 评论
    private InputMethodManager manager;
    private EditText commentEdit;
    private ImageView listimg;
    private RelativeLayout activityTitle;

    /**
     * Taken from WebSocketUtil in initSocket on each onResume; every request in this class goes
     * through it, so it must be set before any request is handled.
     */
    private WebSocketClient wsc;
    /**
     * Sub-comment rows for the adapter, keyed authorid, authorname, authoravatar, taruserid,
     * tarusername, createdAt, content, commentid and check; initData rebuilds it on each list
     * reply.
     */
    private ArrayList<HashMap<String, String>> data;
    private SubCommentAdapter sbAdapter;
    /**
     * Holds the GetSubCommentList or DelComment reply being handled. INITDATA and DEL_COMMENT
     * take their own reply from the message before they parse it.
     */
    private String result;
    /**
     * Latest AddComment reply, written by the socket callback and read when myHandler handles
     * COMMENT.
     */
    private String addcommentMsg;
    private CommonUtil comUtil;
    /**
     * Starting at 0 lets the first send pass the 3000 ms throttle.
     */
    private long lastCommentTime = 0; // 用于保存上一次评论的时间
    private int type = 0;
    private String tarid = ""; // 记录回复的人传过来的用户ID
    private String tarname = ""; // 记录回复的人传过来的用户的名字
    private String commentid = ""; // 记录返回后的第一个评论ID
    /**
     * pUserid, pUsername and pcheck describe the parent comment and are filled by initData;
     * pUserid gates deleting the parent and replying to it, and a pcheck of "-1" blocks deleting
     * it.
     */
    private String pUserid = "";
    private String pUsername = "";
    private String pcheck = "";

    /**
     * Moves socket replies and queued requests onto the main thread's message queue, where views
     * may be updated.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INITDATA: // 评论信息返回
                    result = (String) msg.obj;
                    Log.e("result", result);
                    try {
                        // Only a code of "200" leads to parsing; a reply that is not JSON throws
                        // and is only logged.
                        if (new JSONObject(result).getString("code").equals("200")) {
                            initData();
                        } else {
                            comUtil.showToastShort("请求评论失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case GETSUBCOMMENTLIST:
                    System.out.println("getsub");
                    try {
                        // The request names the parent comment; its reply comes back through the
                        // GetSubCommentList callback as an INITDATA message.
                        JSONObject params = new JSONObject();
                        params.put("action", "GetSubCommentList");
                        params.put("userid", UserUtil.getId(getApplicationContext()));
                        params.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                        params.put("newsid", newsId);
                        params.put("news_createdAt", map.get("news_createdAt"));
                        params.put("pcommentid", map.get("pcommentid"));

                        Log.e("getMessage action :", "" + CommonUtil.toAction(params));
                        // Relies on wsc having been set by initSocket in onResume before this
                        // message is handled.
                        wsc.send(CommonUtil.toAction(params).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case COMMENT:
                    System.out.println("_________"+addcommentMsg);
                    try {
                        // The reply comes from the field, so this shows whichever AddComment reply
                        // was stored last.
                        if(new JSONObject(addcommentMsg).getString("code").equals("200")){
                            comUtil.showToastShort("评论成功");
                        }else{
                            comUtil.showToastShort("评论失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DEL_COMMENT:
                    result = (String) msg.obj;
                    try {
                        System.out.println(result);
                        // On success the list is requested again so the deleted row's status is
                        // reloaded.
                        if(new JSONObject(result).get("code").toString().equals("200")){
                            comUtil.showToastShort("删除成功");
                            myHandler.sendEmptyMessage(GETSUBCOMMENTLIST);
                        }else{
                            comUtil.showToastShort("删除失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_message_reply);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getExtras() must be non-null and hold a HashMap under "list"; the views below and all
        // requests read from it.
        map = (HashMap<String, String>) getIntent().getExtras().getSerializable("list");
        icon = (ImageView) findViewById(R.id.icon);
        titleicon = (ImageView) findViewById(R.id.newsicon);
        // Loads through the shared ImageLoader with the options above, showing ic_stub while
        // loading and ic_error on failure.
        imageLoader.displayImage(map.get("titleImg"), titleicon, options, animateFirstListener);
        // Tapping the news image or the title opens the article through newsClickListener.
        titleicon.setOnClickListener(new newsClickListener());
        title = (TextView) findViewById(R.id.title);
        title.setText(map.get("title"));
        title.setOnClickListener(new newsClickListener());
        username = (TextView) findViewById(R.id.username);
        createAt = (TextView) findViewById(R.id.createdAt);
        comment = (TextView) findViewById(R.id.comment);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the parent comment's author may delete it; pUserid stays empty until
                // initData has parsed a reply.
                if(pUserid.equals(UserUtil.getId(getApplicationContext()))){//如果是用户删除自己评论
                    System.out.println("匹配"+pcheck+"____");
                    if(!pcheck.equals("-1")){//当评论还没有被删除
                        // Marks the coming DelComment reply as the parent's, so the callback
                        // rewrites the parent text instead of refreshing the list.
                        DelParentComment = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(MessageReplyActivity.this);
                        builder.setMessage("确定删除吗？");

                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 将提交任务放入确认按钮

                            public void onClick(DialogInterface dialog, int which) {
                                //向服务器请求删除评论
                                JSONObject param = new JSONObject();
                                try {
                                    param.put("action", "DelComment");
                                    param.put("userid", UserUtil.getId(getApplicationContext()));
                                    param.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                                    param.put("news_createdAt", map.get("news_createdAt"));
                                    // The parent's id comes from the intent map, not from the
                                    // parsed reply.
                                    param.put("commentid", map.get("pcommentid"));
                                    Log.e("DELCOMMENT",CommonUtil.toAction(param).toString());
                                    wsc.send(CommonUtil.toAction(param).toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.show();
                    }
                }
            }
        });
        back = (ImageView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listimg = (ImageView) findViewById(R.id.list_img2);
        listimg.setImageResource(AppTheme.listImg);
        activityTitle = (RelativeLayout) findViewById(R.id.activityTitle);

        commentList = (ListViewForScrollView) findViewById(R.id.commentList);
        commentEdit = (EditText) findViewById(R.id.commentEdit);
        commentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked only when the reply targets the parent: its own author is told they
                // cannot comment on it and the keyboard is hidden. Replies to sub-comments are not
                // checked here.
                if (isCommentParent) {
                    if (pUserid.equals(UserUtil.getId(getApplicationContext()))) {
                        comUtil.showToastShort("不能给自己写评论");
                        manager.hideSoftInputFromWindow(getCurrentFocus()
                                        .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        commentBtn = (Button) findViewById(R.id.commentBtn);

        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断评论间隔时间
                if (((System.currentTimeMillis() - lastCommentTime) < 3000)) {
                    comUtil.showToastShort("您评论的太快了");
                    //判断评论是否存在
                } else if (commentEdit.getText().toString().trim().equals("")) {
                    commentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_box));
                    comUtil.showToastShort("请输入评论内容");
                } else {
                    //发送服务器评论请求
                    JSONObject param = new JSONObject();
                    try {
                        param.put("action", "AddComment");
                        param.put("newsid", newsId);
                        param.put("userid", UserUtil.getId(getApplicationContext()));
                        param.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                        param.put("type", "1");
                        // Both branches send the parent's id as commentid; only tarid and tarname
                        // differ, naming the sub-comment author when replying to one and empty
                        // otherwise.
                        if (!isCommentParent) { //回复子评论的请求参数tarid tarname
                            param.put("commentid", map.get("pcommentid"));
                            param.put("tarid", tarid);
                            param.put("tarname", tarname);
                        } else {//请求子评论的请求参数
                            param.put("commentid", map.get("pcommentid"));
                            param.put("tarid", "");
                            param.put("tarname", "");
                        }
                        param.put("kpi", "30");
                        param.put("createdAt", map.get("news_createdAt"));
                        param.put("content", commentEdit.getText().toString());

                        Log.e("comment action:", CommonUtil.toAction(param).toString());
                        wsc.send(CommonUtil.toAction(param).toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //发送之后的评论操作
                    lastCommentTime = System.currentTimeMillis();
                    // The refresh is queued at once, not when the AddComment reply arrives.
                    myHandler.sendEmptyMessage(GETSUBCOMMENTLIST);//重新请求所有信息
                    commentEdit.setText("");//恢复为空
                    commentEdit.setHint("写评论");//恢复提示信息
                    isCommentParent = true;//恢复评论对象
                    tarid = "";//恢复回复评论ID
                    tarname = "";//恢复回复评论名字
                    manager.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //判断是否是自己的评论
                if (data.get(position).get("authorid").equals(UserUtil.getId(getApplicationContext()))) {
                    if(!data.get(position).get("check").equals("-1")) {//当评论还没有被删除
                        DelParentComment = false;
                        // This local shadows the commentid field and is captured when the dialog
                        // opens, so the confirm button deletes the id of the row that was tapped.
                        final String commentid = data.get(position).get("commentid");
                        AlertDialog.Builder builder = new AlertDialog.Builder(MessageReplyActivity.this);
                        builder.setMessage("确定删除吗？");
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 将提交任务放入确认按钮
                            public void onClick(DialogInterface dialog, int which) {
                                //向服务器请求删除评论
                                JSONObject param = new JSONObject();
                                try {
                                    param.put("action", "DelComment");
                                    param.put("userid", UserUtil.getId(getApplicationContext()));
                                    param.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                                    param.put("news_createdAt", map.get("news_createdAt"));
                                    param.put("commentid", commentid);
                                    Log.e("DELCOMMENT", CommonUtil.toAction(param).toString());
                                    wsc.send(CommonUtil.toAction(param).toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.show();
                    }
                } else {
                    // Draft text is kept when the same author's row is tapped again; switching to
                    // another author clears it.
                    if (!tarid.equals(data.get(position).get("authorid"))) {
                        commentEdit.setText("");
                    }
                    commentEdit.setHint("回复" + data.get(position).get("authorname") + "：");
                    commentEdit.requestFocus();
                    // toggleSoftInput shows the keyboard when hidden and hides it if it is already
                    // showing.
                    manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    isCommentParent = false;
                    tarid = data.get(position).get("authorid");
                    tarname = data.get(position).get("authorname");
                }
            }
        });


        System.out.println("________" + map.get("content"));
        newsId = map.get("newsId");
        data = new ArrayList<HashMap<String, String>>();
        comUtil = new CommonUtil(getApplicationContext());
        // The first list request is queued only after data and comUtil exist, because the INITDATA
        // path uses both.
        myHandler.sendEmptyMessage(GETSUBCOMMENTLIST);
    }

    /**
     * 初始化Socket
     */
    public void initSocket() {
        // Run from onResume, so the socket is fetched and the three callbacks registered again
        // each time the activity comes to the front.
        wsc = WebSocketUtil.getInstance();
        WebSocketUtil.registerAction("GetSubCommentList", new IActionHandler() {
            @Override
            public void handleMsg(String msg) {
                // The raw reply travels in the message, so INITDATA parses the reply it was given.
                myHandler.obtainMessage(INITDATA, msg).sendToTarget();
            }
        });
        WebSocketUtil.registerAction("AddComment", new IActionHandler() {
            @Override
            public void handleMsg(String msg) {
                addcommentMsg = msg;
                Log.e("comment return ",msg);
                myHandler.sendEmptyMessage(COMMENT);
            }
        });
        WebSocketUtil.registerAction("DelComment", new IActionHandler() {
            @Override
            public void handleMsg(String msg) {
                Log.e("DELCOMMENT",msg);
                // The flag set when the dialog opened chooses the path: list deletions go through
                // DEL_COMMENT, while a parent deletion only replaces the parent text on the main
                // thread, without reading the reply's code.
                if(!DelParentComment) {
                    myHandler.obtainMessage(DEL_COMMENT, msg).sendToTarget();
                }else{
                    myHandler.post(new Runnable() {
                        public void run() {
                            comment.setText("该评论已被删除");
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills the header and the list from the GetSubCommentList reply held in result.
     */
    private void initData() {
        // The header and pUserid, pUsername and pcheck are parsed only while data is empty, that
        // is on the first load or when the previous reply gave no sub-comments; later refreshes
        // leave them unchanged.
        if (data.size() == 0) {
            try {
                JSONObject obj = new JSONObject(result).getJSONObject("content").getJSONObject("pcomment");
                imageLoader.displayImage(obj.getString("authoravatar"), icon, options, animateFirstListener);
                username.setText(obj.getString("authorname"));
                System.out.println(obj.getString("content"));
                createAt.setText(CommonUtil.toDateString(obj.getString("createdAt")));
                // Emoticon markup in the content is converted by StringUtils before it is shown.
                comment.setText(StringUtils.getEmotionContent(getApplicationContext(), comment, obj.getString("content")));
                pUserid = obj.getString("authorid");
                pUsername = obj.getString("authorname");
                pcheck = obj.getJSONObject("status").getString("check");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (data.size() != 0) {
            data.clear();
        }
        try {
            // If the array is empty, getJSONObject(0) throws and the catch leaves data empty, so
            // an empty list is shown.
            JSONArray arr = new JSONObject(result).getJSONObject("content").getJSONArray("comment");
            commentid = arr.getJSONObject(0).getString("commentid");
            // Rows are added last to first, so a reply of [a, b, c] is listed as c, b, a.
            for (int i = arr.length() - 1; i >= 0; i--) {
                JSONObject obj = arr.getJSONObject(i);
                HashMap<String, String> hmap = new HashMap<String, String>();
                hmap.put("authorid", obj.getString("authorid"));
                hmap.put("authorname", obj.getString("authorname"));
                hmap.put("authoravatar", obj.getString("authoravatar"));
                hmap.put("taruserid", obj.getString("taruserid"));
                hmap.put("tarusername", obj.getString("tarusername"));
                hmap.put("createdAt", obj.getString("createdAt"));
                hmap.put("content", obj.getString("content"));
                hmap.put("commentid", obj.getString("id"));
                // Kept per row so item clicks can refuse to delete rows whose check is "-1".
                hmap.put("check", obj.getJSONObject("status").getString("check"));
                hmap.put("tarusername", obj.getString("tarusername"));
                data.add(hmap);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // A new adapter is built on every reply instead of refreshing the old one.
        sbAdapter = new SubCommentAdapter(getApplicationContext(), data);
        commentList.setAdapter(sbAdapter);
        sbAdapter.notifyDataSetChanged();
        if (!data.isEmpty()) {
            Log.e(TAG, data.get(0).get("content"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "on resume");
        initSocket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes null for each of the three actions registered in initSocket.
        WebSocketUtil.registerAction("GetSubCommentList", null);
        WebSocketUtil.registerAction("AddComment", null);
        WebSocketUtil.registerAction("DelComment", null);
    }

    //获取点击事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so taps on empty
        // areas reset the reply state.
        onHideSoftInput(event);
        return super.onTouchEvent(event);
    }

    /**
     * 监听外部事件，重置回复对象
     *
     * @param event
     */
    public void onHideSoftInput(MotionEvent event) {
        // A touch-down reaching here while a view holds focus drops a pending sub-comment reply
        // and its draft text, returning the target to the parent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                this.tarid = "";
                this.tarname = "";
                commentEdit.setHint("写评论");
                commentEdit.setText("");
                isCommentParent = true;
            }
        }
    }

    /**
     * Opens the article this comment belongs to, passing the id and creation time from the intent
     * map and "msg" as the calling activity.
     */
    public class newsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
            intent.putExtra("newsId", newsId);
            intent.putExtra("createdAt", map.get("news_createdAt"));
            intent.putExtra("activity", "msg");
            startActivity(intent);
        }
    }
}
