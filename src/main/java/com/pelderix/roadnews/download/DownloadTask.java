/*
 * Downloads one URL into a file under the app directory on external storage, as a Runnable that
 * can be handed to a thread or executor. The constructor derives the file name from the URL. run()
 * creates the directory if needed, skips the download when that file already exists, and otherwise
 * copies the response to disk in 128-byte chunks.
 */
package com.pelderix.roadnews.download;

import android.util.Log;

import com.pelderix.roadnews.entity.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask implements Runnable {
	public String downloadUrl;
	public static String TAG = "DownloadTask";
	public String name ;
	
	public DownloadTask(String url) {
		this.downloadUrl = url;
		// The name is the text after the last hyphen, so ".../news-42.jpg" gives "42.jpg"; with no
		// hyphen, lastIndexOf yields -1 and the whole URL becomes the name.
		name = url.substring(url.lastIndexOf("-") + 1);
	}

	public void run() {
		URL url;
		URLConnection con;
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		File file = null;
		try {
			url = new URL(downloadUrl);
			con = url.openConnection();
			is = con.getInputStream();
			if (is != null) {
				file = new File(Constants.APP_DIRNAME);
				if (!file.exists()) {

					if (!file.mkdir()) {
						Log.e(TAG, "创建目录失败，请查看SD卡是否正常");
						return;
					}
				}
				
			   file = new File(Constants.APP_DIRNAME, name);
			   // An existing file is treated as already downloaded, so the method returns early;
			   // the finally block still closes the input stream.
			   if(!file.exists()){
				   fileOutputStream = new FileOutputStream(file);
				} else {
					return;
				}
			
			}

			byte[] buf = new byte[128];
			int count = -1;
			if (fileOutputStream != null) {
				while ((count = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, count);
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 下载中断时关闭并删除不完整的文件，下次重新下载
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException ex) {
				}
				file.delete();
			}
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ex) {
			}
		}
		System.out.println(name + " executed OK!");
	}
	
	public String getFileId()
	{
		return name;
	}
}
