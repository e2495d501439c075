/*
 * Shows a dialog pinned to the bottom of the screen, with a grid of the given ShareItem entries,
 * each drawn as an icon above its title. onCreate builds the layout through init and sets the
 * column count from the current window shape. It then starts a one-second poll that changes the
 * column count whenever width and height swap, and dismissing the dialog stops that poll.
 * onItemClick maps a grid position to an empty message on the caller's Handler, flips the
 * favourite or danmu icon in place, and closes the dialog.
 */
package com.pelderix.roadnews.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderix.roadnews.NewsDetailActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.model.ShareItem;

import java.util.List;

public class AndroidShare extends Dialog implements AdapterView.OnItemClickListener{

	public static String TAG = "AndroidShare";

	/**
	 * These values are grid positions, not item ids: onItemClick switches on the clicked position,
	 * so the list passed in must be ordered to match indexes 0 through 7.
	 */
	public static final int SHARE_WEIBO = 0;
	public static final int SHARE_WX_SESSION = 1;
	public static final int SHARE_WX_TIMELINE = 2;
	public static final int SHARE_QQ = 3;

	public static final int SHARE_QZONE = 4;

	public static final int ADD_FAVORITES_NEWS = 5;
	/** 是否开Danmu */
	public static final int SWITCH_DANMU = 6;

	public static final int OPEN_COMMENT = 7;

	private GridView mGridView;
	private LinearLayout mLayout;
	private float mDensity;
	private Context context;
	private List<ShareItem> mListData;
	private Handler myHandler;
	private CommonUtil comUtil;
	AdapterView.OnItemClickListener onItemClickListener;

	/**
	 * Column count in portrait; landscape always uses 6. It must be nonzero, because init divides
	 * the screen width by it.
	 */
	private int COLUMN_NUM = 4;

	public MyAdapter myAdapter;

	/**
	 * 屏幕方向；0：竖屏；1：横屏
	 * */
	private int mScreenOrientation;
	/**
	 * 屏幕方向检测，每秒检查一次并相应调整列数
	 * */
	private Handler mHandler = new Handler();
	/**
	 * Only touches the grid when the window shape differs from the stored one. For example, a
	 * change from 1080x1920 to 1920x1080 turns 0 into 1 and switches the grid to 6 columns.
	 */
	private Runnable work = new Runnable() {
		public void run() {

			int orientation = getScreenOrientation();
			if (orientation != mScreenOrientation) {
				if (orientation == 0) {
					mGridView.setNumColumns(COLUMN_NUM);
				} else {
					mGridView.setNumColumns(6);
				}
				mScreenOrientation = orientation;
				((MyAdapter) mGridView.getAdapter()).notifyDataSetChanged();
			}

			// Reposts itself on every run, so the poll keeps going until the dismiss listener
			// removes it.
			mHandler.postDelayed(this, 1000);
		}
	};

	public AndroidShare(Context context, int theme, String msgText, String imgUri) {
		super(context, theme);
	}

	public AndroidShare(Context context) {
		super(context, R.style.shareDialogTheme);
	}

	public AndroidShare(Context context, Handler myHandler, List<ShareItem> mListData) {
		super(context, R.style.shareDialogTheme);
		this.context = context;
		this.myHandler = myHandler;
		this.mListData = mListData;
		setCancelable(true);
	}

	public AndroidShare(Context context, Handler myHandler, List<ShareItem> mListData, AdapterView.OnItemClickListener onItemClickListener) {
		super(context, R.style.shareDialogTheme);
		this.context = context;
		this.myHandler = myHandler;
		this.mListData = mListData;
		this.onItemClickListener = onItemClickListener;
		setCancelable(true);
	}

	/**
	 * column replaces the default of 4 portrait columns and also sets the column width in init.
	 */
	public AndroidShare(Context context, Handler myHandler, List<ShareItem> mListData, AdapterView.OnItemClickListener onItemClickListener, int column) {
		super(context, R.style.shareDialogTheme);
		this.context = context;
		this.myHandler = myHandler;
		this.mListData = mListData;
		this.onItemClickListener = onItemClickListener;
		this.COLUMN_NUM = column;
		setCancelable(true);
	}

	/**
	 * Builds only the views; the column count, adapter and listener are set later in onCreate,
	 * which must call this before setContentView because mLayout stays null until here.
	 */
	void init(Context context) {
		comUtil = new CommonUtil(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mDensity = dm.density;

		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.leftMargin = (int)(mDensity*10);
		linearParams.rightMargin = (int)(mDensity*10);
		mLayout.setLayoutParams(linearParams);
		mLayout.setBackgroundColor(Color.parseColor("#D9DEDF"));

		if(mGridView==null){
			mGridView = new GridView(context);
		}
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setGravity(Gravity.BOTTOM);
		mGridView.setHorizontalSpacing((int)(mDensity*10));
		mGridView.setVerticalSpacing((int)(mDensity*10));
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// Each column gets an even share of the full screen width, e.g. 1080 px / 4 = 270 px;
		// STRETCH_COLUMN_WIDTH then spreads any leftover space across the columns.
		mGridView.setColumnWidth(dm.widthPixels/COLUMN_NUM);
		mGridView.setHorizontalScrollBarEnabled(false);
		mGridView.setVerticalScrollBarEnabled(false);
		mLayout.addView(mGridView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(getContext());
		setContentView(mLayout);
		getWindow().setGravity(Gravity.BOTTOM);

		// Seeds mScreenOrientation so the first run of work sees no change unless the window has
		// really rotated.
		if (getScreenOrientation() == 0) {
			mScreenOrientation = 0;
			mGridView.setNumColumns(COLUMN_NUM);
		} else {
			mGridView.setNumColumns(6);
			mScreenOrientation = 1;
		}
		if(myAdapter==null){
			myAdapter = new MyAdapter();
		}
		mGridView.setAdapter(myAdapter);
		// The grid uses the listener given to the constructor, not this dialog's onItemClick; the
		// shorter constructors leave it null, so grid clicks then reach no listener.
		mGridView.setOnItemClickListener(onItemClickListener);
		mHandler.postDelayed(work, 1000);
		// Removing work here ends the one-second poll; without it the Runnable would keep
		// reposting itself after the dialog closes.
		setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				mHandler.removeCallbacks(work);
			}
		});
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void hide() {
		super.hide();
	}

	/**
	 * Reads the display size on each call and returns 1 when it is wider than tall, 0 otherwise,
	 * so a square display counts as portrait.
	 */
	public int getScreenOrientation() {
		Point pt = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(pt);
		int w = pt.x;
		int h = pt.y;
		return w > h ? 1 : 0;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Forwards each position as a NewsDetailActivity message code; positions above 7 send
		// nothing but still dismiss the dialog.
		switch (position) {
		case SHARE_WEIBO:
			myHandler.sendEmptyMessage(NewsDetailActivity.SHARE_WEIBO);
			break;
		case SHARE_WX_SESSION:
			myHandler.sendEmptyMessage(NewsDetailActivity.SHARE_WX_SESSION);
			break;
		case SHARE_WX_TIMELINE:
			myHandler.sendEmptyMessage(NewsDetailActivity.SHARE_WX_TIMELINE);
			break;
		case SHARE_QQ:
			myHandler.sendEmptyMessage(NewsDetailActivity.SHARE_QQ);
			break;

		case SHARE_QZONE:
			myHandler.sendEmptyMessage(NewsDetailActivity.SHARE_QZONE);
			break;

		case ADD_FAVORITES_NEWS://添加收藏
			// Toggles by comparing the current drawable: the off icon becomes the on icon and
			// sends an add message, and any other icon resets to off and sends a delete message.
			// The item is changed in place, so the caller's list keeps the new state.
			if(mListData.get(position).logo==R.drawable.logo_favorite){
				mListData.get(position).logo = R.drawable.logo_favorite_on;
				myHandler.sendEmptyMessage(NewsDetailActivity.ADD_FAVORITES_NEWS);
			}else{
				mListData.get(position).logo = R.drawable.logo_favorite;
				myHandler.sendEmptyMessage(NewsDetailActivity.DEL_FAVORITES);
			}
			myAdapter.notifyDataSetChanged();
			break;

		case SWITCH_DANMU://切换弹幕
			// Both branches send the same SWITCH_DANMU message, so only the icon records which
			// mode is now current.
			if(mListData.get(position).logo==R.drawable.logo_danmu){//弹幕模式
				mListData.get(position).logo = R.drawable.logo_danmu_close;
				myHandler.sendEmptyMessage(NewsDetailActivity.SWITCH_DANMU);
			}else{
				mListData.get(position).logo = R.drawable.logo_danmu;
				myHandler.sendEmptyMessage(NewsDetailActivity.SWITCH_DANMU);
			}
			myAdapter.notifyDataSetChanged();
			break;

		case OPEN_COMMENT://打开评论窗口
			myHandler.sendEmptyMessage(NewsDetailActivity.OPEN_COMMENT);
			break;

		}
		// Every click closes the dialog, which also fires the dismiss listener that stops the
		// orientation poll.
		dismiss();
	}

	public final class MyAdapter extends BaseAdapter {

		/**
		 * Fixed view ids let getView find the icon and the title inside a recycled cell.
		 */
		private static final int image_id = 0x100;
		private static final int tv_id = 0x200;
		public int getCount() {
			return mListData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		private View getItemView() {
			LinearLayout ll = new LinearLayout(getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			int padding = (int) (10 * mDensity);
			ll.setPadding(padding, padding, padding, padding);
			ll.setGravity(Gravity.CENTER);

			ImageView imageView = new ImageView(getContext());
			ll.addView(imageView);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
			imageView.setId(image_id);

			TextView textView = new TextView(getContext());
			ll.addView(textView);
			LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tvparams.topMargin = (int) (5 * mDensity);
			textView.setLayoutParams(tvparams);
			textView.setTextColor(Color.parseColor("#212121"));
			textView.setTextSize(16);
			textView.setId(tv_id);

			return ll;
		}

		public View getView(int position, View convertView, ViewGroup parent) {


			// A new cell is built only when the grid has none to recycle; in both cases the icon
			// and text are then reset from the item at this position.
			if (convertView == null) {
				convertView = getItemView();
			}

			ImageView iv = (ImageView) (convertView.findViewById(image_id));
			TextView tv = (TextView) (convertView.findViewById(tv_id));

			iv.setImageResource(mListData.get(position).logo);
			tv.setText(mListData.get(position).title);
			return convertView;
		}

	}


}
