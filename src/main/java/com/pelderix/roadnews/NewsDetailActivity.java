/*
 * Shows one news item fetched over the shared websocket, with comments, emotion reactions,
 * recommendations, sharing and a danmaku overlay. Socket reply handlers only store the raw text in
 * fields and post a code to myHandler, so parsing and view work happen on the main thread.
 * CONNECTED sends GetNews, and its reply runs initData. initData requests recommendations and the
 * first comment page, and that page triggers one full-list fetch that feeds the sofa line, the
 * scrolling strip and the danmaku. Timer tasks add danmaku on background threads until Danmuflag
 * is set, and onDestroy reports the top emotion back to the opening list.
 */
package com.pelderix.roadnews;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelderix.roadnews.adapter.CommentItemAdapter;
import com.pelderix.roadnews.adapter.FragmentpaperViewAdapater;
import com.pelderix.roadnews.adapter.ImageItemAdapter;
import com.pelderix.roadnews.adapter.ListItemAdapter;
import com.pelderix.roadnews.adapter.RecommendItemAdapter;
import com.pelderix.roadnews.deprecated.MyNewsActivity;
import com.pelderix.roadnews.deprecated.TopNewsActivity;
import com.pelderix.roadnews.deprecated.UserNewsList;
import com.pelderix.roadnews.entity.ActionMsg;
import com.pelderix.roadnews.entity.AppTheme;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.entity.KPIAction;
import com.pelderix.roadnews.model.ShareItem;
import com.pelderix.roadnews.util.AndroidShare;
import com.pelderix.roadnews.util.AndroidShareUtil;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.DensityUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.KPIUtil;
import com.pelderix.roadnews.util.NetUtil;
import com.pelderix.roadnews.util.StringUtils;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;
import com.pelderix.roadnews.view.CircleImageView;
import com.pelderix.roadnews.view.MatrixImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class NewsDetailActivity extends BaseActivity implements
        GestureDetector.OnGestureListener {
    /**
     * Message codes for myHandler. This activity's listeners and timer tasks post them, and so can
     * the adapter, share panel and fragments that are handed myHandler. Case 32 and
     * ActionMsg.COMMENT_HANDLER_CODE are further codes handled in the same switch.
     */
    public static final int ADD_FAVORITES_NEWS = 17;
    private static final int ADD_RESULT = 18;
    private static final int COMMENT = 6;
    private static final int CONNECTED = 3;
    private static final int DEL_COMMENT = 15;
    public static final int DEL_FAVORITES = 19;
    private static final int DIALOG_CANCEL = 10;
    private static final int GETCOMMENTLIST = 2;
    private static final int GETNEWS = 1;
    private static final int GET_BRIEF_COMMENT = 12;
    private static final int GET_RECOMMEND_NEWS = 9;
    private static final int GET_SOFA_COMMENT = 11;
    public static final int INIT_COMMENT_SPAN = 30;
    private static final int KPI_APPTIME = 26;
    private static final int LOAD_IMAGE = 13;
    public static final int OPEN_COMMENT = 21;
    private static final int OPEN_IMG_VIEWPAGER = 14;
    private static final int REQUESTCOMMENTLIST = 7;
    private static final int REQUESTCOMMENTLISTALL = 8;
    public static final int SEND_COMMENT = 25;
    public static final int SHARE_QQ = 27;
    public static final int SHARE_QZONE = 28;
    public static final int SHARE_WEIBO = 22;
    public static final int SHARE_WX_SESSION = 23;
    public static final int SHARE_WX_TIMELINE = 24;
    private static final int SHOW_BIG_PIC = 16;
    public static final int START_ANIM = 29;
    public static final int SWITCH_DANMU = 20;
    private static Animation aniAdd;
    private static Animation aniDiv;
    private static ArrayList<Animation> anis;
    public EditText commentEdit;
    /**
     * Application context, kept static so that the static BackgroundCacheStuffer can convert dp to
     * pixels while drawing. onCreate sets it before any danmaku can be drawn.
     */
    private static Context ctx;
    private static Thread danmuTT;
    /**
     * Static danmaku line state, cleared by stopDanmu. isTouch walks views and reads hl at the
     * same index, so hl must hold at least as many entries as views.
     */
    private static ArrayList<HeiAndLow> hl;
    private static int newDanmu;
    private static ArrayList<TextView> tvs;
    private static ArrayList<View> views;
    private static int flag = 0;
    private static int currentLine = 0;
    /**
     * Comment page size. A page request asks for SKIP items starting at index_page * SKIP, and a
     * reply shorter than SKIP marks the last page. For example, index_page 2 asks for skip 20 and
     * limit 10.
     */
    private static int SKIP = 10;
    // 正在播放的语音评论的雷达动画（CommentItemAdapter 换成被点的那一行的）
    public static AnimationDrawable radarAnimation = new AnimationDrawable();
    private MediaPlayer voicePlayer;
    /**
     * Parallel emotion tables. Index i means the same emotion in emotionDrawables, in emotionType
     * (the key sent to and read from the server), in emotionColor, fireDrawable, emotionTypeText
     * and emotion_num, and in the emotionIds and emotionTextIds views. Random.nextInt(7) in the
     * sofa listener relies on the length of seven.
     */
    public static int[] emotionDrawables = {R.drawable.ai, R.drawable.meng, R.drawable.han, R.drawable.cao,
            R.drawable.dou, R.drawable.diao, R.drawable.sb};
    public static String[] emotionType = {"ai", "meng", "han", "cao", "dou", "diao", "sb"};
    public static String[] emotionColor = {"#ef746f", "#d89b22", "#2ca1b2", "#7e9b1c", "#8a6d8c", "#9f856c", "#435386"};
    public static int[] fireDrawable = {R.drawable.fire_ai, R.drawable.fire_meng, R.drawable.fire_han,
            R.drawable.fire_cao, R.drawable.fire_dou, R.drawable.fire_diao, R.drawable.fire_sb};
    private List<String> Comdata;
    private List<HashMap<String, String>> NewDanmudata;
    private Bitmap UserAvatar;
    private RelativeLayout activityTitle;
    AndroidShareUtil androidShare;
    private TimerTask animTask;
    private Timer animTimer;
    private ScaleAnimation animation;
    AnimationSet animationSet;
    /**
     * 分享信息
     */
    public AndroidShare as;
    private ImageView back;
    private MatrixImageView big;
    private ImageView breif_img;
    private BriefCommentFragment briefCommentFragment;
    private String brief_comment;
    private TextView browse;
    private CommonUtil comUtil;
    private ImageView commentAvatar;
    private Button commentBtn;
    private Button commentBtn_Brief;
    private EditText commentEdit_Brief;
    /**
     * Routes comment list replies. It is 0 until the first page arrives, 1 once the full list has
     * been requested so that the next reply goes to initCommentAll, and 2 afterwards, so every
     * later reply is treated as a page.
     */
    private int commentIsAll;
    CommentItemAdapter commentItemAdapter;
    // 发评论区
    private RelativeLayout commentLayout;
    /**
     * commentList holds the paged top-level comments shown in commentListView and is shared by
     * reference with CommentItemAdapter. commentListAll holds the full list plus sub-comments
     * (marked check -1) and feeds the sofa line, the scrolling strip and the danmaku. Its values
     * are Objects so that AsyncAddTask can cache a rounded avatar under the key bitmap.
     */
    private ArrayList<HashMap<String, String>> commentList;
    private ArrayList<HashMap<String, Object>> commentListAll;
    private LinearLayout commentListLayout;
    private ListView commentListView;
    private LinearLayout commentOpen;
    private LinearLayout commentScrollLayout;
    private TextView commentShow;
    LinearLayout commment_scroll_layout;
    private RelativeLayout containerVG;
    private LinearLayout contentBox;
    private TextView createdAt;
    String createdAtParam;
    private String cssStr;
    private int currentIndex;
    private ImageView danmuBtn;
    /**
     * True while the danmaku overlay is switched off. SWITCH_DANMU flips it, and the input flows
     * post SWITCH_DANMU only when it is false, so the overlay is hidden while the user types.
     */
    private Boolean danmuIsClick;
    ArrayList<String> data;
    private GestureDetector detector;
    private Dialog dialog;
    private DisplayMetrics dm;
    private RelativeLayout emoRL1;
    private RelativeLayout emoRL2;
    private RelativeLayout emoRL3;
    private RelativeLayout[] emoRLs;
    private EmotionFragment emofragment1;
    private EmotionFragment emofragment2;
    private LinearLayout emotionImgLL;
    private int emotionIndexRandom;
    private RelativeLayout emotionLL;
    int emotion_number;
    String emotion_type;
    private ViewPager emoviewpager;
    private FragmentpaperViewAdapater fm;
    private String html;
    private LinearLayout iconListLayout;
    ImageItemAdapter imageItemAdapter;
    private ViewPager imagePager;
    private ViewPagerAdapter imgAdapter;
    private RelativeLayout imgPagerLayout;
    private Intent intent1;
    private boolean isFavorite;
    private Boolean isFresh;
    // 用来判断是否已读
    private boolean isRead;
    boolean islike;
    private ImageView iv;
    private ImageView keyEmo;
    private ListView listView;
    private ImageView list_img1;
    private ImageView list_img2;
    private ProgressBar loadBar;
    private TextView loadMore;
    LinearLayout loading;
    private IDanmakuView mDanmakuView;
    public ArrayList<Fragment> mFragmentList;
    private BaseDanmakuParser mParser;
    public PopupWindow mPopupWindow;
    private RelativeLayout mainBox;
    private InputMethodManager manager;
    private LinearLayout maskLayer;
    private int maxIndex;
    private int maxNum;
    NetUtil netUtil;
    private TextView openOriginal;
    private TextView pagerText;
    private LinearLayout recommendLayout;
    private ListView recommendListView;
    private ScrollView scrollComment;
    private ScrollView scrollView;
    private ImageView shareImg;
    // 评论区
    private CircleImageView sofaAvatar;
    private TextView sofaContent;
    private RelativeLayout sofaLayout;
    String sofaResult;
    private TextView sofaUsername;
    private TextView source;
    private RelativeLayout sourceRL;
    /**
     * 分享图片
     */
    private Bitmap thumpBitmap;
    private List<HashMap<String, String>> timer2List;
    private TextView title;
    private LinearLayout titleLayout;
    private RelativeLayout titleRL;
    private TextView topComment;
    private TextView touristTv;
    private RelativeLayout tutorial;
    private LinearLayout tutorialLayout2;
    private LinearLayout tutorialLayout3;
    private LinearLayout tutorialLayout4;
    private ImageView tv1;
    private ImageView tv2;
    private String userTag;
    private int width;
    private WindowManager wm;
    private WebSocketClient wsc;
    /**
     * The running AsyncAddTask pass, kept so that SWITCH_DANMU and AsyncAddTask2 can cancel it
     * before scheduling a fresh one.
     */
    private TimerTask taskAsy1 = new AsyncAddTask();
    private Boolean isFirstVis = false;
    /**
     * Set once the scroll listener or SWITCH_DANMU has started the comment danmaku, so a later
     * scroll stop does not start a second loop.
     */
    private Boolean danmuIsRun = false;
    // 键盘以外虚拟键的高度
    private int virtual_key = 0;
    private int clickcount = 0;
    // judge the title is visible or not
    private int titleVis = -1;
    // 评论列表是否滑到底部
    private Boolean commentlistIsEnd = false;
    private int LastClickEmotion = 0;
    private Boolean sofaIsclick = false;
    private Boolean emoIsClick = false;
    private String BigUrl = "";
    private String sofaAvaStr = " ";
    private String sofaConStr = " ";
    private String sofaNameStr = " ";
    /**
     * timer runs AsyncAddTask and timer2 runs AsyncAddTask2. A cancelled java.util.Timer cannot
     * schedule again, so every restart builds a new Timer instead of reusing these.
     */
    Timer timer = new Timer();
    Timer timer2 = new Timer();
    /**
     * Stop flag for the danmaku tasks. While it is true, AsyncAddTask adds nothing and does not
     * reschedule itself, and AsyncAddTask2 skips its queue. SWITCH_DANMU reads a true value as the
     * sign that feeding must restart when the overlay comes back.
     */
    private Boolean Danmuflag = false;
    StringBuilder commentStr = new StringBuilder();
    SpannableStringBuilder commentSpan = new SpannableStringBuilder();
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
            .showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
            .considerExifParams(true).build();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();
    public String TAG = "NewsDetailActivity";
    private WebView contentWebView = null;
    private String fromActivity = "";
    /**
     * Server time returned with each comment page and sent back with the next request. The value 0
     * asks for the first page, and it is restored after a successful comment so that paging starts
     * over.
     */
    private String requestTimeStamp = "0";
    private int LastContentLength = 0;
    public int loop = 0;
    private Timer recommendNewsTimer = null;
    private TimerTask recommendNewsTask = null;
    private String originalURL = "";
    String result = "";
    String addResult = "";
    String commentlistMsg = "";
    String addcommentMsg = "";
    String likestr = "";
    String newsResult = "";
    // 新闻ID
    String newsId = "";
    // 记录上次发表评论的时间节点
    long lastCommentTime = 0;
    private int index_page = 0;
    private int page_index = 0;
    /**
     * Image sources reported one by one by the page script, in document order. The index of a URL
     * here equals the index the script passes to openImage and the position of its view in
     * imageList.
     */
    private ArrayList<String> imageURLs = new ArrayList<String>();
    private ArrayList<MatrixImageView> imageList = new ArrayList<MatrixImageView>();
    private ArrayList<ImageView> emotionList = new ArrayList<ImageView>();
    private ArrayList<TextView> emotionTextList = new ArrayList<TextView>();
    /**
     * Reaction counts per emotion index. They are loaded from the news reply and incremented
     * locally on each tap, and onDestroy picks the largest to send back to the list page.
     */
    private int[] emotion_num = new int[7];
    private int[] emotionIds = {R.id.emotion1, R.id.emotion2, R.id.emotion3, R.id.emotion4, R.id.emotion5,
            R.id.emotion6, R.id.emotion7};
    private int[] emotionTextIds = {R.id.emotion_num1, R.id.emotion_num2, R.id.emotion_num3, R.id.emotion_num4,
            R.id.emotion_num5, R.id.emotion_num6, R.id.emotion_num7};
    private String[] emotionTypeText = {"赞", "萌", "汗", "艹", "逗", "屌", "SB"};
    /**
     * The emotion index currently chosen, either by a tap on an emotion or at random by the sofa
     * listener. It picks the BriefComment emotion and is passed to RecommendItemAdapter, and
     * EmotionFragment receives whichEmotion + 1.
     */
    private int whichEmotion = 0;
    List<HashMap<String, String>> newsData = new ArrayList<HashMap<String, String>>();
    // 发布评论相关：回复内容
    private String commentid = "";
    private String tarid = "";
    private String tarname = "";
    /**
     * 0 for a top-level comment and 1 for a reply. OPEN_COMMENT and the comment click handler set
     * it, and SEND_COMMENT adds commentid, tarid and tarname to the request only when it is 1.
     */
    private int type = 0;
    /**
     * 分享内容列表
     */
    private List<ShareItem> mListData = new ArrayList<ShareItem>();
    private String shareImgURL = "";
    private String desc = "";

    /**
     * Requires the newsId and createdAt extras. An optional activity extra names the opening
     * screen; it decides the GetNews kpi value and what onDestroy reports back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page is built again from the server, so its old panel fragments, which would
        // replace the new ones without their quick comments and handler, are not restored.
        super.onCreate(null);
        SysApplication.getInstance().addActivity(this);
        ctx = getApplicationContext();

        // 自动隐藏键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Without a login the screen only forwards to LoginActivity and finishes. No layout or
        // views are set up, and fromActivity stays empty, so onDestroy reports nothing back.
        if (!UserUtil.isLogin(getApplicationContext())) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        else {
            setContentView(R.layout.activity_newsdetail);

            Bundle bun = getIntent().getExtras();
            newsId = bun.get("newsId").toString();
            createdAtParam = bun.get("createdAt").toString();

            intent1 = getIntent();
            if (getIntent().getExtras().getString("activity") != null) {
                fromActivity = getIntent().getExtras().getString("activity");
            }

            // Kept for onDestroy, which adds one to the list item's browse count only when this
            // news had not been read.
            isRead = CommonUtil.isRead(newsId, getApplicationContext());

            // 添加浏览历史
            setHistory(newsId);

            // initView must run before initSocket, which hands commentList to the adapter and
            // binds the adapter to commentListView.
            initView();
            initSocket();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 得到键盘上面的虚拟键高度
        if (hasFocus) {
            if (!isFirstVis) {
                isFirstVis = true;
            }

            // 应用区域，表示的是内容占用的高度，不包括通知栏
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;

            // Anything between the visible bottom and the full display height is taken as the
            // virtual key bar. With heightPixels 1920, a status bar of 72 and mainBox 1752,
            // virtual_key becomes 96.
            int mobileheight = statusBarHeight + mainBox.getHeight();
            if (mobileheight != dm.heightPixels) {
                virtual_key = dm.heightPixels - mobileheight;
            }
        }
    }

    /**
     * Registers the socket handlers, then posts CONNECTED instead of sending at once. The GetNews
     * request therefore goes out on a later main-loop turn, after the adapter below is in place.
     */
    public void initSocket() {
        // 建立socket
        registerAction();
        myHandler.sendEmptyMessage(CONNECTED);

        commentItemAdapter = new CommentItemAdapter(this, commentList, wsc, myHandler);
        commentListView.setAdapter(commentItemAdapter);
    }

    /**
     * 注册socket动作
     */
    public void registerAction() {
        // wsc is taken here and reused by most senders. Each handler only saves the reply text and
        // posts a code. DelComment and GetNews both write result, and the posted code tells
        // myHandler which parser reads it. onResume calls this method again, so the handlers are
        // registered anew on each resume.
        wsc = WebSocketUtil.getInstance();
        // 删除评论
        WebSocketUtil.registerAction("DelComment", new IActionHandler() {

            @Override
            public void handleMsg(String msg) {
                result = msg;
                myHandler.sendEmptyMessage(DEL_COMMENT);
            }
        });
        // 获取新闻内容
        WebSocketUtil.registerAction("GetNews", new IActionHandler() {

            @Override
            public void handleMsg(String msg) {
                Log.e("news return:", msg);
                result = msg;
                myHandler.sendEmptyMessage(GETNEWS);

                // Paired with the send time recorded in CONNECTED under the same GetNews key; the
                // display time follows in onPageFinished.
                kpiUtil.setReceivetime("GetNews", System.currentTimeMillis());
            }
        });
        // 获取评论
        WebSocketUtil.registerAction("GetCommentList", new IActionHandler() {

            @Override
            public void handleMsg(String msg) {
                Log.e("return:", msg);
                commentlistMsg = msg;
                myHandler.sendEmptyMessage(GETCOMMENTLIST);
            }
        });

        // Like replies are received but not acted on, because the tapped count is already shown
        // locally.
        WebSocketUtil.registerAction("Like", new IActionHandler() {

            @Override
            public void handleMsg(String msg) {
            }
        });

        WebSocketUtil.registerAction("SofaCommentMessage", new IActionHandler() {

            @Override
            public void handleMsg(String msg) {
                sofaResult = msg;
                myHandler.sendEmptyMessage(GET_SOFA_COMMENT);
            }
        });

        // 添加评论
        WebSocketUtil.registerAction("AddComment", new IActionHandler() {

            @Override
            public void handleMsg(String msg) {
                addcommentMsg = msg;
                Log.e("comment return ", addcommentMsg);
                myHandler.sendEmptyMessage(COMMENT);
            }
        });
        // 获取推荐新闻
        WebSocketUtil.registerAction("Recommend", new IActionHandler() {

            @Override
            public void handleMsg(String msg) {
                newsResult = msg;
                myHandler.sendEmptyMessage(GET_RECOMMEND_NEWS);
            }
        });
        // 获取一句话评论
        WebSocketUtil.registerAction("BriefComment", new IActionHandler() {

            @Override
            public void handleMsg(String msg) {
                brief_comment = msg;
                myHandler.sendEmptyMessage(GET_BRIEF_COMMENT);
            }
        });
        // 收藏新闻
        WebSocketUtil.registerAction("AddFavoritesNews", new IActionHandler() {

            @Override
            public void handleMsg(String msg) {
                Log.e(TAG, msg);
                addResult = msg;
                myHandler.sendEmptyMessage(ADD_RESULT);
            }
        });

    }

    /**
     * Appends the id and a comma to the stored list without checking for repeats. With newsIds
     * a,b, opening c stores a,b,c, and opening b again stores a,b,c,b,.
     */
    public void setHistory(String newsId) {
        SharedPreferences settings = getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("newsIds",
                settings.getString("newsIds", "") + newsId + ",");
        editor.commit();
    }

    /**
     * Binds every view and listener; nothing is sent from here. Order matters in places: mListData
     * must be filled before AndroidShare is built, and the emotion views must be bound before
     * initData writes their counts.
     */
    public void initView() {
        touristTv = (TextView) findViewById(R.id.touristTv);
        timer2List = Collections.synchronizedList(new ArrayList<HashMap<String, String>>());
        animationSet = new AnimationSet(true);
        Animation animation_in = AnimationUtils.loadAnimation(this, R.anim.comment_in);
        AnimationUtils.loadAnimation(this, R.anim.comment_out);
        animationSet.addAnimation(animation_in);
        big = (MatrixImageView) findViewById(R.id.big);

        // Positions in this list are fixed. ShareItemClickListener switches on 0 to 7, initData
        // and the favorite toggle use index 5, and the danmu toggle uses index 6.
        mListData.add(new ShareItem("微博", R.drawable.logo_sinaweibo));
        mListData.add(new ShareItem("微信", R.drawable.logo_wechat));
        mListData.add(new ShareItem("朋友圈", R.drawable.logo_wechatmoments));
        mListData.add(new ShareItem("QQ", R.drawable.logo_qq));
        mListData.add(new ShareItem("QQ空间", R.drawable.logo_qzone));
        mListData.add(new ShareItem("收藏", R.drawable.logo_favorite));
        mListData.add(new ShareItem("弹幕", R.drawable.logo_danmu));
        mListData.add(new ShareItem("评论", R.drawable.logo_comment));
        if (as == null) {
            as = new AndroidShare(this, myHandler, mListData, new ShareItemClickListener());
        }

        keyEmo = (ImageView) findViewById(R.id.keyEmo);
        emoviewpager = (ViewPager) findViewById(R.id.vp_emotion_dashboard);
        mFragmentList = new ArrayList<Fragment>();
        fm = new FragmentpaperViewAdapater(getSupportFragmentManager(), mFragmentList);
        emoviewpager.setAdapter(fm);
        breif_img = (ImageView) findViewById(R.id.breif_img);
        tv1 = (ImageView) findViewById(R.id.tv1);
        tv2 = (ImageView) findViewById(R.id.tv2);
        emoRL1 = (RelativeLayout) findViewById(R.id.emoRL1);
        emoRL2 = (RelativeLayout) findViewById(R.id.emoRL2);
        emoRL3 = (RelativeLayout) findViewById(R.id.emoRL3);
        emoRLs = new RelativeLayout[]{emoRL1, emoRL2, emoRL3};
        // Pages are the brief-comment list (0) and two emotion pages (1 and 2), in the order
        // GET_BRIEF_COMMENT adds them to mFragmentList. The selected tab turns white and the
        // others grey. Page 0 shows touristTv instead of the input row. Moving to page 2 puts page
        // 1's inner pager on its last child, so swiping back lands at its end.
        emoviewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                for (int i = 0; i < emoRLs.length; i++) {
                    if (arg0 == i) {
                        emoRLs[i]
                                .setBackgroundColor(Color
                                        .parseColor("#FFFFFF"));
                        if (arg0 != 0) {
                            touristTv.setVisibility(View.GONE);
                            commentLayout
                                    .setVisibility(View.VISIBLE);
                            ((EmotionFragment) mFragmentList
                                    .get(arg0)).emotionvp
                                    .setCurrentItem(0);
                            if (arg0 != 1) {
                                int count = ((EmotionFragment) mFragmentList
                                        .get(arg0 - 1)).emotionvp
                                        .getChildCount();

                                System.out.println("count" + count);
                                ((EmotionFragment) mFragmentList
                                        .get(arg0 - 1)).emotionvp
                                        .setCurrentItem(count);
                            }
                        } else {
                            touristTv.setVisibility(View.VISIBLE);
                            commentLayout.setVisibility(View.GONE);
                            ((EmotionFragment) mFragmentList
                                    .get(arg0 + 1)).emotionvp
                                    .setCurrentItem(0);
                        }
                    } else {
                        emoRLs[i]
                                .setBackgroundColor(Color
                                        .parseColor("#DCDCDC"));
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1,
                    int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        emotionLL = (RelativeLayout) findViewById(R.id.ll_emotion_dashboard);
        commment_scroll_layout = (LinearLayout) findViewById(R.id.commment_scroll_layout);
        breif_img.setOnClickListener(new EmotionImgClickListener(0));
        tv1.setOnClickListener(new EmotionImgClickListener(1));
        tv2.setOnClickListener(new EmotionImgClickListener(2));

        commentShow = (TextView) findViewById(R.id.commentContent);
        commentAvatar = (ImageView) findViewById(R.id.commentAvatar);
        sofaContent = (TextView) findViewById(R.id.sofaContent);
        sofaContent.setTextColor(AppTheme.appColor);
        sofaAvatar = (CircleImageView) findViewById(R.id.sofaAvatar);

        pagerText = (TextView) findViewById(R.id.pagerText);

        openOriginal = (TextView) findViewById(R.id.viewOriginal);
        // Switches the web view to the source page. The article extras are hidden, the
        // imagelistener bridge is removed so the outside page cannot call it, and about:blank is
        // loaded first. onPageFinished later reads the hidden openOriginal to turn JavaScript off
        // and to keep the comment list hidden during the blank step.
        openOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!originalURL.equals("")) {
                    recommendLayout.setVisibility(View.GONE);
                    commentListLayout.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    scrollView.scrollTo(0, 0);
                    contentWebView.removeJavascriptInterface("imagelistener");
                    contentWebView.loadUrl("about:blank");
                    Log.e(TAG, "load url: " + contentWebView.getUrl());
                    contentWebView.loadUrl(originalURL);
                    openOriginal.setVisibility(View.GONE);
                }
            }
        });

        list_img1 = (ImageView) findViewById(R.id.list_img1);
        list_img2 = (ImageView) findViewById(R.id.list_img2);
        list_img1.setImageResource(AppTheme.listImg);
        list_img2.setImageResource(AppTheme.listImg);

        imagePager = (ViewPager) findViewById(R.id.imagePager);
        imagePager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePager.setVisibility(View.GONE);
            }
        });

        titleRL = (RelativeLayout) findViewById(R.id.titleRL);
        sourceRL = (RelativeLayout) findViewById(R.id.sourceRL);

        // Loads the user's own avatar asynchronously and rounds it. UserAvatar stays null until
        // then, and it is the icon for this user's danmaku.
        imageLoader.loadImage(UserUtil.getAvatar(getApplicationContext()), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                UserAvatar = getRoundedCornerBitmap(loadedImage, 200.0f);
            }
        });

        activityTitle = (RelativeLayout) findViewById(R.id.activityTitle);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // When the finger lifts, asks for the next comment page if the bottom has been reached,
        // then watches the scroll until it stops. Once it stops past a threshold with comments
        // loaded, the danmaku loop starts once.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            private int lastY = 0;
            // Message code for the inner handler's polling messages.
            private int touchEventId = -9983761;
            private int viewHH = 0;
            // 滚动停止后判断是否开始弹幕
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    ScrollView scroller = (ScrollView) msg.obj;
                    if (msg.what == touchEventId) {
                        if (lastY == scroller.getScrollY()) {
                            View view = scroller.getChildAt(0);
                            Log.e("停止", "滚动" + scroller.getScrollY() + "____"
                                    + view.getMeasuredHeight() + "___" + viewHH);
                            // The threshold is more than 60% of the scrollable range or more than
                            // 70% of the viewport. With content 3000 px and a viewport of 1000 px
                            // the limits are 1200 and 700, so any stop beyond 700 px of scroll
                            // starts the danmaku.
                            if ((scroller.getScrollY() > (view.getMeasuredHeight() - viewHH) * 0.6
                                    || scroller.getScrollY() > viewHH * 0.7)
                                    && !danmuIsRun) {
                                System.out.println("开始弹幕");
                                if (getComdataSize() != 0) {
                                    System.out.println("弹幕不为空");
                                    timer = new Timer();
                                    taskAsy1 = new AsyncAddTask();
                                    timer.schedule(taskAsy1, 0);
                                    danmuIsRun = true;
                                }
                            }
                        } else {
                            // Still moving, so check again 1 ms later with the new position. Two
                            // equal readings in a row count as stopped.
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 1);
                            lastY = scroller.getScrollY();
                        }
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View view = ((ScrollView) v).getChildAt(0);
                    viewHH = v.getHeight();
                    // 滑到底部时加载下一页评论
                    if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()
                            && !commentlistIsEnd) {
                        index_page++;
                        myHandler.sendEmptyMessage(REQUESTCOMMENTLIST);
                    }
                    // The first check waits 5 ms, which gives a fling time to change scrollY
                    // before it is compared with lastY.
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
                }
                return false;
            }
        });

        mDanmakuView = (IDanmakuView) findViewById(R.id.sv_danmaku);
        // Global danmaku look: no merging of repeated items, at most 40 on screen, faster
        // scrolling, and BackgroundCacheStuffer for the rounded bubbles.
        DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 1.0f).setDuplicateMergingEnabled(false)
                .setMaximumVisibleSizeInScreen(40).setCacheStuffer(new BackgroundCacheStuffer())
                .setScrollSpeedFactor(1.6f);
        if (mDanmakuView != null) {
            // The parser comes from the bundled raw resource, and the view starts itself once
            // prepared. Comments are added later as live danmaku on top. The span builders also
            // read screen density from mParser, so it must be set before any danmaku is added.
            mParser = createParser(getResources().openRawResource(R.raw.pp));
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void prepared() {
                    mDanmakuView.start();
                }
            });
            mDanmakuView.prepare(mParser);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }

        commentIsAll = 0;
        contentWebView = (WebView) findViewById(R.id.webview);
        contentWebView.setVisibility(View.INVISIBLE);
        detector = new GestureDetector(this);
        danmuIsClick = false;

        shareImg = (ImageView) findViewById(R.id.shareImg);
        shareImg.setClickable(false);
        // The share thumbnail is the first article image, which LOAD_IMAGE puts in big before
        // making this button clickable. AndroidShareUtil is built on the first tap only, so the
        // title, description and link are taken at that moment.
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                as.show();
                if (big.getDrawable() != null) {
                    thumpBitmap = ((BitmapDrawable) big.getDrawable()).getBitmap();
                }
                if (thumpBitmap != null) {
                    thumpBitmap = CommonUtil.compressImageByMatrix(thumpBitmap);
                }
                if (androidShare == null) {
                    androidShare = new AndroidShareUtil(NewsDetailActivity.this,
                            title.getText().toString(), desc,
                            "http://m.newsportal.example/main/getnews/"
                                    + UserUtil.getId(getApplicationContext()) + "/"
                                    + newsId + "/" + createdAtParam,
                            shareImgURL, thumpBitmap);
                }
            }
        });

        danmuBtn = (ImageView) findViewById(R.id.danmuBtn);
        danmuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        String[] writeComData = new String[0];
        Comdata = new ArrayList<String>();
        NewDanmudata = new ArrayList<HashMap<String, String>>();
        Comdata = Arrays.asList(writeComData);
        hl = new ArrayList<HeiAndLow>();
        tvs = new ArrayList<TextView>();
        anis = new ArrayList<Animation>();
        views = new ArrayList<View>();

        containerVG = (RelativeLayout) findViewById(R.id.container);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        comUtil = new CommonUtil(getApplicationContext());
        netUtil = new NetUtil(getApplicationContext());
        data = new ArrayList<String>();
        commentList = new ArrayList<HashMap<String, String>>();
        commentListAll = new ArrayList<HashMap<String, Object>>();

        title = (TextView) findViewById(R.id.title);
        source = (TextView) findViewById(R.id.source);
        createdAt = (TextView) findViewById(R.id.createdAt);
        browse = (TextView) findViewById(R.id.browse);
        recommendLayout = (LinearLayout) findViewById(R.id.recommendLayout);
        sofaLayout = (RelativeLayout) findViewById(R.id.sofaLayout);

        tutorialLayout2 = (LinearLayout) findViewById(R.id.tutorialLayout2);
        tutorialLayout3 = (LinearLayout) findViewById(R.id.tutorialLayout3);
        tutorialLayout4 = (LinearLayout) findViewById(R.id.tutorialLayout4);
        tutorial = (RelativeLayout) findViewById(R.id.tutorial);
        // Each tap advances the overlay from step 2 to 3, then to 4, then hides it. The final tap
        // stores tutorial2 = gone, which onPageFinished checks, so the tutorial is shown only
        // until it has been finished once.
        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tutorialLayout2.getVisibility() == View.VISIBLE) {
                    tutorialLayout2.setVisibility(View.GONE);
                    tutorialLayout3.setVisibility(View.VISIBLE);
                } else if (tutorialLayout3.getVisibility() == View.VISIBLE) {
                    tutorialLayout3.setVisibility(View.GONE);
                    tutorialLayout4.setVisibility(View.VISIBLE);
                } else if (tutorialLayout4.getVisibility() == View.VISIBLE) {
                    tutorialLayout4.setVisibility(View.GONE);
                    tutorial.setVisibility(View.GONE);
                    SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("tutorial2", "gone");
                    editor.commit();
                }
            }
        });

        // Picks a random emotion from 0 to 6 and asks for its brief comments 500 ms later. A new
        // tap cancels the pending request, so a quick double tap sends only one. The BriefComment
        // reply opens the input panel through GET_BRIEF_COMMENT, and sofaIsclick selects the sofa
        // kpi codes in SEND_COMMENT.
        sofaLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (recommendNewsTimer != null) {
                    recommendNewsTimer.cancel();
                }
                if (recommendNewsTask != null) {
                    recommendNewsTask.cancel();
                }
                recommendNewsTimer = new Timer();
                emotionIndexRandom = new Random().nextInt(7);
                System.out.println(emotionIndexRandom + "____");
                whichEmotion = emotionIndexRandom;
                tv1.setImageDrawable(getResources().getDrawable(
                        emotionDrawables[whichEmotion]));

                sofaIsclick = true;
                emoIsClick = false;

                recommendNewsTask = new TimerTask() {

                    @Override
                    public void run() {
                        JSONObject pa;
                        try {
                            wsc = WebSocketUtil.getInstance();
                            pa = new JSONObject();
                            pa.put("event", "action");
                            JSONObject params = new JSONObject();
                            params.put("action", "BriefComment");
                            params.put("userid", UserUtil.getId(NewsDetailActivity.this));
                            params.put("emotion",
                                    emotionType[emotionIndexRandom]);
                            pa.put("params", params);

                            Log.e(TAG, pa.toString());
                            wsc.send(pa.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                };
                recommendNewsTimer.schedule(recommendNewsTask, 500);
            }
        });

        commentListLayout = (LinearLayout) findViewById(R.id.commentListLayout);
        contentBox = (LinearLayout) findViewById(R.id.contentBox);
        titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        commentScrollLayout = (LinearLayout) findViewById(R.id.commentScrollLayout);
        maskLayer = (LinearLayout) findViewById(R.id.maskLayer);
        // Tapping the dimmed area closes the input state and clears both kpi flags. If input had
        // switched the danmaku off, SWITCH_DANMU turns it back on.
        maskLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskLayer.setVisibility(View.GONE);
                hideKeyboard();
                commentEdit.clearFocus();
                touristTv.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                sofaIsclick = false;
                emoIsClick = false;
                emotionLL.setVisibility(View.GONE);
                iconListLayout.setVisibility(View.VISIBLE);
                if (danmuIsClick) {
                    myHandler.sendEmptyMessage(SWITCH_DANMU);
                }
            }
        });

        loadMore = (TextView) findViewById(R.id.loadMore);
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index_page++;
                myHandler.sendEmptyMessage(REQUESTCOMMENTLIST);
            }
        });

        commentEdit = (EditText) findViewById(R.id.commentEdit);
        commentEdit.setPadding(15, 0, 0, 0);
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    maskLayer.setVisibility(View.VISIBLE);
                }
            }
        });

        iconListLayout = (LinearLayout) findViewById(R.id.iconListLayout);
        iconListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        commentLayout = (RelativeLayout) findViewById(R.id.commentLayout);
        commentOpen = (LinearLayout) findViewById(R.id.commentOpen);
        commentOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Each emotion view keeps its index as its tag. emotionListener reads the tag to find the
        // count, type and label at the same index.
        for (int i = 0; i < emotionDrawables.length; i++) {
            emotionTextList.add((TextView) findViewById(emotionTextIds[i]));
            emotionList.add((ImageView) findViewById(emotionIds[i]));
            emotionList.get(i).setImageResource(emotionDrawables[i]);
            emotionList.get(i).setOnClickListener(new emotionListener());
            emotionList.get(i).setTag(Integer.valueOf(i));
        }

        loading = (LinearLayout) findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.listview);
        recommendListView = (ListView) findViewById(R.id.recommendList);
        commentListView = (ListView) findViewById(R.id.commentList);
        // A top-level row always sends subComment false. The handler then offers delete for the
        // user's own comment or reply mode for anyone else's.
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position,
                    long id) {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putBoolean("subComment", false);
                b.putString("commentid", commentList.get(position).get("commentid"));
                b.putString("tarname", commentList.get(position).get("username"));
                b.putString("check", commentList.get(position).get("check"));
                msg.setData(b);
                msg.what = ActionMsg.COMMENT_HANDLER_CODE;
                myHandler.sendMessage(msg);
            }
        });

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Danmuflag = true;
                stopBILIDanmu();
                finish();
            }
        });

        imgPagerLayout = (RelativeLayout) findViewById(R.id.imgPagerLayout);
        mainBox = (RelativeLayout) findViewById(R.id.mainBox);
        activityTitle = (RelativeLayout) findViewById(R.id.activityTitle);

        // Enables the send button only for non-blank text. commentBtn is bound a few lines below,
        // before any text can be typed.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (commentEdit.getText().toString().trim().equals("")) {
                    commentBtn.setEnabled(false);
                    commentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_box));
                } else {
                    commentBtn.setEnabled(true);
                    commentBtn.setBackgroundColor(Color.parseColor(Constants.getAppColor()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        commentBtn = (Button) findViewById(R.id.commentBtn);
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A send is refused within 3000 ms of the last one, so after a send at time t a
                // tap at t + 2.5 s only shows the toast. arg1 = 1 tags the message as coming from
                // this button, which picks the kpi codes in SEND_COMMENT.
                if (System.currentTimeMillis() - lastCommentTime < 3000) {
                    comUtil.showToastShort("您评论的太快了");
                } else if (commentEdit.getText().toString().trim().equals("")) {
                    commentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.wrong_box));
                } else {
                    Message msg = myHandler.obtainMessage();
                    msg.arg1 = 1;
                    msg.what = SEND_COMMENT;
                    msg.obj = commentEdit.getText().toString();
                    myHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Parses the GetNews reply and fills the header, favorite state, emotion counts, image list
     * and web content. Any missing required key throws, and the method returns false before
     * recommendations or comments are requested. On success both requests follow.
     */
    public boolean initData() {
        try {
            JSONArray mediaArr;
            JSONObject obj;
            JSONObject newsObject = new JSONObject(result).getJSONObject("content");
            JSONObject newsJSON = newsObject.getJSONObject("news");

            title.setText(newsJSON.getString("title").trim());
            // favo_status 1 marks the news as favorited. The share panel's favorite item then
            // shows its on icon, which the toggle in ShareItemClickListener compares against.
            if (newsJSON.has("favo_status")) {
                isFavorite = newsJSON.getInt("favo_status") == 1 ? true : false;
            }
            if (isFavorite) {
                mListData.get(5).logo = R.drawable.logo_favorite_on;
            }

            // An empty source falls back to the location's addr, or to empty text when that is
            // absent.
            if (newsJSON.getString("source").equals("")) {
                source.setText(newsJSON.getJSONObject("location").optString(
                        "addr"));
            } else {
                source.setText(newsJSON.getString("source"));
            }
            createdAt.setText(CommonUtil.toStandardDate(newsJSON
                    .getString("createdAt")));
            browse.setText(newsJSON.getString("browse"));
            emotion_type = newsJSON.getString("topemotion");
            originalURL = newsJSON.optString("url");
            if (originalURL.equals(""))
                openOriginal.setVisibility(View.GONE);
            JSONObject emotion = newsJSON.getJSONObject("emotion");

            // emotion_number is the count for the top emotion and stays 0 when topemotion is
            // empty. Both values go into the Recommend request.
            if (!emotion_type.equals("")) {
                emotion_number = emotion.getInt(emotion_type);
            }

            for (int i = 0; i < emotionDrawables.length; i++) {
                emotion_num[i] = emotion.optInt(emotionType[i]);
                emotionTextList.get(i).setText(emotion_num[i] + "");
            }
            String newsMediaURL = newsJSON.getString("media");
            // media arrives as a JSON array encoded in a string, so it is parsed a second time.
            // The first URL becomes the share image.
            mediaArr = new JSONArray(newsMediaURL);

            for (int i = 0; i < mediaArr.length(); i++) {
                obj = mediaArr.getJSONObject(i);
                data.add(obj.getString("URL"));
            }

            if (data.size() != 0)
                shareImgURL = data.get(0);

            if (newsJSON.has("content")) {

                loading.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                contentWebView.getSettings().setJavaScriptEnabled(true);
                contentWebView.getSettings().setLoadWithOverviewMode(true);
                contentWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");

                // Before KitKat, images wait until onPageFinished turns automatic loading on.
                // Blocking network images also holds back remote images until onPageFinished, so
                // the text renders first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    contentWebView.getSettings().setLoadsImagesAutomatically(true);
                } else {
                    contentWebView.getSettings().setLoadsImagesAutomatically(false);
                }
                contentWebView.setWebViewClient(new MyWebViewClient());
                contentWebView.getSettings().setBlockNetworkImage(true);

                cssStr = "<style type='text/css'>"+
                "*{color:#333;line-height:1.8;font-size:17px;}" +
                "table{max-weight:100%;}"+
                " ol{margin:0 auto;padding:0;word-wrap:break-word; word-break:normal;max-width:100% !important;}"+
                " li{max-width:100% !important;}"+
                " img, object,section { max-width:100% !important;margin:0 auto;display:block;}"+
                " a{color:#555; text-decoration:none;}" +
                " div{ word-wrap:break-word; word-break:normal;max-width:100% !important;}"+
                " p{ word-wrap:break-word; word-break:normal;margin:0 !important;text-indent:2em;padding-bottom:0.5em; }"+
                " p span{font-size:16px !important;}"+
                " span img{max-width:100% !important,display:block;}"+
                " iframe{max-width:100% !important;}"+
                " br{display:inline; line-height:5px;}"+
                " p.pbr{height:1px !important;line-height:1px;margin:0;padding:0;}"+
                "</style>";
                html = newsJSON.getString("content");
                // Cleans the article HTML. Each self-closing br tag, with any whitespace before
                // it, becomes an empty p.pbr paragraph. Runs of two or more whitespace characters
                // are then deleted, and height attributes are dropped so the CSS max-width can
                // scale images. For example, a  <br/>b becomes a<p class="pbr" ></p>b.
                html =html.replaceAll("[\\s]*<br[^/]*/>", "<p class=\"pbr\" ></p>");
                html =html.replaceAll("[\\s]{2,}", "");
                html = html.replaceAll("height=\"[^\"]*\"", "");

                // Share description: the text without images, cut to 30 characters plus an
                // ellipsis. A text of 45 characters gives its first 30 followed by three dots.
                desc = Html.fromHtml(html.replaceAll("<img[^>]*[/]?>", "")).toString();
                if (desc.length() > 30) {
                    desc = desc.substring(0, 30) + "...";
                }

                // The bridge name must match window.imagelistener in the script injected by
                // addImageClickListner. The base URL is null, so the web view reports about:blank
                // as the article's URL, which onPageFinished relies on.
                contentWebView.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
                contentWebView.loadDataWithBaseURL(null, cssStr+html, "text/html", "utf-8", null);
                width = getScreenWidth(getApplicationContext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Posted with no delay, so the Recommend request is sent after the current message
        // finishes, using the wsc set by registerAction.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // 请求推荐新闻
                    JSONObject param = new JSONObject();
                    param.put("action", "Recommend");
                    param.put("userid", UserUtil.getId(getApplicationContext()));
                    param.put("emotion", emotion_type);
                    param.put("number", emotion_number);
                    Log.e(TAG, CommonUtil.toAction(param).toString());
                    wsc.send(CommonUtil.toAction(param).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
        // Requests the first comment page, with index_page 0 and requestTimeStamp 0.
        myHandler.sendEmptyMessage(REQUESTCOMMENTLIST);

        return true;

    }

    /**
     * 加载全部评论列表
     * @return
     */
    public boolean initCommentAll() {
        try {
            JSONObject commentListJSON = new JSONObject(commentlistMsg)
                    .getJSONObject("content");
            JSONArray commentArr = commentListJSON.getJSONArray("comment");

            Log.e("commentall" + commentArr.length(), commentlistMsg);
            JSONObject obj;

            for (int i = 0; i < commentArr.length(); i++) {
                obj = commentArr.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                // Top-level comments whose status check is -1 are left out, and comments without a
                // status get check 1024. Sub-comments are always stored with check -1, so the sofa
                // loop below skips them while the danmaku still shows them. A sub-comment without
                // a status throws, and the method returns false with the list partly filled.
                if (obj.has("status")) {
                    if (!obj.getJSONObject("status").getString("check").equals("-1")) {
                        map.put("icon", obj.getString("authoravatar"));
                        map.put("comment", obj.getString("content"));
                        map.put("username", obj.getString("authorname"));
                        map.put("check", obj.getJSONObject("status").getString("check"));
                        map.put("userid", obj.getString("authorid"));
                        commentListAll.add(map);
                        commentStr.append("i:"+obj.getString("content")+"    ");

                    }
                } else {
                    map.put("icon", obj.getString("authoravatar"));
                    map.put("comment", obj.getString("content"));
                    map.put("username", obj.getString("authorname"));
                    map.put("check", "1024");
                    map.put("userid", obj.getString("authorid"));
                    commentListAll.add(map);
                    commentStr.append("i:"+obj.getString("content")+"    ");
                }

                if (obj.has("sub_comments")) {
                    for (int j = 0; j < obj.getJSONArray("sub_comments").length(); j++) {
                        JSONObject it = obj.getJSONArray("sub_comments").getJSONObject(j);

                        if (!it.getJSONObject("status").getString("check")
                                .equals("-1")) {
                            HashMap<String, Object> map1 = new HashMap<String, Object>();
                            map1.put("icon", it.getString("authoravatar"));
                            map1.put("comment", it.getString("content"));
                            map1.put("username", it.getString("authorname"));
                            map1.put("userid", it.getString("authorid"));
                            map1.put("check", "-1");
                            commentListAll.add(map1);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // 首评论更新
        if (commentListAll.size() > 0) {
            // The sofa line shows the first entry not marked -1, which is the first top-level
            // comment. The dark-grey span covers the username plus the full-width colon, so a
            // three-character name gets a span from 0 to an exclusive end of 4.
            for (int j = 0; j < commentListAll.size(); j++) {
                if (commentListAll.get(j).get("check").equals("-1")) {
                    continue;
                } else {

                    SpannableStringBuilder style = new SpannableStringBuilder(
                            StringUtils.getEmotionContent(getApplicationContext(), sofaContent,
                                    commentListAll.get(j).get("username") + "：" + commentListAll.get(j).get("comment")));
                    style.setSpan(new ForegroundColorSpan(Color.DKGRAY),
                            0, (((String) commentListAll.get(j).get("username"))
                            .length() + 1),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sofaContent.setText(style);
                    sofaContent.setGravity(Gravity.LEFT);
                    imageLoader.displayImage((String) commentListAll.get(j).get("icon"),
                            sofaAvatar, options, animateFirstListener);
                    // The same three values are saved for onDestroy, which copies them into the
                    // list item when returning to a viewpager page.
                    sofaAvaStr = commentListAll.get(j).get("icon").toString();
                    sofaConStr = commentListAll.get(j).get("comment").toString();
                    sofaNameStr =  commentListAll.get(j).get("username").toString();
                    sofaAvatar.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            sofaContent.setText("此处是沙发，快来评论吧");
            sofaContent.setGravity(Gravity.CENTER);
        }
        commentListLayout.setVisibility(View.VISIBLE);

        // The scrolling strip is built only when there is at least one comment.
        if (commentListAll.size() != 0) {
            commment_scroll_layout.setVisibility(View.VISIBLE);
            initCommentForScroll();
        }

        return true;
    }

    /**
     * 加载分页评论数据
     * @return
     */
    public boolean initComment() {
        Log.e("comment", commentlistMsg);
        // 获取评论
        try {
            JSONObject commentListJSON = new JSONObject(commentlistMsg)
                    .getJSONObject("content");
            JSONArray commentArr = commentListJSON.getJSONArray("comment");
            // The server time of this page is saved and sent with the next page request.
            requestTimeStamp = commentListJSON.getString("time");
            System.out.println(requestTimeStamp + "______________");

            // A short page ends paging. Seven comments against SKIP 10 disable Load more and stop
            // the scroll listener from asking for pages. A full page of 10 keeps both active.
            if (commentArr.length() < SKIP) {
                commentlistIsEnd = true;
                loadMore.setText("没有更多评论了");
                loadMore.setClickable(false);
            } else {
                commentlistIsEnd = false;
                loadMore.setText("加载更多评论");
                loadMore.setClickable(true);
            }

            JSONObject obj;

            for (int i = 0; i < commentArr.length(); i++) {
                obj = commentArr.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("icon", obj.getString("authoravatar"));
                map.put("comment", obj.getString("content"));
                map.put("username", obj.getString("authorname"));
                map.put("createdAt", CommonUtil.toDateString(obj.getString("createdAt")));
                map.put("like", String.valueOf(obj.getInt("like")));
                map.put("commentid", obj.getString("id"));
                map.put("newsid", obj.getString("newsid"));
                map.put("userid", obj.getString("authorid"));
                // Sub-comments are passed to the adapter as their raw JSON text, or as an empty
                // string when absent.
                map.put("commentList", obj.optString("sub_comments"));
                map.put("content_type", obj.optString("content_type"));
                map.put("content_size", obj.optString("content_size"));
                if (obj.has("status")) {
                    map.put("check", obj.getJSONObject("status").getString("check"));
                } else {
                    map.put("check", "1024");
                }
                commentList.add(map);
            }
            commentItemAdapter.notifyDataSetChanged();
            loadMore.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // 加载全部评论
        if (commentIsAll == 0) {
            // The full list is fetched only once, after the first page. Both replies carry the
            // same action name, so setting commentIsAll to 1 is what sends the next GetCommentList
            // reply to initCommentAll.
            myHandler.sendEmptyMessage(REQUESTCOMMENTLISTALL);
            commentIsAll = 1;
        }
        return true;
    }

    public static boolean setflag(int f) {
        flag = f;
        return true;
    }

    /**
     * Runs on the main thread and is the single place where socket replies are parsed and views
     * are changed. Other threads and listeners only post codes to it.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 获取新闻内容
            case GETNEWS:
                try {
                    if (new JSONObject(result).get("code").toString()
                            .equals("200")) {
                        initData();
                    } else {
                        comUtil.showToastShort("获取新闻失败");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            // 处理评论列表返回
            case GETCOMMENTLIST:
                try {
                    JSONObject obj = new JSONObject(commentlistMsg);
                    if (obj.get("code").toString().equals("200")) {
                        // setRec_Time closes the KPI timing that setSend_Time opened in the
                        // request cases below.
                        comUtil.setRec_Time(Constants.getcommentlist_kpi);
                        if (commentIsAll == 1) {
                            initCommentAll();
                            commentIsAll = 2;
                        } else
                            initComment();
                    } else {
                        comUtil.showToastShort("get commentlist fail");
                    }
                } catch (Exception e) {
                    comUtil.showToastShort("unkown error");
                    e.printStackTrace();
                }
                break;
            // 请求新闻内容
            case CONNECTED:
                try {
                    JSONObject pa = new JSONObject();
                    pa.put("event", "action");
                    JSONObject params = new JSONObject();
                    params.put("action", "GetNews");
                    params.put("newsid", newsId);
                    params.put("userid", UserUtil.getId(getApplicationContext()));
                    params.put("type", "1");
                    params.put("createdAt", createdAtParam);
                    // The kpi value records where the news was opened from: news sends 0, msg
                    // sends 1 and viewpager sends 2, and other sources send none.
                    if (fromActivity.equals("news")) {
                        params.put("kpi", "0");
                    } else if (fromActivity.equals("msg")) {
                        params.put("kpi", "1");
                    } else if (fromActivity.equals("viewpager")) {
                        params.put("kpi", "2");
                    }
                    // client_action_code is an MD5 of the user id followed by the current
                    // milliseconds. The same code is logged in KPIUtil.actionList with GetNews so
                    // the reply timing can be matched.
                    String md5Str = CommonUtil.md5(String.valueOf(UserUtil
                            .getId(getApplicationContext()))
                            + System.currentTimeMillis());
                    params.put("client_action_code", md5Str);
                    pa.put("params", params);
                    KPIUtil.actionList.add(new KPIAction(md5Str, "GetNews"));
                    kpiUtil.setSendtime("GetNews", System.currentTimeMillis());
                    Log.e("get news", pa.toString());
                    wsc.send(pa.toString());
                    System.out.println("________" + pa.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 发表评论返回
            case COMMENT:
                try {
                    JSONObject obj = new JSONObject(addcommentMsg);
                    if (obj.get("code").toString().equals("200")) {
                        // After a successful comment the paged list restarts: it is cleared, and
                        // page 0 with time 0 is requested. commentlistIsEnd blocks
                        // scroll-triggered loads until that reply sets it again. The danmaku is
                        // turned back on if input had turned it off, and the rotating comment line
                        // starts if it is not running yet.
                        commentlistIsEnd = true;
                        comUtil.showToastShort("评论成功");
                        commentList.clear();
                        index_page = 0;
                        requestTimeStamp = "0";
                        myHandler.sendEmptyMessage(REQUESTCOMMENTLIST);
                        if (danmuIsClick) {
                            myHandler.sendEmptyMessage(SWITCH_DANMU);
                        }
                        sofaIsclick = false;
                        emoIsClick = false;
                        commment_scroll_layout.setVisibility(View.VISIBLE);
                        if (animTimer == null) {
                            startAnimTimer();
                        }
                    } else {
                        comUtil.showToastShort("评论失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 请求部分评论列表
            case REQUESTCOMMENTLIST:
                try {
                    Log.e("commentList", "request commentList");
                    JSONObject param = new JSONObject();
                    param.put("action","GetCommentList");
                    param.put("newsid", newsId);
                    param.put("userid", UserUtil.getId(getApplicationContext()));
                    param.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                    // skip is index_page * SKIP. Both skip and limit are sent as strings.
                    param.put("skip", String.valueOf(index_page
                                    * SKIP));
                    param.put("limit", String.valueOf(SKIP));
                    param.put("createdAt", createdAtParam);
                    param.put("time", requestTimeStamp);
                    String md5Str = CommonUtil.md5(String.valueOf(UserUtil
                            .getId(getApplicationContext()))
                            + System.currentTimeMillis());

                    param.put("client_action_code",md5Str);

                    Log.e("request commentList:", CommonUtil.toAction(param)
                            .toString());

                    comUtil.setSend_Time(Constants.getcommentlist_kpi, "GetCommentList,", md5Str);

                    Log.e(TAG + "---------REQUESTCOMMENTLIST", CommonUtil.toAction(param).toString());
                    wsc.send(CommonUtil.toAction(param).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 请求全部评论列表
            case REQUESTCOMMENTLISTALL:
                try {
                    Log.e("commentList", "request commentListall");
                    JSONObject param = new JSONObject();
                    param.put("action", "GetCommentList");
                    param.put("newsid", newsId);
                    param.put("userid", UserUtil.getId(getApplicationContext()));
                    param.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                    param.put("skip", "0");
                    // The full list is a single request for at most 1000 comments from offset 0,
                    // using the current time instead of requestTimeStamp.
                    param.put("limit", "1000");
                    param.put("createdAt", createdAtParam);
                    param.put("time", System.currentTimeMillis());

                    String md5Str = CommonUtil.md5(String.valueOf(UserUtil
                            .getId(getApplicationContext()))
                            + System.currentTimeMillis());
                    param.put("client_action_code", md5Str);

                    comUtil.setSend_Time(Constants.getcommentlist_kpi, "GetCommentList,", md5Str);

                    Log.e(TAG + "---------REQUESTCOMMENTLISTALL", CommonUtil.toAction(param).toString());
                    wsc.send(CommonUtil.toAction(param).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GET_RECOMMEND_NEWS:
                try {
                    // Recommendations are appended to newsData, and the section is shown only when
                    // the reply holds at least one.
                    if (new JSONObject(newsResult).getJSONObject("content").has("news")) {
                        JSONArray arr = new JSONObject(newsResult)
                                .getJSONObject("content").getJSONArray("news");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("newsId", obj.getString("newsid"));
                            map.put("title", obj.getString("title"));
                            map.put("img", obj.getString("media"));
                            map.put("emo_num", obj.getString("emo_num"));
                            map.put("createdAt", obj.getString("createdAt"));
                            newsData.add(map);
                        }
                        RecommendItemAdapter adapter = new RecommendItemAdapter(
                                NewsDetailActivity.this, newsData, whichEmotion);
                        recommendListView.setAdapter(adapter);
                        recommendListView
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                                        // The next detail screen is opened with activity msg, so
                                        // its onDestroy does not report emotions back to any list.
                                        Intent intent = new Intent(
                                                NewsDetailActivity.this,
                                                NewsDetailActivity.class);

                                        intent.putExtra("newsId",
                                                newsData.get(position).get("newsId"));
                                        intent.putExtra("createdAt", newsData.get(
                                                        position)
                                                        .get("createdAt"));
                                        intent.putExtra("activity",
                                                "msg");
                                        // 从推荐新闻打开时关闭弹幕
                                        if (!danmuIsClick) {
                                            myHandler.sendEmptyMessage(SWITCH_DANMU);
                                            mListData.get(6).logo = R.drawable.logo_danmu_close;
                                        }
                                        startActivity(intent);
                                    }
                                });
                        if (arr.length() > 0)
                            recommendLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case DIALOG_CANCEL:
                maskLayer.setVisibility(View.GONE);
                break;
            // 沙发评论
            case GET_SOFA_COMMENT:
                try {
                    Log.e("sofa-------------", sofaResult);
                    JSONObject sofaJSON = new JSONObject(sofaResult).getJSONObject("content");
                    // An empty username means there is no sofa comment yet, so the prompt text is
                    // shown. In both cases the avatar, content and username are saved for
                    // onDestroy.
                    if (!sofaJSON.getString("username").equals("")) {
                        SpannableStringBuilder style = new SpannableStringBuilder(
                                StringUtils.getEmotionContent(getApplicationContext(), sofaContent,
                                        sofaJSON.getString("username") + ":" + sofaJSON.getString("content") + " "));
                        style.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0,
                                sofaJSON.getString("username").length() + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sofaContent.setText(style);
                        sofaAvatar.setVisibility(View.VISIBLE);
                        sofaContent.setGravity(Gravity.LEFT);
                        imageLoader.displayImage(sofaJSON.getString("useravatar"), sofaAvatar,
                                options, animateFirstListener);
                    } else {
                        sofaContent.setText("此处是沙发，快来评论吧");
                        sofaContent.setGravity(Gravity.CENTER);
                        sofaAvatar.setVisibility(View.GONE);
                    }
                    sofaAvaStr = sofaJSON.getString("useravatar");
                    sofaConStr = sofaJSON.getString("content");
                    sofaNameStr = sofaJSON.getString("username");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GET_BRIEF_COMMENT: {
                maskLayer.setVisibility(View.VISIBLE);

                if (!danmuIsClick) {
                    myHandler.sendEmptyMessage(SWITCH_DANMU);
                }

                emoRL1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                Log.e("clickcount", clickcount + "_______");

                // Fragments are created once, in the order brief comments, emotion page 1, emotion
                // page 2. The indexes 0 to 2 in the page listener and in EmotionImgClickListener
                // depend on this order. Later replies only refresh existing fragments, and only
                // once their views exist (simpleAdapter or vpAdapter set).
                if (briefCommentFragment == null) {
                    briefCommentFragment = new BriefCommentFragment(brief_comment, wsc, myHandler);
                    mFragmentList.add(briefCommentFragment);
                }
                if (briefCommentFragment.simpleAdapter != null) {
                    briefCommentFragment.getData(brief_comment);
                }
                if (emofragment1 == null) {
                    emofragment1 = new EmotionFragment(0, mFragmentList,
                            whichEmotion + 1, myHandler);
                    mFragmentList.add(emofragment1);
                }
                if (emofragment1.vpAdapter != null) {
                    emofragment1.initEmotion(whichEmotion + 1, mFragmentList);
                    ((EmotionFragment) mFragmentList.get(1)).emotionvp
                            .setCurrentItem(0);
                }
                if (emofragment2 == null) {
                    emofragment2 = new EmotionFragment(1, mFragmentList,
                            0, myHandler);
                    mFragmentList.add(emofragment2);
                }
                if (emofragment2.vpAdapter != null) {
                    emofragment2.initEmotion(0, mFragmentList);
                    ((EmotionFragment) mFragmentList.get(2)).emotionvp
                            .setCurrentItem(0);
                }
                fm.notifyDataSetChanged();
                emoviewpager.setCurrentItem(0);
                // All pages are kept alive, so the pager never recreates the three fragments.
                emoviewpager.setOffscreenPageLimit(mFragmentList.size());
                iconListLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                touristTv.setVisibility(View.VISIBLE);
                // While the emotion panel is open the window pans and commentLayout sits above the
                // panel. The keyboard path below switches to resize and pins commentLayout to the
                // bottom.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ABOVE, R.id.ll_emotion_dashboard);
                commentLayout.setLayoutParams(p);
                commentEdit.requestFocus();

                emotionLL.setVisibility(View.VISIBLE);

                keyEmo.setVisibility(View.VISIBLE);

                keyEmo.setImageDrawable(getResources().getDrawable(R.drawable.key));

                // 在表情面板和键盘之间切换
                commentEdit.setOnClickListener(new View.OnClickListener() {

                                                   @Override
                                                   public void onClick(View v) {

                                                       // Tapping the text field toggles between the emotion
                                                       // panel and the keyboard, with the same layout
                                                       // switch as keyEmo below.
                                                       emotionLL.setVisibility(emotionLL
                                                               .getVisibility() == View.VISIBLE ? View.GONE
                                                               : View.VISIBLE);
                                                       if (emotionLL.getVisibility() == View.VISIBLE) {
                                                           hideKeyboard();
                                                           keyEmo.setImageDrawable(getResources()
                                                                   .getDrawable(R.drawable.key));

                                                           getWindow()
                                                                   .setSoftInputMode(
                                                                           WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                                                           RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                                                                   RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                           p.addRule(
                                                                   RelativeLayout.ABOVE,
                                                                   R.id.ll_emotion_dashboard);
                                                           commentLayout
                                                                   .setLayoutParams(p);
                                                       } else {
                                                           keyEmo.setImageDrawable(getResources()
                                                                   .getDrawable(R.drawable.emo));
                                                           ((EditText) v).requestFocus();

                                                           getWindow()
                                                                   .setSoftInputMode(
                                                                           WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                                           RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                                                                   RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                           p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                                           p.bottomMargin = 0;
                                                           commentLayout
                                                                   .setLayoutParams(p);
                                                       }
                                                   }
                                               });
                // keyEmo performs the same toggle, but it shows the keyboard through
                // toggleSoftInput rather than by focusing the field.
                keyEmo.setOnClickListener(new View.OnClickListener() {

                                              @Override
                                              public void onClick(View v) {
                                                  emotionLL
                                                          .setVisibility(emotionLL.getVisibility() == View.VISIBLE ? View.GONE
                                                                  : View.VISIBLE);
                                                  if (emotionLL.getVisibility() == View.VISIBLE) {
                                                      hideKeyboard();
                                                      keyEmo.setImageDrawable(getResources()
                                                              .getDrawable(R.drawable.key));

                                                      getWindow()
                                                              .setSoftInputMode(
                                                                      WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                                                      RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                                                              RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                      p.addRule(RelativeLayout.ABOVE,
                                                              R.id.ll_emotion_dashboard);
                                                      commentLayout
                                                              .setLayoutParams(p);
                                                  } else {
                                                      keyEmo.setImageDrawable(getResources()
                                                              .getDrawable(R.drawable.emo));

                                                      manager.toggleSoftInput(0,
                                                              InputMethodManager.HIDE_NOT_ALWAYS);

                                                      getWindow()
                                                              .setSoftInputMode(
                                                                      WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                                      RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                                                              RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                      p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                                      p.bottomMargin = 0;
                                                      commentLayout
                                                              .setLayoutParams(p);
                                                  }
                                              }
                                          });
                break;
            }
            // 加载新闻中的图片
            case LOAD_IMAGE:
                // Builds one zoomable image view per URL collected by the page script. The first
                // image is loaded into big for sharing, and only then is the share button made
                // clickable.
                for (int i = 0; i < imageURLs.size(); i++) {
                    final MatrixImageView image = new MatrixImageView(
                            NewsDetailActivity.this);
                    image.setOnSingleTapListener(new MatrixImageView.OnSingleTapListener() {
                        @Override
                        public void onSingleTap() {
                            imgPagerLayout.setVisibility(View.GONE);
                        }
                    });

                    imageLoader.displayImage(imageURLs.get(i), image, options,
                            animateFirstListener);
                    imageList.add(image);
                }
                if (imageURLs.size() != 0)
                    imageLoader.displayImage(imageURLs.get(0), big, options,
                            animateFirstListener);
                shareImg.setClickable(true);
                break;
            // 图片查看器
            case OPEN_IMG_VIEWPAGER:
                // The adapter is made once over imageList. page_index comes from the openImage
                // call of the tapped image, and the viewer opens after 200 ms.
                if (imgAdapter == null) {
                    imgAdapter = new ViewPagerAdapter(imageList);
                    imagePager.setAdapter(imgAdapter);
                    imagePager.setOnPageChangeListener(new MyOnPageChangeListener());
                }
                if (imgAdapter != null) {
                    pagerText.setText((page_index + 1) + "/" + imageList.size());
                    imagePager.setCurrentItem(page_index);

                    // 延时200ms打开图片查看器
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgPagerLayout.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
                break;
            // A successful delete reloads the paged list from page 0.
            case DEL_COMMENT:
                try {
                    System.out.println(result);
                    JSONObject obj = new JSONObject(result);
                    if (obj.get("code").toString()
                            .equals("200")) {
                        comUtil.showToastShort("删除成功");
                        commentList.clear();
                        index_page = 0;
                        myHandler.sendEmptyMessage(REQUESTCOMMENTLIST);
                    } else {
                        comUtil.showToastShort("删除失败");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            case ADD_FAVORITES_NEWS:
                try {
                    JSONObject param = new JSONObject();
                    param.put("action", "AddFavoritesNews");
                    param.put("userid", UserUtil.getId(getApplicationContext()));
                    param.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                    param.put("newsid", newsId);
                    param.put("news_createdAt", createdAtParam);
                    Log.e("ADD_FAVORITES_NEWS:", "" + CommonUtil.toAction(param));
                    wsc.send(CommonUtil.toAction(param).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    comUtil.showToast("收藏异常");
                }
                break;
            case ADD_RESULT:
                try {
                    JSONObject obj = new JSONObject(addResult);
                    // 409 is treated as already favorited, and every code other than 200 and 409
                    // is a failure.
                    if (obj.get("code").toString().equals("200")) {
                        comUtil.showToastShort("收藏成功");
                    } else if (obj.get("code").toString().equals("409")) {
                        comUtil.showToastShort("已收藏过了");
                    } else {
                        comUtil.showToastShort("收藏失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    comUtil.showToastShort("收藏异常");
                }
                break;
            case DEL_FAVORITES:
                try {
                    JSONObject param = new JSONObject();

                    param.put("action", "DelFavoritesNews");
                    param.put("userid", UserUtil.getId(getApplicationContext()));
                    param.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                    param.put("newsid", newsId);

                    wsc.send(CommonUtil.toAction(param).toString());
                    comUtil.showToastShort("取消收藏");
                } catch (Exception e) {
                    e.printStackTrace();
                    comUtil.showToastShort("取消收藏异常");
                }
                break;
            // 开关弹幕
            case SWITCH_DANMU:
                // Turning off hides the container and sets Danmuflag so the running tasks stop. It
                // then cancels both timers and the pending pass, and pauses and empties the
                // danmaku view. The break ends this branch, so the lines after it run only when
                // turning on.
                if (!danmuIsClick) {
                    danmuIsClick = true;
                    containerVG.setVisibility(View.INVISIBLE);
                    Danmuflag = true;
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (taskAsy1 != null) {
                        taskAsy1.cancel();
                    }
                    if (timer2 != null) {
                        timer2.cancel();
                    }
                    if (mDanmakuView != null && mDanmakuView.isPrepared()) {
                        mDanmakuView.pause();
                        mDanmakuView.removeAllDanmakus();
                    }
                    break;
                }
                danmuIsClick = false;
                containerVG.setVisibility(View.VISIBLE);
                if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
                    mDanmakuView.resume();
                }
                // Turning on restarts feeding only if Danmuflag was set by a switch-off or by
                // leaving. AsyncAddTask2 first plays the user's queued comments and reactions,
                // then reschedules the comment loop.
                if (Danmuflag) {
                    Danmuflag = false;
                    danmuIsRun = true;
                    timer2 = new Timer();
                    timer2.schedule(new AsyncAddTask2(), 0);
                }
                break;
            case OPEN_COMMENT: {
                // Opens the input row for a new top-level comment. The reply targets are cleared,
                // the keyboard is shown, and the danmaku is switched off while the user types.
                type = 0;
                tarid = "";
                tarname = "";

                iconListLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
                commentEdit.setHint("发表评论");
                commentEdit.requestFocus();

                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                RelativeLayout.LayoutParams ppt =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                ppt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ppt.bottomMargin = 0;
                commentLayout.setLayoutParams(ppt);

                // The toggle listener from GET_BRIEF_COMMENT is removed and keyEmo is hidden, so a
                // plain comment has no emotion panel.
                commentEdit.setOnClickListener(null);

                keyEmo.setVisibility(View.GONE);
                if (!danmuIsClick) {
                    myHandler.sendEmptyMessage(SWITCH_DANMU);
                }

                break;
            }
            case SHARE_WEIBO:
                // Share indexes 0 to 4 go straight to AndroidShareUtil. The shareImg tap that
                // opens the panel has already created it.
                androidShare.share(0);
                break;
            case SHARE_WX_SESSION:
                androidShare.share(1);
                break;
            case SHARE_WX_TIMELINE:
                androidShare.share(2);
                break;
            // 发表评论
            case SEND_COMMENT: {
                // The comment is queued in timer2List, so AsyncAddTask2 can show it as the user's
                // own danmaku, and it is then sent as AddComment. It is also appended to
                // commentListAll with commentid 10000, so danmaku passes include it before the
                // list is fetched again.
                String comment = msg.obj.toString();
                int FromC = msg.arg1;
                System.out.println(comment + "+_+_+_+_+_+_");
                emotionLL.setVisibility(View.GONE);
                commentBtn.setBackgroundColor(Color.parseColor(Constants.getAppColor()));
                HashMap<String, String> mm = new HashMap<String, String>();
                mm.put("comment", comment);
                mm.put("type", "1");
                timer2List.add(mm);
                try {
                    JSONObject param = new JSONObject();
                    param.put("action", "AddComment");
                    param.put("newsid", newsId);
                    param.put("userid", UserUtil.getId(getApplicationContext()));
                    param.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                    if (type == 0) {
                        param.put("type", "0");
                    } else {
                        param.put("type", "1");
                        param.put("commentid", commentid);
                        param.put("tarid", tarid);
                        param.put("tarname", tarname);
                    }
                    // kpi codes: from commentBtn (arg1 1), a sofa-started comment sends 10 and an
                    // emotion-started one sends 20. From other senders (arg1 0) they send 11 and
                    // 21. Any other comment sends 00.
                    if (FromC == 0) {
                        if (sofaIsclick) {
                            param.put("kpi", "11");
                        } else if (emoIsClick) {
                            param.put("kpi", "21");
                        } else {
                            param.put("kpi", "00");
                        }
                    } else if (sofaIsclick) {
                        param.put("kpi", "10");
                    } else if (emoIsClick) {
                        param.put("kpi", "20");
                    } else {
                        param.put("kpi", "00");
                    }
                    param.put("createdAt", createdAtParam);
                    param.put("content", comment);
                    Log.e("comment action:", CommonUtil.toAction(param).toString());
                    wsc.send(CommonUtil.toAction(param).toString());
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("icon", UserUtil.getAvatar(getApplicationContext()));
                    map.put("comment", comment);
                    map.put("username", UserUtil.getUsername(getApplicationContext()));
                    map.put("createdAt", createdAtParam);
                    map.put("like", "0");
                    map.put("commentid", "10000");
                    map.put("newsid", newsId);
                    map.put("userid", UserUtil.getId(getApplicationContext()));
                    map.put("commentList", "0");
                    commentListAll.add(map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Recorded even if building the request failed, so the 3000 ms limit counts from
                // this attempt.
                lastCommentTime = System.currentTimeMillis();
                commentEdit.setText("");
                maskLayer.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                iconListLayout.setVisibility(View.VISIBLE);
                touristTv.setVisibility(View.GONE);
                hideKeyboard();
                break;
            }
            case SHARE_QQ:
                androidShare.share(3);
                break;
            case SHARE_QZONE:
                androidShare.share(4);
                break;
            case START_ANIM:
                startAnim();
                break;
            case INIT_COMMENT_SPAN:
                commentShow.setText(commentSpan);
                break;
            // 播放语音评论，播放时雷达转动
            case 32:
                // Plays a voice comment from the source in msg.obj. The previous player is
                // released and radarAnimation starts. Playback begins when asynchronous
                // preparation ends, and the animation stops on completion or on a setup error.
                if (voicePlayer != null) {
                    voicePlayer.release();
                }
                radarAnimation.start();
                try {
                    voicePlayer = new MediaPlayer();
                    voicePlayer.setDataSource(msg.obj.toString());
                    voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            radarAnimation.stop();
                        }
                    });
                    voicePlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    radarAnimation.stop();
                }
                break;
            // 点击评论：自己的评论可删除，他人的评论可回复
            case ActionMsg.COMMENT_HANDLER_CODE: {
                // Decides by the tapped comment's author name. For the user's own comment, check
                // -1 means it was already deleted, 0 offers a delete dialog, and any other check
                // does nothing. For someone else's comment the input opens in reply mode.
                final Bundle b = msg.getData();
                if (b.get("tarname").toString().equals(UserUtil.getUsername(getApplicationContext()))) {
                    type = 0;
                    commentEdit.setHint("发表评论");
                    if (b.getString("check").equals("-1")) {
                        comUtil.showToastShort("此评论已经删除");
                        break;
                    }
                    if (b.getString("check").equals("0")) {
                        // 删除评论
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewsDetailActivity.this);
                        builder.setMessage("确定删除吗？");
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {}
                                });
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        JSONObject param = new JSONObject();
                                        try {
                                            param.put("action", "DelComment");
                                            param.put("userid", UserUtil.getId(getApplicationContext()));
                                            param.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                                            param.put("news_createdAt", createdAtParam);

                                            // Sub-comments carry their own id under ccommentid,
                                            // and top-level comments use commentid.
                                            if (b.getBoolean("subComment")) {
                                                param.put("commentid", b.get("ccommentid").toString());
                                            }
                                            else {
                                                param.put("commentid", b.get("commentid").toString());
                                            }

                                            Log.e("DELCOMMENT", CommonUtil.toAction(param).toString());
                                            wsc.send(CommonUtil.toAction(param).toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        builder.show();
                    }
                    break;
                }
                // A reply to a sub-comment targets its author through tarname and tarid. A
                // top-level reply leaves both empty and relies on commentid.
                if (b.getBoolean("subComment")) {
                    tarname = b.getString("tarname");
                    tarid = b.getString("tarid");
                } else {
                    tarid = "";
                    tarname = "";
                }
                type = 1;
                iconListLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);

                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                RelativeLayout.LayoutParams pp =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                pp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pp.bottomMargin = 0;
                commentLayout.setLayoutParams(pp);

                commentEdit.setOnClickListener(null);
                keyEmo.setVisibility(View.GONE);

                if (!danmuIsClick) {
                    myHandler.sendEmptyMessage(SWITCH_DANMU);
                }

                commentEdit.setHint("回复" + b.get("tarname").toString() + ":");
                commentid = b.get("commentid").toString();

                commentEdit.requestFocus();

                maskLayer.setVisibility(View.VISIBLE);
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            }
            default:
                break;
        }
    }
};

    /**
     * 主动取消 touch 事件,隐藏键盘
     */
    private void hideKeyboard() {
        // Does nothing when no view has focus.
        if (getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Any touch that reaches the activity hides the keyboard. The event counts as handled only
     * when a keyboard was actually hidden.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "key down");
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()
                == KeyEvent.ACTION_DOWN) {
            // Back first closes the image viewer without leaving the screen. Otherwise the danmaku
            // view is released before the screen finishes.
            if (imgPagerLayout.getVisibility() == View.VISIBLE) {
                imgPagerLayout.setVisibility(View.GONE);
                return false;
            }
            Danmuflag = true;
            stopBILIDanmu();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // /////////////////////webview事件监听//////////////////////////////////////
    private class MyWebViewClient extends WebViewClient {

        // 在跳转链接时, 强制在当前webView中加载
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links open inside this web view. The bridge is removed first, so pages reached
            // through a link do not get the imagelistener object.
            view.removeJavascriptInterface("imagelistener");
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // openOriginal is visible only while the article HTML is shown. In that case
            // JavaScript stays on and the display time is recorded. On the source page, JavaScript
            // is turned off once the page has loaded.
            if (openOriginal.getVisibility() == View.VISIBLE) {
                view.getSettings().setJavaScriptEnabled(true);
                kpiUtil.setDisplaytime("GetNews", System.currentTimeMillis());
            } else
                view.getSettings().setJavaScriptEnabled(false);
            super.onPageFinished(view, url);
            // Lifts the image hold set in initData, then injects the script that collects image
            // URLs and binds taps.
            if (!view.getSettings().getLoadsImagesAutomatically())
                view.getSettings().setLoadsImagesAutomatically(true);
            view.getSettings().setBlockNetworkImage(false);
            // 添加点击图片放大支持
            addImageClickListner();
            loading.setVisibility(View.GONE);
            contentBox.setVisibility(View.VISIBLE);

            contentWebView.setVisibility(View.VISIBLE);
            titleRL.setVisibility(View.VISIBLE);
            sourceRL.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 1 s the comment list is shown for the article (about:blank while
                    // openOriginal is visible) and for any real URL, but not for the intermediate
                    // about:blank load of the source page. LOAD_IMAGE is posted after the same
                    // delay, by which time the bridge calls have filled imageURLs.
                    if ((contentWebView.getUrl()
                            .equals("about:blank") && openOriginal.getVisibility() == View.VISIBLE)
                            || !contentWebView.getUrl()
                            .equals("about:blank")
                            )
                        commentListLayout.setVisibility(View.VISIBLE);
                    myHandler.sendEmptyMessage(LOAD_IMAGE);
                }
            }, 1000);

            Log.e(TAG, "onPageFinished");

            // 显示教程
            SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
            // The tutorial appears until its last step has stored tutorial2.
            if (settings.getString("tutorial2", "").equals("")) {
                tutorial.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each new page starts with JavaScript on, and onPageFinished may turn it off again.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    /**
     * Object exposed to page scripts as imagelistener. Its methods run on the web view's bridge
     * thread, so openImage only posts a code and lets myHandler touch the views.
     */
    public class JavascriptInterface {
        private MatrixImageView big;
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(int i) {
            page_index = i;

            myHandler.sendEmptyMessage(OPEN_IMG_VIEWPAGER);
        }

        /**
         * Appends in call order. The injected script calls it once per img element.
         */
        @android.webkit.JavascriptInterface
        public void loadImage(String img) {
            imageURLs.add(img);
        }
    }

    // 为图片注册点击事件
    private void addImageClickListner() {
        // For each img, the script reports its src and sets a click handler. The inner function
        // captures num, so each handler passes its own index rather than the final loop value.
        contentWebView
                .loadUrl("javascript:(function(){"
                        + "var objs = document.getElementsByTagName(\"img\"); "
                        + "for(var i=0;i<objs.length;i++)  "
                        + "{"
                        + " window.imagelistener.loadImage(objs[i].src); "
                        + " (function(num){ "
                        + " objs[num].onclick=function() "
                        + "     { "
                        + "         window.imagelistener.openImage(num); "
                        + "     }"
                        + "})(i);" + "  }" + "})()");
    }

    /**
     * Sets each image's width to 95% of width, which is the screen width in dp from
     * getScreenWidth, so a 360 dp screen gives 342.0. The height is multiplied by the image's
     * height-to-width ratio.
     */
    private void addImageSizeListener() {
        contentWebView
                .loadUrl("javascript:(function(){"
                        + "var objs = document.getElementsByTagName(\"img\"); "
                        + "for(var i=0;i<objs.length;i++)  "
                        + "{"
                        + "var scrle = objs[i].height / objs[i].width;"
                        + " objs[i].width='" + width * 0.95 + "' ;   "
                        + "objs[i].height = objs[i].height*scrle; " + " }"
                        + "})()");
    }

    /**
     * Replaces the content of the page's last div with an empty paragraph.
     */
    private void addDivGone() {
        contentWebView
                .loadUrl("javascript:(function(){"
                        + "var objs = document.getElementsByTagName(\"div\"); objs[objs.length - 1].innerHTML='<p></p>'"
                        + "})()");
    }

    /**
     * Returns the index of the line whose band contains y, measured from the container's bottom:
     * line i covers y from height - hh to height - ll. With height 800, hh 200 and ll 150, any y
     * from 600 to 650 returns i. No match returns -1.
     */
    private int isTouch(int y) {
        int height = containerVG.getBottom() - containerVG.getTop();
        for (int i = 0; i < views.size(); i++) {
            if (height - hl.get(i).ll >= y && height - hl.get(i).hh <= y) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears the line lists and the container, so isTouch finds no line afterwards.
     */
    public void stopDanmu() {
        danmuTT.interrupt();
        currentLine = 0;
        views.clear();
        anis.clear();
        tvs.clear();
        hl.clear();
        containerVG.removeAllViews();
    }

    // 返回dp
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int w_screen = dm.widthPixels;
        float density = dm.density;
        System.out.println("des" + density + "_______" + dm.densityDpi);
        // Pixels divided by density, truncated, so 1080 px at density 3.0 gives 360.
        int width = (int) (w_screen / density);
        return width;
    }

    // 返回px
    public static int getScreenWidth_Real(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Tab click for the emotion pager. It makes the same per-page changes as the pager's page
     * listener, so a tap and a swipe leave the same state.
     */
    public class EmotionImgClickListener implements View.OnClickListener {
        private int index;

        public EmotionImgClickListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            emoviewpager.setCurrentItem(index);
            if (index != 0) {
                touristTv.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
                ((EmotionFragment) mFragmentList.get(index)).emotionvp.setCurrentItem(0);
                if (index != 1) {
                    int count = ((EmotionFragment) mFragmentList.get(index - 1)).emotionvp
                            .getChildCount();
                    System.out.println("count" + count);
                    ((EmotionFragment) mFragmentList.get(index - 1)).emotionvp
                            .setCurrentItem(count);
                }
            } else {
                touristTv.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.GONE);
                ((EmotionFragment) mFragmentList.get(index + 1)).emotionvp
                        .setCurrentItem(0);
            }
        }
    }

    /**
     * Pixel bounds of one danmaku line, which isTouch reads as distances from the container
     * bottom.
     */
    public class HeiAndLow {
        public int hh;
        public int lineNum;
        public int ll;
    }

    /**
     * Emotion tap. It increments the local count, sends Like with the new total, animates the icon
     * and updates its number. It then queues a text reaction for the user's danmaku, marks
     * emoIsClick for the kpi, and asks for brief comments of this emotion 500 ms later, cancelling
     * any pending request.
     */
    public class emotionListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            System.out.println("commentlist" + commentListAll.size());

            wsc = WebSocketUtil.getInstance();
            whichEmotion = Integer.valueOf(v.getTag().toString());
            LastClickEmotion = whichEmotion;
            // LastClickEmotion wins ties when onDestroy picks the top emotion.
            emotion_num[whichEmotion]++;
            tv1.setImageDrawable(getResources().getDrawable(emotionDrawables[whichEmotion]));

            // 发送点赞
            try {
                JSONObject param = new JSONObject();
                param.put("action", "Like");
                param.put("newsid", newsId);
                param.put("userid", UserUtil.getId(getApplicationContext()));
                param.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                param.put("type", "0");
                param.put("createdAt", createdAtParam);
                param.put("emo_type", emotionType[whichEmotion]);
                param.put("number", emotion_num[whichEmotion]);
                Log.e("emotion action:", CommonUtil.toAction(param).toString());
                wsc.send(CommonUtil.toAction(param).toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

            final ImageView img = (ImageView) v;
            // Scales from 0 to 1.4 times around the icon's centre over 500 ms.
            animation = new ScaleAnimation(0f, 1.4f, 0f, 1.4f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            img.startAnimation(animation);
            emotionTextList.get(whichEmotion).setText(
                    emotion_num[whichEmotion] + "");
            // type 0 marks a reaction rather than a comment in the replay queue.
            HashMap<String, String> mm = new HashMap<String, String>();
            mm.put("comment", "点击了" + emotionTypeText[whichEmotion]);
            mm.put("type", "0");
            timer2List.add(mm);
            sofaIsclick = false;
            emoIsClick = true;

            if (recommendNewsTimer != null) {
                recommendNewsTimer.cancel();
            }
            if (recommendNewsTask != null) {
                recommendNewsTask.cancel();
            }
            recommendNewsTimer = new Timer();
            recommendNewsTask = new TimerTask() {

                @Override
                public void run() {
                    JSONObject pa;
                    try {
                        pa = new JSONObject();
                        pa.put("event", "action");
                        JSONObject params = new JSONObject();
                        params.put("action", "BriefComment");
                        params.put("userid", UserUtil.getId(NewsDetailActivity.this));
                        params.put("emotion", emotionType[whichEmotion]);
                        pa.put("params", params);

                        Log.e(TAG, pa.toString());
                        wsc.send(pa.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };
            recommendNewsTimer.schedule(recommendNewsTask, 500);
        }
    }

    public class briefCommentListener implements View.OnClickListener {
        public String content;

        public briefCommentListener(String i) {
            this.content = i;
        }

        @Override
        public void onClick(View v) {
            commentEdit_Brief.setText(content);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg0) {
            // Page arg0 shows arg0 + 1 over the image count, so the first of five images shows
            // 1/5.
            pagerText.setText((arg0 + 1) + "/" + imageList.size());
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Positions follow mListData as built in initView, and every choice closes the panel.
     */
    public class ShareItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
            case 0:
                myHandler.sendEmptyMessage(SHARE_WEIBO);
                break;
            case 1:
                myHandler.sendEmptyMessage(SHARE_WX_SESSION);
                break;
            case 2:
                myHandler.sendEmptyMessage(SHARE_WX_TIMELINE);
                break;
            case 3:
                myHandler.sendEmptyMessage(SHARE_QQ);
                break;
            case 4:
                myHandler.sendEmptyMessage(SHARE_QZONE);
                break;
            // 收藏/取消收藏
            case 5:
                // The icon itself holds the favorite state and changes before the server answers.
                // ADD_RESULT only shows a toast.
                if (mListData.get(position).logo == R.drawable.logo_favorite) {
                    mListData.get(position).logo = R.drawable.logo_favorite_on;
                    myHandler.sendEmptyMessage(ADD_FAVORITES_NEWS);
                } else {
                    mListData.get(position).logo = R.drawable.logo_favorite;
                    myHandler.sendEmptyMessage(DEL_FAVORITES);
                }
                as.myAdapter.notifyDataSetChanged();
                break;
            // 开关弹幕
            case 6:
                // Both branches post SWITCH_DANMU, which flips danmuIsClick, and the icon is
                // flipped alongside to match it.
                if (mListData.get(position).logo == R.drawable.logo_danmu) {
                    mListData.get(position).logo = R.drawable.logo_danmu_close;
                    myHandler.sendEmptyMessage(SWITCH_DANMU);
                } else {
                    mListData.get(position).logo = R.drawable.logo_danmu;
                    myHandler.sendEmptyMessage(SWITCH_DANMU);
                }
                as.myAdapter.notifyDataSetChanged();
                break;
            case 7:
                myHandler.sendEmptyMessage(OPEN_COMMENT);
                break;
            default:
                break;
            }
            as.dismiss();
        }
    }

    /**
     * Pages are the prebuilt views from imageList. instantiateItem adds the stored view and
     * returns it as the key, which isViewFromObject compares by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        List<MatrixImageView> viewLists;

        public ViewPagerAdapter(List<MatrixImageView> lists) {
            viewLists = lists;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(viewLists.get(position));
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(viewLists.get(position), 0);
            return viewLists.get(position);
        }
    }

    // 右滑返回
    private static final int FLING_MIN_DISTANCE = 300;
    /**
     * A right swipe closes the screen when it moves more than 300 px to the right, has any
     * horizontal speed, and drifts less than 200 px vertically.
     */
    private static final int FLING_MIN_VELOCITY = 0;

    /**
     * Every event goes to the gesture detector before normal dispatch, so the swipe works even
     * over child views that consume touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY
                && Math.abs(e2.getY() - e1.getY()) < 200) {
            // With the emotion panel open the swipe is swallowed, and with the image viewer open
            // it is ignored. Otherwise the danmaku view is released and the screen finishes.
            if (emotionLL.getVisibility() == View.VISIBLE) {
                return true;
            }
            if (imgPagerLayout.getVisibility() == View.VISIBLE) {
                return false;
            }
            Danmuflag = true;
            stopBILIDanmu();
            finish();
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * A null stream gives a parser with no items. Otherwise a load error is only printed, and the
     * parser is still built from whatever the loader holds.
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        BaseDanmakuParser parser;
        if (stream == null) {
            parser = new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        } else {
            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
            try {
                loader.load(stream);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
            parser = new BiliDanmukuParser();
            IDataSource<?> dataSource = loader.getDataSource();
            parser.load(dataSource);
        }
        return parser;
    }

    /**
     * Pauses the danmaku view; onResume resumes it only when it is prepared and paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }

    @Override
    protected void onResume() {

        Log.e(TAG, "onResume");
        super.onResume();
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
            mDanmakuView.resume();

            hideKeyboard();
        }
        // Registers the socket handlers again, so replies reach this screen after another screen
        // has been in front.
        registerAction();
    }

    /**
     * Stops the danmaku and the comment rotation, then reports the top emotion back to the screen
     * this one was opened from. Nothing is reported when it was opened from msg or without an
     * activity extra.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Danmuflag = true;
        stopBILIDanmu();
        stopCommentAnim();

        // 退出时把点赞最多的情感标签回传给来源页(msg跳转来的新闻不回传)
        // 计算点赞最多新闻标签
        if (fromActivity.equals("msg") || fromActivity.equals("")) {
        } else {
            // Finds the most-tapped emotion. Ties go to the later index because of >=, and then to
            // LastClickEmotion if it also holds the maximum. Counts 3,5,5,0,0,0,0 give index 2, or
            // index 1 if that was the last tap.
            maxNum = emotion_num[0];
            maxIndex = 0;

            for (int e = 1; e < emotionType.length; e++) {
                if (emotion_num[e] >= maxNum) {
                    maxNum = emotion_num[e];
                    maxIndex = e;
                }
            }

            if (emotion_num[LastClickEmotion] == maxNum) {
                maxIndex = LastClickEmotion;
            }

            // From the news list, the callback sets the item's emotion when the maximum is above 0
            // and adds one to its browse count if the news was unread. The user, mynews, topNews
            // and favorites sources get the emotion through a static setter, and only when maxNum
            // is above 0.
            if (fromActivity.equals("news")) {
                userTag = intent1.getStringExtra("userTag").toString();
                NewsListActivity nla = NewsActivity.getPage(userTag);
                if (nla != null) {
                    nla.getEmotionChange(new NewsListActivity.CallBack() {
                        @Override
                        public void getResult(
                                ArrayList<HashMap<String, String>> data,
                                ListItemAdapter la, int ClickItemIndex) {
                            if (maxNum>0 && data != null && data.size() != 0){
                                data.get(ClickItemIndex)
                                        .put("emotion",
                                                emotionType[maxIndex]);
                            }
                            // Browse is stored as text, so it is parsed, incremented and stored
                            // back; 41 becomes 42.
                            if (!isRead) {
                                data.get(ClickItemIndex)
                                        .put("browse",
                                                Integer.valueOf(data.get(
                                                        ClickItemIndex).get("browse")) + 1 + "");
                            }
                            la.notifyDataSetChanged();
                        }
                    });
                }
            } else if (fromActivity.equals("user") && maxNum>0) {
                UserNewsList.SetEmotion(emotionType[maxIndex]);
            } else if (fromActivity.equals("mynews") && maxNum>0) {
                MyNewsActivity.SetEmotion(emotionType[maxIndex]);
            } else if (fromActivity.equals("topNews") && maxNum>0) {
                TopNewsActivity.SetEmotion(emotionType[maxIndex]);
            } else if (fromActivity.equals("favorites") && maxNum>0) {
                Favorites.SetEmotion(emotionType[maxIndex]);
            } else if (fromActivity.equals("viewpager")) {
                // For viewpager, the userTag and currentIndex extras are required, and the item is
                // found by matching newsid rather than by position.
                userTag = intent1.getStringExtra("userTag").toString();
                currentIndex = Integer.valueOf(intent1.getStringExtra("currentIndex"));
                NewsListActivity nla = NewsActivity.getPage(userTag);
                System.out.println("viewpager notify");
                nla.NotifyVP(new NewsListActivity.VPCallBack() {
                    @Override
                    public void notifyVP(ListItemAdapter la, ArrayList<HashMap<String, String>> data) {
                        for (int i = 0; i < data.size(); i++) {
                            if (newsId.equals(data.get(i).get("newsid"))) {
                                System.out.println(newsId);
                                if (maxNum>0)
                                data.get(i).put("emotion",emotionType[maxIndex]);
                                // The sofa comment is copied only when the paged list is not
                                // empty.
                                if (commentList.size() != 0) {
                                    data.get(i).put("comment_avatar", sofaAvaStr);
                                    data.get(i).put("comment_content", sofaConStr);
                                    data.get(i).put("comment_username", sofaNameStr);
                                }
                            }
                            la.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the full comment count, which the scroll listener uses to decide whether the danmaku
     * can start.
     */
    public int getComdataSize() {
        System.out.println("Comdata Size" + Comdata.size() + commentListAll.size());
        return commentListAll.size();
    }

    public int getConmentListAll() {
        System.out.println("commentListAll Size" + commentListAll.size());
        return commentListAll.size();
    }

    /**
     * After release the view reference is cleared, so later calls from back, swipe or onDestroy
     * skip this block. Errors during release and timer cancellation are ignored.
     */
    private void stopBILIDanmu() {
        if (mDanmakuView != null) {
            try {
                mDanmakuView.release();
                mDanmakuView = null;
                timer.cancel();
                timer2.cancel();
                Log.e("haha", "hahaha");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Converts full-width characters to ASCII. U+3000 becomes a space, and U+FF01 to U+FF5E are
     * moved down by 65248, so full-width A (65313) becomes A (65).
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    private void printCurrentTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so January prints as 0.
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        System.out.println(year + "/" + month + "/" + date + " " + hour + ":" + minute + ":" + second);
    }

    /**
     * Imgview转换成圆形
     *
     * @param bitmap
     * @param roundPx 角度数，越多越圆
     * @return 圆形bitmap
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        // Draws an opaque rounded rectangle as a mask, and SRC_IN then keeps only the bitmap's
        // pixels inside it. The vertical corner radius is 10 larger than the horizontal one. The
        // bitmap must not be null.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx + 10, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public Bitmap getCompressBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null)
            return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx + 10, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Uses the same mask as getRoundedCornerBitmap, but returns null for a null input and
        // scales the result to 100 x 100 px.
        return Bitmap.createScaledBitmap(output, 100, 100, true);
    }

    /**
     * Shows commentListAll entry loop in the rotating line and advances loop, wrapping to 0. With
     * three comments it shows 0, 1, 2, 0 and so on.
     */
    public void startAnim() {
        commentShow.setText("");
        imageLoader.displayImage(commentListAll.get(loop).get("icon").toString()
                , commentAvatar, options, animateFirstListener);
        commentShow.append(commentListAll.get(loop).get("username").toString() + ":");
        commentShow.append(StringUtils.getString(commentListAll.get(loop).get("comment")
                .toString(), getApplicationContext()));
        loop++;
        if (loop == commentListAll.size()) {
            loop = 0;
        }
        commentScrollLayout.startAnimation(animationSet);
    }

    public void startAnimTimer() {
        if (commentListAll.size() != 0) {
            animTimer = new Timer();
            animTask = new TimerTask() {
                @Override
                public void run() {
                    myHandler.sendEmptyMessage(START_ANIM);
                }
            };
            // Posts START_ANIM at once and then every 5500 ms, and myHandler does the view work.
            // Nothing starts when there are no comments.
            animTimer.schedule(animTask, 0, 5500);
        }
    }

    public void stopCommentAnim() {
        if (animTask != null) {
            animTask.cancel();
        }
        if (animTimer != null) {
            animTimer.cancel();
        }
    }

    /**
     * Builds the scrolling strip off the main thread because loadImageSync blocks. At most the
     * first 10 comments are used, each as an avatar image span on an i character followed by the
     * comment text. The finished span is set on commentShow through INIT_COMMENT_SPAN.
     */
    public void initCommentForScroll() {

        // 开启线程，最多取前10条评论拼成滚动内容
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < commentListAll.size(); i++) {
                    if (i == 10) break;
                    Bitmap bitmap = getCompressBitmap(
                            ImageLoader.getInstance().loadImageSync(commentListAll.get(
                                    i).get("icon").toString()), 0);
                    Drawable drawable = new BitmapDrawable(bitmap);
                    // Icon bounds scale with density minus 0.6, so at density 3.0 the right and
                    // bottom edges are 57 and 62 px. mParser must be set before this runs.
                    drawable.setBounds(
                            -DensityUtil.dp2px(getApplicationContext(), 0.66f),
                            DensityUtil.dp2px(getApplicationContext(), 2.33f),
                            (int) (24 * (mParser.getDisplayer().getDensity() - 0.6f)),
                            (int) (26 * (mParser.getDisplayer().getDensity() - 0.6f)));
                    ImageSpan span = new ImageSpan(drawable,
                            ImageSpan.ALIGN_BASELINE);
                    commentSpan.append("i");
                    commentSpan.setSpan(span, commentSpan.length() - 1,
                            (commentSpan.length()),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    commentSpan.append(":" + StringUtils.getString(commentListAll.get(
                            i).get("comment").toString() + "     ", getApplicationContext()));
                }
                myHandler.sendEmptyMessage(INIT_COMMENT_SPAN);
            }
        }).start();

    }

    // 逐条发送最多20条评论弹幕，结束后10秒再来一轮
    class AsyncAddTask extends TimerTask {
        @Override
        public void run() {
            try {

                System.out.println("run!!!!!!!" + commentListAll.size());
                int commentListAllLength = commentListAll.size();
                // Shows at most the first 20 comments, one per second, so with 35 comments a pass
                // lasts about 20 s.
                if (commentListAllLength >20) {
                    commentListAllLength = 20;
                }

                for (int i = 0; i < commentListAllLength; i++) {
                    if (!Danmuflag) {
                        // 如果是留言用户本人，显示本人头像
                        if (commentListAll.get(i).get("userid").equals(UserUtil.getId(getApplicationContext()))) {
                            addDanmaKuShowTextAndImage(true, commentListAll.get(
                                    i).get("comment").toString(), 1, UserAvatar);
                        } else {
                            // Other users' avatars are loaded and rounded once, then cached in the
                            // map under bitmap, so later passes skip the network. The user's own
                            // comments use UserAvatar instead.
                            if (!commentListAll.get(i).containsKey("bitmap"))
                                commentListAll.get(i).put(
                                        "bitmap",getRoundedCornerBitmap(ImageLoader.getInstance().
                                                loadImageSync(commentListAll.get(i)
                                                        .get("icon").toString()), 200));
                            addDanmaKuShowTextAndImage(true, commentListAll.get(
                                    i).get("comment").toString(), 0,
                                    (Bitmap) commentListAll.get(i).get(
                                            "bitmap"));
                        }
                        SystemClock.sleep(1000);
                    }
                }
            } catch (Exception e) {

            }

            // The next pass starts 10 s after this one ends, on a new Timer, unless the stop flag
            // is set. An exception ends the pass early but still reaches this point.
            if (!Danmuflag) {
                timer = new Timer();
                timer.schedule(new AsyncAddTask(), 10000);
            }
        }
    }

    // 先发出本人新发的评论和点赞弹幕，再重新安排评论弹幕
    class AsyncAddTask2 extends TimerTask {
        String content;
        int type;

        @Override
        public void run() {
            // Plays the queued own comments and reactions 800 ms apart. It then restarts the
            // comment loop after timer2size * 200 + 8000 ms, which is 8600 ms with 3 queued items.
            int timer2size = timer2List.size();
            if (!Danmuflag && timer2List.size() != 0) {
                while (timer2List.size() != 0) {
                    try {
                        addDanmaKuShowTextAndImage(true, timer2List.get(0).get("comment"), 1, UserAvatar);
                        timer2List.remove(0);
                        SystemClock.sleep(800);
                    } catch (Exception e) {
                        Log.e("time2Listsize", "time2List.size");
                    }
                }
                if (commentListAll.size() != 0) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (taskAsy1 != null) {
                        taskAsy1.cancel();
                    }
                    timer = new Timer();
                    taskAsy1 = new AsyncAddTask();
                    timer.schedule(taskAsy1, timer2size * 200 + 8000);
                }
            }
            return;
        }
    }

    /***
     * 展示文字和图片
     *
     * @param islive  是否实时添加
     * @param content 弹幕内容
     * @param type    0-其他人的弹幕，1-本人发表的弹幕
     * @param bitmap  弹幕的头像
     **/
    private void addDanmaKuShowTextAndImage(boolean islive, String content, int type, Bitmap bitmap) {
        // Builds a right-to-left scrolling danmaku whose text is the avatar image span over BITMAP
        // followed by the padded comment.
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        final String text = "BITMAP";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        Drawable drawable = new BitmapDrawable(bitmap);

        drawable.setBounds(
                -DensityUtil.dp2px(getApplicationContext(), 0.66f),
                DensityUtil.dp2px(getApplicationContext(), 2.33f),
                (int) (24 * (mParser.getDisplayer().getDensity() - 0.6f)),
                (int) (26 * (mParser.getDisplayer().getDensity() - 0.6f)));
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

        spannableStringBuilder.setSpan(span, 0, text.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        System.out.println("-----------" + content + "--------------");

        // Text size is 17.5 * (density - 0.6), which is 42 px at density 3.0.
        SpannableString tep = StringUtils.getEmotionContentSize(
                getApplicationContext(), (int) (17.5f * (mParser
                        .getDisplayer().getDensity() - 0.6f)), "   "
                        + content + "   ");

        spannableStringBuilder.append(tep);
        // The type goes into a static field that BackgroundCacheStuffer reads when it draws.
        BackgroundCacheStuffer.setType(type);

        danmaku.textColor = Color.WHITE;
        danmaku.text = spannableStringBuilder;
        danmaku.padding = 4;
        danmaku.priority = 1;
        danmaku.isLive = islive;
        // The danmaku is added only while the view exists; stopBILIDanmu clears the reference.
        if (mDanmakuView != null) {
            // 弹幕推迟1.8s再显示
            danmaku.time = (mDanmakuView.getCurrentTime() + 1800L);
            if (type == 0) {
                danmaku.textSize = 17.5f * (mParser.getDisplayer().getDensity() - 0.6f);
            } else {
                danmaku.textSize = 17.5f * (mParser.getDisplayer().getDensity() - 0.6f);
            }

            mDanmakuView.addDanmaku(danmaku);
        }
    }

    /**
     * Draws each danmaku bubble. measure enlarges the padding, text outlines are left off, and the
     * background is a dark rounded rectangle with an orange border when the last type set was 1.
     */
    private static class BackgroundCacheStuffer extends SpannedCacheStuffer {
        final Paint paint = new Paint();
        private static int danmakuType = 0;

        public static void setType(int type) {
            danmakuType = type;
        }

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint) {
            // Replaces the padding of 4 set in addDanmaKuShowTextAndImage with 12 before the size
            // is measured.
            danmaku.padding = 12;
            super.measure(danmaku, paint);
        }

        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText,
                Canvas canvas, float left, float top, Paint paint) {

        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas,
                float left, float top) {
            paint.setColor(Color.parseColor("#333333"));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // The bubble starts 9 dp below the item's top and stops 1.66 dp short of its right and
            // bottom edges.
            RectF oval = new RectF(left, top + DensityUtil.dp2px(ctx, 9.0f),
                    left + danmaku.paintWidth - DensityUtil.dp2px(ctx, 1.66f),
                    top + danmaku.paintHeight - DensityUtil.dp2px(ctx, 1.66f));

            canvas.drawRoundRect(oval, 50, 50, paint);

            // 本人的弹幕加描边
            Paint mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.parseColor("#F4A460"));
            mPaint.setStrokeWidth(6.0f);
            mPaint.setAntiAlias(true);

            RectF moval = new RectF(DensityUtil.dp2px(ctx, 0.5f) + left,
                    DensityUtil.dp2px(ctx, 9.0f) + top,
                    left + danmaku.paintWidth - DensityUtil.dp2px(ctx, 1.0f), top
                            + danmaku.paintHeight - DensityUtil.dp2px(ctx, 1.66f));
            if (danmakuType == 1) {
                canvas.drawRoundRect(moval, 50, 50, mPaint);
            }
        }
    }
}
