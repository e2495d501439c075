/*
 * Lets the user compose a news post from up to four photos or videos and send it over the shared
 * WebSocket client. Each ShotActivity result fills the next slot of four parallel lists
 * (bitmapList, isPicList, videoList, uploadList), with count as the number of filled slots, and
 * starts a MyTask that sends the Base64 media and stores the reply's URLs in that slot's
 * uploadList entry. checkCurrentImg turns count into the next empty thumbnail, and the delete
 * handlers remove a slot from every list and redraw the thumbnails after it. Submit starts a
 * MyTask that waits on the static isEnd flag and then sends an AddNews message built from the
 * title, location and uploaded media. Upload tasks wait on the static isRunning flag, which only
 * setIsRunning clears.
 */
package com.pelderix.roadnews.deprecated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelderix.roadnews.R;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.LocationUtil;
import com.pelderix.roadnews.util.NetUtil;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;
import com.pelderix.roadnews.view.MatrixImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NewsAddActivity extends Activity {
	public String TAG = "AddShowActivity";
	private TextView back, submit;
	/**
	 * Static so the static setters can change them without an instance; isEnd is raised by an
	 * upload's onPostExecute and polled by the submit task, and isRunning holds each upload task
	 * in its wait loop.
	 */
	private static Boolean isEnd,canBeSee=true,isRunning=false;
	private RelativeLayout mainbox;
	private ImageView img1, img2, img3, img4, img5, currentImg;
	/**
	 * Number of filled slots, from 0 to 4; it is also the index of the next empty slot in imgList,
	 * delList and playList.
	 */
	public int count = 0;
	/**
	 * Set to 0 for photos and picked images and to 1 for videos in onActivityResult.
	 */
	private int type = 0;
	private MatrixImageView big;
	private Button del1, del2, del3, del4, currentBtn;
	private ImageButton play1, play2, play3, play4;
	private List<Button> delList;
	private List<ImageButton> playList;
	private List<Bitmap> bitmapList;
	/**
	 * The four slot thumbnails in slot order; img5 is not included and becomes currentImg only
	 * when count reaches 4.
	 */
	private ImageView[] imgList;
	/**
	 * Maps the slot index that a video result filled to the video's file path.
	 */
	private HashMap<Integer, String> map;
	private NetUtil netUtil;
	private CommonUtil comUtil;
	private InputMethodManager manager;
	private static final int CONNECTED = 3;
	private WebSocketClient wsc;
	/**
	 * Rebuilt for every outgoing message, both in onActivityResult and in the submit task's
	 * doInBackground.
	 */
	private JSONObject params, obj;
	private EditText ed;
	/**
	 * Stays true until the submit task has finished waiting; onPostExecute records upload replies
	 * only while it is true.
	 */
	private Boolean isEditing=true;
	private List<Boolean> isPicList;
	private VideoView videoView;
	private List<String> videoList;
	 private MediaController mc; 
	private LocationUtil locationUtil;
	private JSONObject location,source;
	/**
	 * One map per filled slot, holding the media type and, once the upload reply arrives, its URL
	 * and sURL.
	 */
	private List<HashMap<String,String>> uploadList;
	private JSONArray media;
	Bitmap image = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// 调用相机拍照
		Intent intent = new Intent(getApplicationContext(),
				ShotActivity.class);
		// The result arrives in onActivityResult only after onCreate has returned, so every view
		// below is bound by then; cancelling this first shot with no slot filled finishes the
		// activity.
		startActivityForResult(intent,
				1);

		setContentView(R.layout.activity_addshow);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		netUtil = new NetUtil(getApplicationContext());
		comUtil = new CommonUtil(getApplicationContext());
		locationUtil = new LocationUtil(getApplicationContext());
		uploadList=new ArrayList<HashMap<String,String>>();
		ed = (EditText) findViewById(R.id.title);
		ed.setPadding(15, 0, 0, 0);
		playList = new ArrayList<ImageButton>();
		play1 = (ImageButton) findViewById(R.id.play1);
		play2 = (ImageButton) findViewById(R.id.play2);
		play3 = (ImageButton) findViewById(R.id.play3);
		play4 = (ImageButton) findViewById(R.id.play4);
		playList.add(play1);
		playList.add(play2);
		playList.add(play3);
		playList.add(play4);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		// imgList, delList and playList use the same order, so index i refers to the same slot in
		// all three.
		imgList = new ImageView[] { img1, img2, img3, img4 };
		img5 = (ImageView) findViewById(R.id.img5);
		submit = (TextView) findViewById(R.id.sub);
		back = (TextView) findViewById(R.id.back);
		del1 = (Button) findViewById(R.id.del1);
		del2 = (Button) findViewById(R.id.del2);
		del3 = (Button) findViewById(R.id.del3);
		del4 = (Button) findViewById(R.id.del4);
		map = new HashMap<Integer, String>();
		bitmapList = new ArrayList<Bitmap>();
		delList = new ArrayList<Button>();
		isPicList=new ArrayList<Boolean>();
		videoList=new ArrayList<String>();
		videoView=(VideoView)findViewById(R.id.VideoView01);
		mc= new MediaController(this.getApplicationContext());
		mc.setAnchorView(videoView);
		mc.setKeepScreenOn(true); 
		delList.add(del1);
		delList.add(del2);
		delList.add(del3);
		delList.add(del4);
		// Delete buttons stay disabled until their slot is filled; onActivityResult enables
		// delList.get(count - 1).
		for (Button del : delList) {
			del.setEnabled(false);
		}
		del1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// currentImg is the add placeholder just after the last filled slot, and it is
				// hidden because the placeholder moves back one place. Example with count 3: img4
				// is hidden, count becomes 2, checkCurrentImg makes img3 and del3 current, img3
				// shows the add icon and del3 is hidden, and img1 and img2 are redrawn from the
				// shortened bitmapList.
				currentImg.setVisibility(View.GONE);
				count--;
				checkCurrentImg();
				currentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.imgadd));
				currentBtn.setVisibility(View.GONE);
				currentBtn.setEnabled(false);
				// bitmapList, isPicList, videoList and uploadList are parallel lists indexed by slot, so one
				// index is removed from all four together. The thumbnails left of the removed slot
				// are then redrawn shifted down by one.
				bitmapList.remove(0);
				isPicList.remove(0);
				uploadList.remove(0);
				videoList.remove(0);
				checkPlay();
				for (int i = 0; i < count; i++) {
					imgList[i].setImageBitmap(bitmapList.get(i));
				}

			}
		});
		del2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as del1 for slot index 1.
				currentImg.setVisibility(View.GONE);
				count--;
				checkCurrentImg();
				currentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.imgadd));
				currentBtn.setVisibility(View.GONE);
				bitmapList.remove(1);
				isPicList.remove(1);
				uploadList.remove(1);
				videoList.remove(1);
				checkPlay();
				// Slots before index 1 keep their bitmaps, so only slots from 1 onward are redrawn
				// from the shortened bitmapList.
				for (int i = 1; i < count; i++) {
					imgList[i].setImageBitmap(bitmapList.get(i));
				}

			}
		});
		del3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as del1 for slot index 2; only slots from index 2 onward are redrawn.
				currentImg.setVisibility(View.GONE);
				count--;
				checkCurrentImg();
				currentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.imgadd));
				currentBtn.setVisibility(View.GONE);
				bitmapList.remove(2);
				isPicList.remove(2);
				uploadList.remove(2);
				videoList.remove(2);
				checkPlay();
				for (int i = 2; i < count; i++) {
					imgList[i].setImageBitmap(bitmapList.get(i));
				}

			}
		});
		del4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Slot index 3 is the last, so no later thumbnail has to shift. With four slots
				// filled, count goes from 4 to 3 and checkCurrentImg makes img4 and del4 current
				// again.
				count--;
				checkCurrentImg();
				currentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.imgadd));
				currentBtn.setVisibility(View.GONE);
				bitmapList.remove(3);
				isPicList.remove(3);
				uploadList.remove(3);
				videoList.remove(3);
				checkPlay();
			}
		});

		big = (MatrixImageView) findViewById(R.id.big);
		mainbox = (RelativeLayout) findViewById(R.id.mainbox);
		// 访问后台接口参数
		params = new JSONObject();
		obj = new JSONObject();
		// At first only the first slot responds; checkCurrentImg enables the next thumbnail as
		// count grows.
		img2.setEnabled(false);
		img3.setEnabled(false);
		img4.setEnabled(false);
		currentImg = img1;
		currentBtn = del1;
		videoView.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the playing video stops it and returns to the main layout;
				// returning false does not consume the touch.
				videoView.stopPlayback();
				videoView.setVisibility(View.GONE);
				mainbox.setVisibility(View.VISIBLE);
				Log.e("heheheh", "哔了狗了");
				return false;
			}});
		videoView.setOnCompletionListener(new OnCompletionListener() {//循环播放

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restarting on completion makes the preview loop until it is touched or dismissed
				// with back.
				videoView.start();
			}});
		big.setOnSingleTapListener(new MatrixImageView.OnSingleTapListener() {

			@Override
			public void onSingleTap() {
				// A single tap on the enlarged image resets its scale type so the next image opens
				// fitted, then shows the main layout again.
				big.setScaleType(ScaleType.FIT_CENTER);
				big.setVisibility(View.GONE);
				 mainbox.setVisibility(View.VISIBLE);
			}
		});

		img1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no slot filled, img1 is the add placeholder and opens ShotActivity again.
				// Otherwise isPicList picks between the full-screen image in big and playback of
				// the slot's file path in videoView.
				if (count == 0) {
					Intent intent = new Intent(getApplicationContext(),
							ShotActivity.class);
					startActivityForResult(intent,
							1);
				} 
				else 
				{
					if(isPicList.get(0))
					{
						big.setVisibility(View.VISIBLE);
						mainbox.setVisibility(View.GONE);
						big.setImageBitmap(bitmapList.get(0));
					}
					else
					{
						mainbox.setVisibility(View.GONE);
						videoView.setVisibility(View.VISIBLE);
						videoView.setVideoPath(videoList.get(0));
						videoView.start();
					}
				}
			}
		});
		// Play buttons are visible only on video slots (see checkPlay), and each plays that slot's
		// path directly.
		play1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mainbox.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				videoView.setVideoPath(videoList.get(0));
				videoView.requestFocus();
				videoView.start();
			}
			});
		img2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as img1 for slot index 1: it is the placeholder exactly when count is 1.
				if (count == 1) {
					Intent intent = new Intent(getApplicationContext(),
							ShotActivity.class);
					 startActivityForResult(intent,
					 1);
				} 
				else
				{
					if(isPicList.get(1)){
						big.setVisibility(View.VISIBLE);
						mainbox.setVisibility(View.GONE);
						big.setImageBitmap(bitmapList.get(1));
					}
					else
					{
						mainbox.setVisibility(View.GONE);
						videoView.setVisibility(View.VISIBLE);
						videoView.setVideoPath(videoList.get(1));
						videoView.requestFocus();
						videoView.start();
					}
				}
			}
		});
		play2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mainbox.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				videoView.setVideoPath(videoList.get(1));
				videoView.requestFocus();
				videoView.start();
			}
			});
		img3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as img1 for slot index 2: it is the placeholder when count is 2.
				if (count == 2) {
					Intent intent = new Intent(getApplicationContext(),
							ShotActivity.class);
					startActivityForResult(intent,
							1);
				} 
				else
				{
					if(isPicList.get(2)){
						big.setVisibility(View.VISIBLE);
						mainbox.setVisibility(View.GONE);
						big.setImageBitmap(bitmapList.get(2));
					}
					else
					{
						mainbox.setVisibility(View.GONE);
						videoView.setVisibility(View.VISIBLE);
						videoView.setVideoPath(videoList.get(2));
						videoView.requestFocus();
						videoView.start();
					}
				}
			}
		});
		play3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mainbox.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				videoView.setVideoPath(videoList.get(2));
				videoView.requestFocus();
				videoView.start();
			}
			});
		img4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as img1 for slot index 3: it is the placeholder when count is 3.
				if (count == 3) {
					Intent intent = new Intent(getApplicationContext(),
							ShotActivity.class);
					startActivityForResult(intent,
							1);
				}else
				{
					if(isPicList.get(3)){
						big.setVisibility(View.VISIBLE);
						mainbox.setVisibility(View.GONE);
						big.setImageBitmap(bitmapList.get(3));
					}
					else
					{
						mainbox.setVisibility(View.GONE);
						videoView.setVisibility(View.VISIBLE);
						videoView.setVideoPath(videoList.get(3));
						videoView.requestFocus();
						videoView.start();
					}
				}
			}
		});
		play4.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mainbox.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				videoView.setVideoPath(videoList.get(3));
				videoView.requestFocus();
				videoView.start();
			}
			});
		
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交
				System.out.println("submit");
				// Needs a non-empty title and at least one filled slot before it submits.
				if (ed.getText().toString().equals("")) {
					ed.requestFocus();
					comUtil.showToastShort("请输入标题");
				} else {
					if (count==0) {
						comUtil.showToastShort("请插入图片");
					} else {
						// MyTask is an inner class, so after finish() it keeps reading this
						// activity's fields, such as ed and uploadList, while it waits for isEnd.
						MyTask mTask = new MyTask();
						mTask.execute("addnews");
						finish();
					}
				}
			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back chooses by the visible view. On the main layout it asks before finishing,
				// and on the video or the enlarged image it returns to the main layout. onKeyDown
				// repeats this for the hardware back key.
				if (mainbox.getVisibility() == View.VISIBLE) {
					Dialog dialog = new AlertDialog.Builder(
							NewsAddActivity.this).setMessage("是否放弃编辑")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				} 
				else if (videoView.getVisibility()==View.VISIBLE)
				{
					videoView.setVisibility(View.GONE);
					mainbox.setVisibility(View.VISIBLE);
				}
				else if (big.getVisibility() == View.VISIBLE) {
					big.setScaleType(ScaleType.FIT_CENTER);
					big.setVisibility(View.GONE);
					mainbox.setVisibility(View.VISIBLE);
				} 
			}
		});
		initSocket();
		hideKeyboard();
	}

	public void initSocket() {
		// Takes the shared client from WebSocketUtil and registers handlers for the UploadMedia
		// and AddNews action names before posting CONNECTED to myHandler.
		wsc = WebSocketUtil.getInstance();
		WebSocketUtil.registerAction("UploadMedia", new IActionHandler() {
			@Override
			public void handleMsg(String msg) {
			}
		});
		WebSocketUtil.registerAction("AddNews", new IActionHandler() {
			@Override
			public void handleMsg(String msg) {
			}
		});
		myHandler.sendEmptyMessage(CONNECTED);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Switches on resultCode and not on requestCode, because every launch uses request code 1.
		// PHOTO and VIDEO carry a file path extra, and PICK carries a content Uri.
		switch (resultCode) {
		case ShotActivity.PHOTO:
			String path = data.getStringExtra("path");
			System.out.println(path);
			// videoList gets an entry for photos too, so that its indexes stay aligned with
			// bitmapList and isPicList.
			videoList.add(path);
			// BitmapFactory.decodeFile returns null for a file it cannot decode.
			image = getBitmapForFile(path);
			if (image != null) {
				currentImg.setImageBitmap(image);
				bitmapList.add(image);
				isPicList.add(true);
				delList.get(count).setVisibility(View.VISIBLE);
				System.out.println("hahahahaha~~~~");
				
			}
			// 图片上传
			type = 0;
			try {
				params = new JSONObject();
				obj = new JSONObject();
				params.put("action", "UploadMedia");
				params.put("type", "0");
				params.put("userid", UserUtil.getId(getApplicationContext()));
				params.put("media", this.bitmaptoString(image,
						100));
				obj.put("event", "action");
				obj.put("params", params);
				Log.e("action:", obj.toString());
				
				// The task's item map joins uploadList before execute, so its index matches the
				// slot. onPostExecute later adds URL and sURL to this same map object.
				MyTask mTask=new MyTask();
				mTask.item.put("type", "0");
				uploadList.add(mTask.item);
				Log.e("1", "1");
				mTask.execute(obj.toString());
				Log.e("2", "2");
				// count grows only after the task is queued. checkCurrentImg then moves to the
				// next empty slot, and with four slots filled currentImg becomes img5, which is
				// not made visible.
				count++;
				checkCurrentImg();
				if(currentImg!=img5)
				{
					currentImg.setVisibility(View.VISIBLE);
				}
				// count - 1 is the slot just filled, whose thumbnail and delete button now
				// respond.
				imgList[count-1].setEnabled(true);
				delList.get(count - 1).setEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.toString());
			}
			break;
		case ShotActivity.VIDEO:
			type = 1;
			try {
				String videoPath=data.getStringExtra("path");
				Log.e("pa",videoPath);
				// Pushed before the thumbnail so videoList keeps the same index as bitmapList and
				// isPicList.
				videoList.add(videoPath);
				map.put(count, videoPath);
				MediaMetadataRetriever retriever=new MediaMetadataRetriever();
				retriever.setDataSource(videoPath);
				// The whole video file is read into memory and Base64-encoded before it is sent.
				String videoBase =encodeBase64File(videoPath);
				// 把编码后的视频写到外部存储
				byte[] bytes=videoBase.getBytes();
				FileOutputStream out = new FileOutputStream("/storage/emulated/0/out.txt");
	            out.write(bytes,0,bytes.length);
	            out.close();
				// getFrameAtTime takes microseconds, so 1000000 takes the snapshot frame at one
				// second into the video.
				image=retriever.getFrameAtTime(1000000);
				bitmapList.add(image);
				// Shows this slot's play overlay; count still points at the slot being filled
				// here.
				playList.get(count).setVisibility(View.VISIBLE);
				isPicList.add(false);
				delList.get(count).setVisibility(View.VISIBLE);
				currentImg.setImageBitmap(image);
				// 视频上传
				params = new JSONObject();
				obj = new JSONObject();
				params.put("userid",UserUtil.getId(getApplicationContext()));
				params.put("action", "UploadMedia");
				params.put("type", "1");
				params.put("media", videoBase);
				// The snapshot goes as a JPEG at quality 100 next to the video data.
				params.put("snapshot", bitmaptoString(image,
						100));
				obj.put("event", "action");
				obj.put("params", params);
				System.out.println("obj" +obj.toString());
				

				MyTask mTask=new MyTask();
				mTask.item.put("type", "1");
				uploadList.add(mTask.item);
				mTask.execute(obj.toString());
				count++;
				checkCurrentImg();
				if(currentImg!=img5)
				{
					currentImg.setVisibility(View.VISIBLE);
				}
				imgList[count-1].setEnabled(true);
				delList.get(count - 1).setEnabled(true);
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ShotActivity.PICK:
			Log.e("3", "3");
			System.out.println("3");
			// Keeps videoList aligned with the other slot lists; picked images have no playable
			// path.
			videoList.add("");
			Uri uri;
			if (data!=null) {
				uri = data.getData();
				image = getBitmapFromUri(uri);
				if (image == null) {
					// not a picture that can be read: no slot is filled
					videoList.remove(videoList.size() - 1);
					comUtil.showToastShort("上传失败");
					break;
				}
				currentImg.setImageBitmap(image);
				bitmapList.add(image);
				isPicList.add(true);
				delList.get(count).setVisibility(View.VISIBLE);
				// 上传图片文件
				try {
					params = new JSONObject();
					obj = new JSONObject();
					params.put("action", "UploadMedia");
					params.put("type", "0");
					params.put("userid", UserUtil.getId(getApplicationContext()));
					params.put("media", this.bitmaptoString(image,
							100));
					obj.put("event", "action");
					obj.put("params", params);
					Log.e("action:", obj.toString());
					
					MyTask mTask = new MyTask();
					mTask.item.put("type", "0");
					uploadList.add(mTask.item);
					mTask.execute(obj.toString());
					count++;				
					checkCurrentImg();
					if(currentImg!=img5)
					{
						currentImg.setVisibility(View.VISIBLE);
					}
					imgList[count-1].setEnabled(true);
					delList.get(count - 1).setEnabled(true);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			break;
		default:
			// Any other result code, such as a cancelled shot, finishes the activity only while no
			// slot is filled.
			if (count == 0) {
				finish();
			}
			break;
		}
		// Runs after every result branch, including the failed pick that breaks out of the case.
		hideKeyboard();
	}

	// 从Uri读取Bitmap，失败时返回null
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap=null;
		try {
			// Any exception is caught and logged, and the method then returns null.
			bitmap = MediaStore.Images.Media
					.getBitmap(getApplicationContext().getContentResolver(), uri);
		} catch (Exception e) {
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 将图片转换成JPEG格式，并以Base64编码化
	 * 
	 * @param bitmap
	 * @param bitmapQuality
	 * @return
	 */
	public String bitmaptoString(Bitmap bitmap, int bitmapQuality) {
		// bitmapQuality is passed to Bitmap.compress, which takes 0 to 100. Base64.DEFAULT wraps
		// the output into lines.
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, bitmapQuality, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * 对视频文件进行Base64编码化
	 * 
	 */
	public static String encodeBase64File(String path) throws Exception {  
		// IOExceptions are printed and not rethrown.
		File file = new File(path); 	
		System.out.println(path);		
		byte[] data = null;
		try {
			InputStream in = new FileInputStream(file);
			// For a FileInputStream, available() gives the bytes left in the file, so the array is
			// sized to the whole file before a single read.
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Base64.encodeToString(data, Base64.DEFAULT);  
	}
	

	@SuppressLint("HandlerLeak") 
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// CONNECTED is posted by initSocket; both branches take no action.
			switch (msg.what) {
			case CONNECTED:
				break;
			default:
				break;
			}
		}
	};

	public void checkCurrentImg() {
		// Maps count to the next empty slot: n filled slots make thumbnail n+1 and delete button
		// n+1 current, enable that thumbnail and disable the later ones. Example: count 2 makes
		// img3 and del3 current, enables img3 and disables img4. Earlier slots are left unchanged,
		// and with count 4 only currentImg moves, to img5.
		switch (count) {
		case 0:
			currentImg = img1;
			currentBtn = del1;
			img1.setEnabled(true);
			img2.setEnabled(false);

			img3.setEnabled(false);

			img4.setEnabled(false);

			break;
		case 1:
			currentImg = img2;
			currentBtn = del2;
			img2.setEnabled(true);

			img3.setEnabled(false);

			img4.setEnabled(false);

			break;
		case 2:
			currentImg = img3;
			currentBtn = del3;
			img3.setEnabled(true);
	
			img4.setEnabled(false);

			break;
		case 3:
			currentImg = img4;
			currentBtn = del4;
			img4.setEnabled(true);

			break;
		case 4:
			currentImg = img5;

			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only warns with a toast when there is no network; the screen stays usable.
		if (!netUtil.isNetworkConnected()) {
			comUtil.showNetExceptionToast();
		}
		hideKeyboard();
	}
	
	//设置Cancanbesee的布尔值
	public static void setCanbe(boolean flag){
		// canBeSee starts as true and is changed only through this static setter.
		canBeSee=flag;
	}
	//取Cancansee的布尔值
	public static Boolean getCanbe(){
		return canBeSee;
	}

	// 从File路径生成Bitmap
	public static Bitmap getBitmapForFile(String filePath) {
		// Returns null when the file cannot be decoded.
		return BitmapFactory.decodeFile(filePath);
	}

	// 重设图片大小
	public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth) {
		// Keeps the aspect ratio: newHeight = newWidth * height / width, truncated to int.
		// Example: 1000x500 resized to 400 gives temp 0.5, newHeight 200 and scale factors 0.4 and
		// 0.4.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float temp = (float) height / width;
		int newHeight = (int) (newWidth * temp);
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		// The input bitmap is recycled, so callers must use only the returned bitmap afterwards.
		bitmap.recycle();
		return resizedBitmap;
	}

	@Override
	public void onResume() {
		// The soft-input mode is set before super.onResume, and the keyboard is then hidden
		// explicitly.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		super.onResume();
		hideKeyboard();

	}

	private void hideKeyboard() {
		// 输入法不是隐藏状态且有焦点时，收起键盘
		if (getWindow().getAttributes().softInputMode != LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// The window token comes from the focused view, so nothing is hidden when no view has
			// focus.
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
	}
	
	/**
	 * Shows the play overlay on each video slot and hides it on photo slots and empty slots.
	 * Example: isPicList [true, false] leaves only play2 visible. It is called after each delete
	 * so the overlays follow the shifted slots, and isPicList must hold no more than four entries.
	 */
	public void checkPlay()
	{
		for(int i=0;i<isPicList.size();i++)
		{
			if(isPicList.get(i))
			{
				playList.get(i).setVisibility(View.GONE);
			}
			else
			{
				playList.get(i).setVisibility(View.VISIBLE);
			}
		}
		for(int i=isPicList.size();i<4;i++)
		{
			playList.get(i).setVisibility(View.GONE);
		}
	}
	
	  /**
	   * Runs in two modes chosen by its first argument: the literal addnews submits the post, and
	   * any other value is a JSON upload message that is sent as is.
	   */
	  class MyTask extends AsyncTask<String,Integer,String>{  
		  // An upload's entry in uploadList, added with its slot and removed with it: the type is put in
		  // when the upload starts, URL and sURL when its reply comes.
		  HashMap<String,String> item=new HashMap<String,String>();
		  //2、onPreExecute方法用于在执行后台任务前做一些UI操作  
		    protected void onPreExecute() {  
		        super.onPreExecute();     
		    }  
		    //3、doInBackground方法内部执行后台任务,不可在此方法内修改UI  
		    protected String doInBackground(String... param) {  
		    	// Polls every 500 ms until isEnd is true, which an upload's onPostExecute sets.
		    	// setIsEnd lowers it again.
		    	if(param[0].equals("addnews"))
		    	{
		    		while(true)
		    		{
		    			try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		    			if(isEnd==true)
		    			{
		    				break;
		    			}

		    		}
		    		// Once submission starts, onPostExecute of later upload tasks no longer
		    		// records their results into uploadList.
		    		isEditing=false;
		    		try {
		    			params = new JSONObject();
						obj = new JSONObject();
						location =new JSONObject();
						source=new JSONObject();
						obj.put("event", "action");
						params.put("action", "AddNews");
						params.put("title",ed.getText().toString());
						params.put("platform","0");
						params.put("phone_num", UserUtil.getPhone(getApplicationContext()));
						
						Log.e("1", "1");
						location.put("addr", locationUtil.getAddress());
						Log.e("1", "2");
						location.put("longitude", locationUtil.getLongitude());
						Log.e("1", "3");
						location.put("latitude", locationUtil.getLatitude());
						Log.e("1", "4");
						params.put("location", location);
						media=new JSONArray();
						// Each uploadList entry holds the type, URL and sURL of one slot, in slot order. A
						// slot whose upload failed has no URL and is left out.
						for(int i=0;i<uploadList.size();i++)
						{
							HashMap<String,String> map=uploadList.get(i);
							if(map.get("URL")==null) continue;
							JSONObject t=new JSONObject();
							t.put("type", map.get("type"));
							t.put("sURL", map.get("sURL"));
							t.put("URL", map.get("URL"));
							media.put(t);
						}
						System.out.println("010101"+media.toString());
						params.put("media", media);
						source.put("sourceadmin", UserUtil.getId(getApplicationContext()));
						source.put("desc", "");
						params.put("source", source);
						obj.put("params", params);					
						Log.e("action:", obj.toString());
						// The submit branch returns null, so onPostExecute sees s as null with
						// isEditing false.
						wsc.send(obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}			
		    	}
		    	else
		    	{
		    		// isRunning is static and shared by all upload tasks. The loop below ends only
		    		// after setIsRunning clears it; it is raised before the send so that a fast
		    		// reply cannot clear it first.
		    		if(!isRunning)
		    		{
		    			isRunning=true;
		    		}
		    		// After sending, the task polls every 500 ms until setIsRunning clears the
		    		// flag.
		    		wsc.send(param[0]);
		    		Log.e("isRunning", isRunning+"");
		    		while(true)
		    		{
		    			try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
		    			if(isRunning==false)
		    			{
		    				break;
		    			}

		    		}
		    		// the reply to this upload: the next upload is sent only after this returns
		    		return WebSocketUtil.getPath();
		    	}
		    	return null;
		    }  
		    //4、onProgressUpdate方法用于更新进度信息    
		    protected void onProgressUpdate(Integer... progresses) {    
		        super.onProgressUpdate(progresses);
		    }    
		    //5、onPostExecute方法用于在执行完后台任务后更新UI,显示结果  
		    protected void onPostExecute(String s) { 
		        // Runs on the UI thread. content is read before code is checked, so a reply
		        // without a content object also lands in the catch and shows the failure toast.
		        super.onPostExecute(s);     
		        // Handles an upload's own reply, passed in as s by doInBackground, while not
		        // submitting.
		        if(isEditing==true&&s!=null)
		        {
		        	try {
						JSONObject obj=new JSONObject(s);
						JSONObject content=obj.getJSONObject("content");
						// Example: a reply whose code is 200 and whose content holds URL and sURL
						// fills this task's item, which is the same map stored in uploadList for
						// its slot.
						if(obj.get("code").toString().equals("200"))
						{
							item.put("URL", content.getString("URL"));
							item.put("sURL", content.getString("sURL"));
						}
						else
						{
							comUtil.showToastShort("上传失败");
						}
					} catch (Exception e) {
						comUtil.showToastShort("上传失败");
					}
    		        
		        	System.out.println("haha"+s);
		        	// Set after every handled reply, success or not, which releases a submit task
		        	// waiting in doInBackground.
		        	isEnd=true;
		        }
		        else if(isEditing==false&&isRunning==false)
		        {
		        	System.out.println("提交新闻");
		        }
		        else
		        {
		        	System.out.println("picvideo"+isEditing+"isrunning"+isRunning);
		        }
		    }  
		}
	  public static void setIsRunning()
	  {
		  // Clearing the flag lets the waiting upload task leave its polling loop within about 500
		  // ms.
		  isRunning=false;
	  }
	  public static void setIsEnd()
	  {
		  // Lowering the flag makes a later submit task wait until the next upload reply raises
		  // it.
		  isEnd=false;
	  }
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result;
			// Every back key-down is handled here the same way as the on-screen back and returns
			// true, so the default finish does not run. Other keys go to the superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (mainbox.getVisibility() == View.VISIBLE) {
					Dialog dialog = new AlertDialog.Builder(
							NewsAddActivity.this).setMessage("是否放弃编辑")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				} 
				else if (videoView.getVisibility()==View.VISIBLE)
				{
					videoView.setVisibility(View.GONE);
					mainbox.setVisibility(View.VISIBLE);
				}
				else if (big.getVisibility() == View.VISIBLE) {
					big.setScaleType(ScaleType.FIT_CENTER);
					big.setVisibility(View.GONE);
					mainbox.setVisibility(View.VISIBLE);
				} 
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		}
}
