/*
 * Starts the system picker for any image, only on first creation. When the picker returns, it
 * decodes the chosen image, shrinks it with CommonUtil.compressImageByMatrix, encodes it as JPEG
 * and hands the bytes back before finishing. Any failure, cancellation or empty reply ends with
 * RESULT_CANCELED.
 */
package com.pelderix.roadnews.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pelderix.roadnews.entity.ActionMsg;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.SysApplication;

import java.io.ByteArrayOutputStream;

/**
 * 从相册选择一张图片，以字节数组（extra "bitmap"）返回给调用者；取消时不返回Intent
 */
public class LoadImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// Runs only on a fresh start; if the activity is recreated, the picker launched earlier is
		// still pending and its result still arrives in onActivityResult.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, ActionMsg.PHOTO_PICKED_WITH_DATA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ActionMsg.PHOTO_PICKED_WITH_DATA) {
			Uri uri = (data == null) ? null : data.getData();
			if (resultCode == RESULT_OK && uri != null) {
				try {
					Bitmap bit = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					// 压缩后再返回，头像不需要原图大小
					bit = CommonUtil.compressImageByMatrix(bit);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Quality 100 adds no further JPEG loss to the already shrunk bitmap.
					bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					Intent result = new Intent();
					result.putExtra("bitmap", baos.toByteArray());
					setResult(RESULT_OK, result);
				} catch (Exception e) {
					e.printStackTrace();
					setResult(RESULT_CANCELED);
				}
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}
