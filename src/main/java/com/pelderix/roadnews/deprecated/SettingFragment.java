/*
 * Shows the signed-in user's avatar, name and tag, read from UserUtil each time the view is built,
 * and opens the rename, favourites and invite screens. initView counts its runs in a static
 * counter and keeps the title bar in a static field, so the static setTitleColor can recolour the
 * bar from outside. Before the first initView, setTitleColor does nothing; initView calls it again
 * once the bar exists.
 */
package com.pelderix.roadnews.deprecated;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.Favorites;
import com.pelderix.roadnews.InviteShowActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.entity.ActionMsg;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.setting.EditNameActivity;
import com.pelderix.roadnews.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人页（主界面第四个标签）：头像、用户名、人物标签，进入修改用户名、我的收藏、邀请好友
 */
public class SettingFragment extends Fragment {
	public static String TAG = "SettingFragment";
	/**
	 * Static, so it holds the title bar of the most recently built view, across all instances.
	 */
	private static RelativeLayout activityTitle;
	private static int initViewCount = 0;
	// 与NewsActivity的人物标签一一对应
	private String[] userTagLetter = {"all", "dashu", "yujie", "luoli", "zhengtai"};
	/**
	 * Same order as userTagLetter: the text at index i names the tag stored as userTagLetter[i].
	 */
	private String[] userTagText = {"全部", "大叔", "御姐", "萝莉", "正太"};
	private ImageView avatar;
	private TextView username;
	private TextView grp;
	View view;

	public SettingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_setting, container, false);
		initView(view);
		return view;
	}

	public void initView(View v) {
		initViewCount++;
		activityTitle = (RelativeLayout) v.findViewById(R.id.activityTitle);
		setTitleColor();
		avatar = (ImageView) v.findViewById(R.id.avatar);
		username = (TextView) v.findViewById(R.id.username);
		grp = (TextView) v.findViewById(R.id.grp);
		ImageLoader.getInstance().displayImage(UserUtil.getAvatar(getActivity()), avatar, Constants.options,
				new Constants.AnimateFirstDisplayListener());
		username.setText(UserUtil.getUsername(getActivity()));
		String tag = UserUtil.getUserTag(getActivity());
		// Example: a stored tag "yujie" matches index 2 and shows "御姐". A tag that matches nothing
		// leaves whatever text the layout gave.
		for (int i = 0; i < userTagLetter.length; i++) {
			if (userTagLetter[i].equals(tag)) {
				grp.setText(userTagText[i]);
			}
		}
		// 修改用户名，返回新用户名（onActivityResult）
		v.findViewById(R.id.editName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), EditNameActivity.class);
				// Passes the name as it is currently displayed and the stored tag, so the edit
				// screen starts from what the user sees.
				intent.putExtra("username", username.getText().toString());
				intent.putExtra("grp", UserUtil.getUserTag(getActivity()));
				startActivityForResult(intent, ActionMsg.UPDTE_USERNAME_CODE);
			}
		});
		// 我的收藏
		v.findViewById(R.id.favorites).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Favorites.class));
			}
		});
		// 邀请好友
		v.findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), InviteShowActivity.class));
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares the result code, not the request code, with ActionMsg.UPDTE_USERNAME_CODE, so
		// the edit screen must finish with that code as its result for the new name to be shown.
		if (resultCode == ActionMsg.UPDTE_USERNAME_CODE && data != null) {
			username.setText(data.getStringExtra("username"));
		}
	}

	/**
	 * 主界面切换到本标签时调用，此时视图可能尚未创建；创建后在initView中再着色一次
	 */
	public static void setTitleColor() {
		if (initViewCount != 0) {
			activityTitle.setBackgroundColor(Color.parseColor(Constants.getAppColor()));
		}
	}
}
