/*
 * Backs a list of media URLs where each row shows either a picture or a video entry, chosen only
 * by whether the URL ends in "jpg". Pictures load through the shared Universal Image Loader
 * instance with the options built in the constructor. Tapping a picture moves viewPager to the
 * same position, hides mainBox and shows viewPagerLayout, so the pager's pages must follow the
 * order of list. Video rows show a play button whose tag holds the URL, and tapping it starts
 * VideoPlayActivity with that URL under "url".
 */
package com.pelderix.roadnews.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.pelderix.roadnews.R;
import com.pelderix.roadnews.deprecated.VideoPlayActivity;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.view.ExpandableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ImageItemAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;
	private LayoutInflater layoutInflater;
	private RelativeLayout mainBox;
	private LinearLayout viewPagerLayout;
	private ViewPager viewPager;
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();
	private int type = 0;
	private int flag = 0;

	public ImageItemAdapter(Context context, List<String> list,
			RelativeLayout mainBox, LinearLayout viewPagerLayout,
			ViewPager viewPager) {
		// Shows the stub drawable while loading, the empty drawable for an empty URI and the error
		// drawable on failure, and caches in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		this.mainBox = mainBox;
		this.viewPagerLayout = viewPagerLayout;
		this.viewPager = viewPager;
		this.list = list;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new row is inflated and its three views are cached in a ViewHolder
		// tag, while a reused row gets that holder back, so each branch below must set the
		// visibility of all three views.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.image_item, null);
			holder = new ViewHolder();
			holder.image = (ExpandableImageView) convertView
					.findViewById(R.id.image);
			holder.vv = (VideoView) convertView.findViewById(R.id.vv);
			holder.play = (ImageView) convertView.findViewById(R.id.play);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = list.get(position);
		// The test is case-sensitive and uses the last three characters: "a/photo.jpg" is a
		// picture, while "clip.mp4" and "photo.JPG" both go to the video branch.
		if (url.substring(url.length() - 3, url.length()).equals("jpg")) {
			holder.vv.setVisibility(View.GONE);
			holder.play.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			imageLoader.displayImage(url, holder.image, options,
					animateFirstListener);
		} else {
			holder.image.setVisibility(View.GONE);
			holder.vv.setVisibility(View.VISIBLE);
			holder.play.setVisibility(View.VISIBLE);
			// The play click listener reads the URL from this tag, not from the list.
			holder.play.setTag(url);
		}
		final ImageView play = holder.play;
		holder.play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ImageItemAdapter.this.context,
						VideoPlayActivity.class);
				intent.putExtra("url", play.getTag().toString());
				Log.e("pp", play.getTag().toString());
				ImageItemAdapter.this.context.startActivity(intent);
			}
		});
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(position);
				mainBox.setVisibility(View.GONE);
				viewPagerLayout.setVisibility(View.VISIBLE);
			}
		});
		return convertView;
	}

	class ViewHolder {
		VideoView vv;
		ImageView play;
		ExpandableImageView image;
	}

}
