/*
 * Gathers app-wide helpers: short toasts with an early cut-off timer, relative and absolute date
 * text from millisecond strings, image compression and Base64 conversion, an MD5-based action
 * code, and comma-separated timestamp logs on an ActionKPI record. Static methods need no
 * instance, while instance methods use the Context passed to the constructor for toasts, clipboard
 * and process lookup. showToastShort keeps the latest toast and timer in fields, so each call
 * replaces the one before. For a KPI record, setSend_Time must come first, because setRec_Time and
 * setDis_Time do nothing while the action name is still empty.
 */
package com.pelderix.roadnews.util;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.widget.Toast;

import com.pelderix.roadnews.R;
import com.pelderix.roadnews.entity.ActionKPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

public class CommonUtil {

	private static MediaPlayer mMediaPlayer = null;

	/**
	 * Context used by every instance method; it is held for the whole life of this object.
	 */
	private Context cxt;

	public CommonUtil(Context context) {
		cxt = context;
	}

	/**
	 * Number of timer runs after which the current short toast is cancelled.
	 */
	private int MaxTime = 2;

	private TimerTask mTimerTask = null;
	private Toast t;
	private Timer mTimer;

	/**
	 * Cancelling the previous toast first means fast repeated calls replace the message instead of
	 * queueing behind it.
	 */
	public void showToastShort(String msg) {
		if (t != null) {
			t.cancel();
		}
		t = Toast.makeText(cxt, msg, Toast.LENGTH_SHORT);
		t.show();

		this.execToast(t);
	}

	private void execToast(final Toast toast) {
		// The local copy lets the task cancel its own timer even after a later call reassigns
		// mTimer.
		final Timer timer = mTimer = new Timer();
		mTimerTask = new TimerTask() {
			private int mTimeCount;

			@Override
			public void run() {
				mTimeCount++;
				// Each call's task counts its own runs and cancels its own timer, so a second call
				// before this one's timer is done cancels neither timer early nor leaves one running.
				if (mTimeCount == MaxTime) {
					// 移除当前toast
					cancel();
					timer.cancel();
					toast.cancel();
				}
			}
		};
		// The first run is immediate (count 1) and the second comes 500 ms later (count 2 equals
		// MaxTime), so the toast is cut to about half a second.
		mTimer.schedule(mTimerTask, 0, 500);
	}

	public void showNetExceptionToast() {
		Toast.makeText(
				cxt,
				cxt.getResources().getString(R.string.network_exception),
				Toast.LENGTH_SHORT).show();
	}

	public void showToast(String msg) {
		Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(String msg) {

		Toast.makeText(cxt, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 时间转换
	 */
	public static String toDateString(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);

		// str must be a whole number of epoch milliseconds, or parseLong throws
		// NumberFormatException.
		long t = Long.parseLong(str);
		long c = System.currentTimeMillis();
		c = c - t;
		String result = "";
		// A negative difference means a future time, which gets month-day text instead of a
		// relative label.
		if (c < 0) {
			result = sdf.format(Long.valueOf(t));
		} else {
			// The difference is turned into whole minutes, for example 9,000,000 ms becomes 150
			// minutes, which is under 1440, so the result is 150/60 = 2 hours ago.
			c = c / 1000 / 60;
			if (c == 0) {
				result = "刚刚";
			} else if (c < 60) {
				result = c + "分钟前";
			} else if (c < 60 * 24) {
				result = c / 60 + "小时前";
			} else if (c < 60 * 24 * 2) {
				result = "昨天";
			} else if (c < 60 * 24 * 3) {
				result = "前天";
			} else {
				result = sdf.format(Long.valueOf(t));
			}
		}

		return result;
	}

	/**
	 * 转化为标准时间
	 */
	public static String toStandardDate(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		// new Long parses str as epoch milliseconds and throws NumberFormatException on
		// non-numeric text.
		return sdf.format(new Long(str));
	}

	/**
	 * 转化为标准时间
	 */
	public static String toStardarDay(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return sdf.format(new Long(str));
	}

	/**
	 * 包装
	 */
	public static JSONObject toAction(JSONObject params) {
		JSONObject action = new JSONObject();
		try {
			// A failed put is only logged, so the caller can get a partly filled envelope.
			action.put("event", "action");
			action.put("params", params);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return action;
	}

	/**
	 * 将Bitmap转换成字符串
	 */
	public static String bitmaptoString(Bitmap bitmap, int bitmapQuality) {
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// The bitmap is JPEG-encoded at bitmapQuality (0 to 100), and Base64.DEFAULT inserts line
		// breaks into the result.
		bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapQuality, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}

	/**
	 * 是否已读
	 * 
	 * @Title: isRead
	 */
	public static boolean isRead(String id, Context context) {
		SharedPreferences mSharedPreferences = context
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String newsIds = mSharedPreferences.getString("newsIds", "");
		boolean isread = false;

		// Read ids are stored as one comma-separated string, and matching is exact, so "12" does
		// not match "123".
		String[] idarray = newsIds.split(",");
		for (String string : idarray) {
			if (string.equals(id)) {
				isread = true;
				break;
			}
		}
		return isread;
	}

	/**
	 * 判断socket是否连接
	 * 
	 * @param ws
	 * @return
	 */
	public static boolean socketIsClosed(WebSocketClient ws) {
		// A null client counts as closed, and so does every ready state other than OPEN, including
		// one that is still connecting.
		return ws == null || !ws.getReadyState().toString().equals("OPEN");
	}

	/**
	 * 判断是否插入sdcard
	 * 
	 * @return
	 */
	public static boolean ExistSDCard() {// 判断是否插入sdcard
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 获取SD卡可用空间的大小
	 * 
	 * @return size bytes
	 */
	public static long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// Both factors are long, so the byte count does not overflow int on large cards.
		return freeBlocks * blockSize; // 单位Byte
	}

	/**
	 * 通过缩放矩阵压缩图片
	 */
	public static Bitmap compressImageByMatrix(Bitmap image) {
		float maxBytes = 30000f;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		Bitmap bitmap = image;
		if (baos.toByteArray().length > maxBytes) {
			int w = image.getWidth();
			int h = image.getHeight();
			// The byte ratio is applied to each side, so the pixel count falls by its square: a
			// 60,000-byte encode gives scale 0.5 and a quarter of the pixels. Within 30,000 bytes
			// the same bitmap object is returned.
			float scale = maxBytes / baos.toByteArray().length;
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale); // 设置缩放比
			bitmap = Bitmap.createBitmap(image, 0, 0, w, h, matrix, true);

		}
		return bitmap;
	}

	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Bytes below 0x10 get a leading zero, so each byte gives exactly two hex digits.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		// Only the last 16 of the 32 hex digits are kept.
		return hex.toString().substring(16);
	}

	/**
	 * 
	 * 获取kpi生成的按钮 code
	 * 
	 * @param cxt
	 * @return code
	 */
	public static String getClient_action_code(Context cxt) {
		// The user id and the current time are hashed together, so calls in different milliseconds
		// give different codes for the same user.
		return md5(UserUtil.getId(cxt) + "" + System.currentTimeMillis());
	}

	/**
	 * 
	 * 设置对应按钮的发送信息
	 * 
	 * @param aki
	 * @param action_name
	 * @param client_action_code
	 */
	public void setSend_Time(ActionKPI aki, String action_name,
			String client_action_code) {
		// Each field is an append log: code and send time end with a comma, but action names are
		// joined with no separator.
		aki.setCode(aki.getCode() + client_action_code + ",");
		aki.setAction_name(aki.getAction_name() + action_name);
		aki.setSend_time(aki.getSend_time() + System.currentTimeMillis() + ",");
	}

	/**
	 * 
	 * 设置对应按钮的服务器接收信息
	 * 
	 * @param aki
	 */
	public void setRec_Time(ActionKPI aki) {
		//不为空才操作
		if (!aki.getAction_name().equals(""))
			aki.setReceive_time(aki.getReceive_time()
					+ System.currentTimeMillis() + ",");

	}

	/**
	 * 
	 * 设置对应按钮的服务器发送信息
	 * 
	 * @param aki
	 */
	public void setDis_Time(ActionKPI aki) {
		//不为空才操作
		if (!aki.getAction_name().equals(""))
			aki.setDisplay_time(aki.getDisplay_time()
					+ System.currentTimeMillis() + ",");
	}

	@SuppressWarnings("deprecation")

	public void copy(String content) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) cxt
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text is trimmed before copying, and a null content throws NullPointerException.
		cmb.setText(content.trim());
		Toast.makeText(cxt, "复制成功", Toast.LENGTH_SHORT).show();
	}
	
	public boolean isAppOnForeground() {    
        // Returns a list of application processes that are running on the     
        // device   
        boolean onForeground = false;
        ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = cxt.getPackageName();  
      
        // A null process list is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
        if (appProcesses == null)  
            return onForeground;  
      
        // Every process is scanned, and the result is true if any process named after this package
        // has foreground importance.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            // The name of the process that this object is associated with.  
            if (appProcess.processName.equals(packageName)  
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { 
            	 onForeground = true; 
            } 
           
        }
        return onForeground;  
    }  

	/**
	 * 将文件转成base64 字符串
	 * 
	 * @param path文件路径
	 * @return
	 * @throws Exception
	 */

	public static String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		System.out.println(path);
		FileInputStream inputFile = null;
		byte[] buffer = null;
		try {
			inputFile = new FileInputStream(file);
			// The buffer is sized from available() and filled with a single read call.
			buffer = new byte[inputFile.available()];
			inputFile.read(buffer);
			inputFile.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	/**
	 * 
	 * 将base64字符解码保存文件
	 * 
	 * @param base64Code
	 * @param targetPath
	 * @throws Exception
	 */

	public static void decoderBase64File(String base64Code, String targetPath)
			throws Exception {
		// The whole string is decoded in memory and then written out, replacing any existing file
		// at targetPath.
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);

		FileOutputStream out = new FileOutputStream(targetPath);
		out.write(buffer);
		out.close();

	}

	/**
	 * 获取url编码
	 * 
	 * @param url
	 * @return
	 */
	public String getURLlast(String url) {
		// Takes the last path segment and then its last '-' part, so "a/b/news-42" gives "42";
		// with no '/' or '-' the whole string comes back.
		String[] uls = url.split("/");
		String[] us = uls[uls.length - 1].split("-");
		System.out.println("--------------URL:" + us[us.length - 1]);
		return us[us.length - 1];
	}


}
