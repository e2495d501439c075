/*
 * Each button starts the camera with an output file chosen in capture, starts the gallery picker,
 * or closes the screen. The file path is kept in a field between capture and onActivityResult.
 * onActivityResult copies the path, or the picked Uri, into the result for the caller and then
 * finishes.
 */
package com.pelderix.roadnews.deprecated;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import com.pelderix.roadnews.R;
import com.pelderix.roadnews.entity.Constants;

import java.io.File;

/**
 * 拍摄页：拍照、录像或从相册选图，把结果交给NewsAddActivity。
 * 结果码 1：照片文件（extra "path"）；2：视频文件（extra "path"）；3：相册图片（Intent的data为其Uri）。
 * 其它结果码（返回、取消）表示放弃。
 */
public class ShotActivity extends Activity implements OnClickListener {
	/**
	 * These request codes are reused as the result codes handed back, so the caller tells photo,
	 * video and gallery apart by resultCode.
	 */
	static final int PHOTO = 1, VIDEO = 2, PICK = 3;
	private String path; // 拍照或录像的文件路径

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shot);
		findViewById(R.id.shot_photo).setOnClickListener(this);
		findViewById(R.id.shot_video).setOnClickListener(this);
		findViewById(R.id.shot_pick).setOnClickListener(this);
		findViewById(R.id.shot_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shot_photo:
			capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", PHOTO);
			break;
		case R.id.shot_video:
			capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", VIDEO);
			break;
		case R.id.shot_pick:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK);
			break;
		default:
			finish();
			break;
		}
	}

	// 调用相机，拍摄结果写到存储卡上的文件
	private void capture(String action, String ext, int requestCode) {
		File dir = new File(Constants.fileFolder);
		dir.mkdirs();
		// The file is named by the current time in milliseconds plus the extension, inside
		// Constants.fileFolder, which is created first if it is absent.
		path = new File(dir, System.currentTimeMillis() + ext).getPath();
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return; // 相机或相册里取消了，留在本页重新选择
		}
		if (requestCode == PICK) {
			setResult(PICK, new Intent().setData(data.getData()));
		} else {
			// For PHOTO or VIDEO this returns the path chosen before the camera started; the
			// camera wrote to that file through EXTRA_OUTPUT.
			setResult(requestCode, new Intent().putExtra("path", path));
		}
		finish();
	}
}
