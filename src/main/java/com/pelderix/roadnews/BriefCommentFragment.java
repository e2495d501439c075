/*
 * Shows a list of quick comments parsed from a JSON message and hands a tapped comment to the host
 * screen through a Handler. The constructor stores the JSON text, socket client and handler.
 * onCreateView sizes the list, binds a SimpleAdapter to the data list and then calls getData to
 * fill it. A tap posts SEND_COMMENT with arg1 0 and the comment text as obj.
 */
package com.pelderix.roadnews;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BriefCommentFragment extends Fragment {

	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	public SimpleAdapter simpleAdapter;
	private ListView lv;
	private String brief_comment;
	private WebSocketClient wsc;
	private Handler myHandler;
	private CommonUtil comUtil;

	/**
	 * The framework recreates fragments through the no-argument constructor; such an instance starts
	 * with no quick comments.
	 */
	public BriefCommentFragment() {
		this("", null, null);
	}

	public BriefCommentFragment(String s, WebSocketClient w, Handler handler) {

		brief_comment = s;
		wsc = w;
		myHandler = handler;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater
				.inflate(R.layout.brief_fragment, container, false);
		lv = (ListView) rootView.findViewById(R.id.lv);
		int gvWidth = DensityUtil.getScreenWidthPixels(getActivity());
		int spacing = DensityUtil.dp2px(getActivity(), 8);
		// Cell width for seven columns with eight gaps. With a 1080 px screen and 24 px spacing,
		// (1080 - 192) / 7 = 126 px, so the list height is 126 * 3 + 96 = 474 px.
		int itemWidth = (gvWidth - spacing * 8) / 7;
		int gvHeight = itemWidth * 3 + spacing * 4;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gvWidth, gvHeight);
		lv.setLayoutParams(params);

		simpleAdapter = new SimpleAdapter(getActivity(), data,
				R.layout.briefitem, new String[] { "comment" },
				new int[] { R.id.comment });
		lv.setAdapter(simpleAdapter);
		// comUtil must exist before getData runs, because getData uses it for the empty-list
		// toast.
		comUtil = new CommonUtil(getActivity().getApplicationContext());
		getData(brief_comment);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				System.out.println(data.get(arg2).get("comment"));
				Message msg = myHandler.obtainMessage();
				msg.what = NewsDetailActivity.SEND_COMMENT;
				msg.arg1 = 0;
				msg.obj = data.get(arg2).get("comment");
				myHandler.sendMessage(msg);
			}
		});
		return rootView;
	}

	/**
	 * Replaces the list contents with the strings under content.brief_comment, each stored under
	 * the key "comment", which the adapter maps to the row. On malformed JSON, including the empty
	 * text from the no-argument constructor, the list stays empty and the adapter still refreshes.
	 * It must run after onCreateView, since it uses simpleAdapter and comUtil.
	 */
	public List<HashMap<String, String>> getData(String s) {
		Log.e("getData",s);
		data.clear();

		JSONArray arr;
		try {
			JSONObject j = new JSONObject(s);

			JSONObject subj = j.getJSONObject("content");

			arr = subj.getJSONArray("brief_comment");

			if (arr.length() == 0) {
				comUtil.showToastShort("获取快速评论失败");
			}
			for (int i = 0; i < arr.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("comment", arr.getString(i));
				data.add(map);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();

		}
		simpleAdapter.notifyDataSetChanged();
		return data;

	}
	

	@Override
	public void onPause() {
		super.onPause();
	}

}
