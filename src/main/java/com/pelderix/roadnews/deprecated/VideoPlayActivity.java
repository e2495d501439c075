/*
 * Plays the video at the Intent's "url" string in a VideoView that is the whole content view, with
 * a MediaController attached, and starts playback as soon as the activity is created.
 */
package com.pelderix.roadnews.deprecated;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放视频：播放Intent中"url"所指的视频
 */
public class VideoPlayActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoView.start();
	}
}
