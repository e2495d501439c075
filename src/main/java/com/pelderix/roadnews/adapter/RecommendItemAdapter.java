/*
 * Fills one recommend_news_item row per map in the list, reusing rows and their cached child views
 * through a ViewHolder tag. The emotion index is fixed at construction, so every row shows the
 * same icon from NewsDetailActivity.emotionDrawables beside its own count. The picture comes from
 * firstImage, which parses the row's "img" text, and is loaded by the shared ImageLoader.
 */
package com.pelderix.roadnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderix.roadnews.NewsDetailActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.entity.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of recommended news: the first image of "img" (the news' media as JSON text), "title", and
 * "emo_num" beside the icon of the emotion at the index given.
 */
public class RecommendItemAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> list;
	/**
	 * An index into NewsDetailActivity.emotionDrawables, the same for all rows; it must lie within
	 * that array.
	 */
	private int emotion;
	private LayoutInflater layoutInflater;

	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();

	public class ViewHolder {
		public ImageView img;
		public TextView title;
		public ImageView emotion;
		public TextView emoNum;
	}

	public RecommendItemAdapter(Context context, List<HashMap<String, String>> list, int emotion) {
		this.context = context;
		this.list = list;
		this.emotion = emotion;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row keeps the layout
			// parameters its layout declares, and the list still does the attaching.
			convertView = layoutInflater.inflate(R.layout.recommend_news_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.emotion = (ImageView) convertView.findViewById(R.id.emotion);
			holder.emoNum = (TextView) convertView.findViewById(R.id.emo_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		holder.title.setText(map.get("title"));
		holder.emotion.setImageResource(NewsDetailActivity.emotionDrawables[emotion]);
		holder.emoNum.setText(map.get("emo_num"));
		// The "img" text is parsed again every time a row is bound, and a null from firstImage is
		// passed to the loader as the URL.
		imageLoader.displayImage(firstImage(map.get("img")), holder.img, Constants.options, animateFirstListener);
		return convertView;
	}

	/** The small image (else the image) of the first media item, or null when there is none. */
	private String firstImage(String media) {
		// Example: the text [{"sURL":"","URL":"u1"},{"sURL":"s2"}] gives "u1", because only index
		// 0 is read and its empty sURL falls back to URL. optString yields "" for a missing key,
		// so an item with neither key gives "". Text that is not a JSON array throws inside the
		// try and returns null.
		try {
			JSONArray arr = new JSONArray(media);
			if (arr.length() == 0) {
				return null;
			}
			JSONObject first = arr.getJSONObject(0);
			return first.optString("sURL").equals("") ? first.optString("URL") : first.optString("sURL");
		} catch (Exception e) {
			return null;
		}
	}
}
