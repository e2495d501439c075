/*
 * Shows a paged emoji picker for one emoji set and edits the host screen's comment field when a
 * cell is tapped. onCreateView connects a ViewPager to an EmotionPagerAdapter over the gvs list
 * and calls initEmotion. initEmotion splits the set's names into pages, builds a GridView per page
 * and resets the page dots taken from the ll container. A tap on a grid either inserts the emoji
 * name at the cursor or, for the last cell, sends a delete key. onPageSelected keeps the dots in
 * step with the visible page.
 */
package com.pelderix.roadnews;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelderix.roadnews.adapter.EmotionGvAdapter;
import com.pelderix.roadnews.adapter.EmotionPagerAdapter;
import com.pelderix.roadnews.util.DensityUtil;
import com.pelderix.roadnews.util.EmotionUtils;
import com.pelderix.roadnews.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EmotionFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private List<View> gvs;
	public EmotionPagerAdapter vpAdapter;
	private ImageView[] dots;
	/**
	 * Index of the dot currently shown as selected (disabled). setCurDot re-enables it when
	 * another page is selected.
	 */
	private int currentIndex = 0;
	EmotionGvAdapter egvadapter;
	List<String> emotionNames;
	LinearLayout ll;
	private int index = 0;
	View view;
	/**
	 * Chooses the emoji set in EmotionUtils.data and the column count: 7 for type 0, 4 for any
	 * other value.
	 */
	private int type = 0;
	private int columnCount;
	public ViewPager emotionvp;
	public ArrayList<Fragment> mFragmentList;
	private Handler myHandler;

	/**
	 * The framework recreates fragments through the no-argument constructor; such an instance shows
	 * type 0.
	 */
	public EmotionFragment() {
	}

	public EmotionFragment(int index, ArrayList<Fragment> mFragmentList, int type, Handler mh) {
		this.index = index;
		this.mFragmentList = mFragmentList;
		this.type = type;
		myHandler = mh;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.emotionfragment, container, false);
		emotionvp = (ViewPager) view.findViewById(R.id.emotionvp);
		emotionvp.setOnPageChangeListener(this);
//如果列表中的item有改变，就需要为adapter（pageradapter）设置新的DataSet，然后调用adapter.notifyDataSetChanged()使得界面显示可以与时更新.
		gvs = new ArrayList<View>();

		emotionNames = new ArrayList<String>();

		vpAdapter = new EmotionPagerAdapter(gvs);

		emotionvp.setAdapter(vpAdapter);

		ll = (LinearLayout) view.findViewById(R.id.ll);
		initEmotion(type, mFragmentList);

		return view;

	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * It can run again to switch sets, because it clears the page list and hides the old dots
	 * before rebuilding. It needs onCreateView to have run first, since it uses vpAdapter,
	 * emotionvp and ll.
	 */
	public void initEmotion(int type, ArrayList<Fragment> fragmentList) {
		this.mFragmentList = fragmentList;
		if (type == 0) {
			columnCount = 7;

		} else {
			columnCount = 4;
		}

		if (gvs.size() != 0) {
			gvs.clear();
		}
		if (emotionNames.size() != 0) {
			emotionNames.clear();
		}

		int screenWidth = DensityUtil.getScreenWidthPixels(getActivity());
		// 计算表情显示的间距
		int spacing = DensityUtil.dp2px(getActivity(), 8);

		// Example: at 1080 px with 24 px spacing, 7 columns give cells (1080 - 192) / 7 = 126 px
		// wide, and 4 columns give (1080 - 120) / 4 = 240 px.
		int gvWidth = screenWidth ;

		// 计算表情显示的宽度
		int itemWidth = (gvWidth - spacing * (columnCount + 1)) / (columnCount);
		// 表情显示的高度
		int gvHeight = DensityUtil.dp2px(getActivity(), 150);
		// 讲所有的表情封装到list中

		emotionNames = new ArrayList<String>();
		// A page takes columnCount * 3 − 1 emojis (20 for type 0, 11 otherwise). That leaves one cell
		// short of three rows, because the click handler treats the adapter's last position as the
		// delete key. A new list is started per page rather than cleared.
		for (String emojiName : EmotionUtils.data.get(type).keySet()) {
			System.out.println(emojiName);
			emotionNames.add(emojiName);
			// Example: 45 names of type 0 give pages of 20, 20 and 5.
			if (emotionNames.size() == columnCount * 3-1) {
				GridView gv = createEmotionGridView(emotionNames, gvWidth, spacing, itemWidth, gvHeight, type);
				gvs.add(gv);
				// 添加完一组表情,重新创建一个表情名字集合
				emotionNames = new ArrayList<String>();
			}
		}

		// 判断最后是否有不完整的页
		if (emotionNames.size() > 0) {
			GridView gv = createEmotionGridView(emotionNames, gvWidth, spacing, itemWidth, gvHeight, type);
			gvs.add(gv);
		}
		// 将GridView集合交给ViewPager处理
		vpAdapter.notifyDataSetChanged();
		// 设置ViewPager的宽高
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gvWidth, gvHeight);
		// The pager takes the full screen width and the fixed 150 dp height given to each
		// GridView.
		emotionvp.setLayoutParams(params);
		// 初始化底部的点
		initDots();
	}

	/**
	 * 创建显示表情的GridView
	 */
	private GridView createEmotionGridView(final List<String> emotionNames, int gvWidth, int padding, int itemWidth,
			int gvHeight, int type) {
		GridView gv = new GridView(getActivity());
		gv.setBackgroundColor(Color.parseColor("#FFFFFF"));
		gv.setSelector(android.R.color.transparent);
		// 设置列数
		gv.setNumColumns(columnCount);
		gv.setPadding(padding, padding, padding, padding);
		gv.setHorizontalSpacing(padding);
		gv.setVerticalSpacing(padding);

		// 设置GridView的宽高
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(gvWidth, gvHeight);
		gv.setLayoutParams(params);
		// egvadapter ends up holding only the last page's adapter. The click handler reads the
		// adapter from parent, so each page acts on its own names.
		egvadapter = new EmotionGvAdapter(getActivity(), emotionNames, itemWidth,type);
		egvadapter.notifyDataSetChanged();
		gv.setAdapter(egvadapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The host activity must be a NewsDetailActivity, or this cast throws.
				EditText commentEdit = ((NewsDetailActivity) getActivity()).commentEdit;
				Adapter itemAdapter = parent.getAdapter();
				if (itemAdapter instanceof EmotionGvAdapter) {
					EmotionGvAdapter emotionGvAdapter = (EmotionGvAdapter) itemAdapter;
					// 点击的是表情删除键
				
					if (position == emotionGvAdapter.getCount() - 1) {

				
						// Sends a delete key press to this screen's comment field, removing one
						// character or emoji span before the cursor.
						commentEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					} else {
						// 如果点击了表情,将表情名字获取到
						String emotionName = emotionGvAdapter.getItem(position);
					
					
						// Example: with text of length 2, the cursor at 1 and a 4-character name,
						// the name goes between the two characters and the cursor ends at 5.
						int curPosition = commentEdit.getSelectionStart();
						StringBuilder sb = new StringBuilder(commentEdit.getText().toString());
						// 将表情字符串,显示成对于图片
						sb.insert(curPosition, emotionName);
						// The whole text, not just the new name, goes through
						// StringUtils.getEmotionContent and replaces the field's contents.
						commentEdit.setText(StringUtils.getEmotionContent(getActivity(),
								commentEdit, sb.toString()));
						// 将光标设置到新增完表情的右侧
						commentEdit.setSelection(curPosition + emotionName.length());

					}

				}
			}
		});
		return gv;
	}

	/**
	 * 初始化显示表情的ViewPager的底部圆点
	 */
	private void initDots() {
		// Hiding the earlier dots first means a set with fewer pages leaves no stale dots visible.
		if (dots != null) {
			for (int i = 0; i < dots.length; i++) {
				dots[i].setVisibility(View.GONE);
			}
			dots = null;
		}

		// No dots are created here. The first gvs.size() children of ll are reused, so ll must
		// hold at least that many ImageView children.
		dots = new ImageView[gvs.size()];
		Log.e("gvs", gvs.size() + "))))");
		// 循环取得小点图片
		for (int i = 0; i < gvs.size(); i++) {
			Log.e("___", i + "))))");
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为未选中状态
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
			dots[i].setVisibility(View.VISIBLE);
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为选中状态
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

		// 每次切换时，更换底部小点位置
		setCurDot(arg0);
	}

	private void setCurDot(int position) {
		// Without the equality check, disabling and then re-enabling the same dot would leave no
		// dot marked as selected.
		if (position < 0 || position > gvs.size() - 1 || currentIndex == position) {
			return;
		}
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = position;
	}

}
