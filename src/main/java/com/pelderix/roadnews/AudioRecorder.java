/*
 * Records microphone audio to an AAC (ADTS) file in the app folder, using a per-recording name
 * derived from the user id and the current time. Callers run ready to create the folder and
 * configure a new MediaRecorder, then start, then stop, which releases the recorder. A further
 * recording needs ready again. The isRecording flag keeps repeated start or stop calls from acting
 * twice, and makes getAmplitude return 0 while idle.
 */
package com.pelderix.roadnews;

import android.media.MediaRecorder;
import android.util.Log;

import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.util.CommonUtil;

import java.io.File;
import java.io.IOException;

public class AudioRecorder implements RecordStrategy {
	private String fileName;
	private MediaRecorder recorder;
	private String userId;
	private boolean isRecording = false;

	public void ready() {

		File file = new File(Constants.APP_DIRNAME);
		if (!file.exists()) {
			file.mkdir(); // create a folder
		}

		// SetUserId should run first: with no user id, the concatenation uses the text "null".
		fileName = CommonUtil.md5(userId + System.currentTimeMillis());
		recorder = new MediaRecorder();
		recorder.setOutputFile(Constants.APP_DIRNAME + "/" + fileName + ".aac");
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
	}
	
	public void start(){
		if (!isRecording) {
			try {
				recorder.prepare();
				recorder.start();
				isRecording = true;
			} catch (IllegalStateException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
	
				e.printStackTrace();
			}
		}
	}
	public void stop(){
		if (isRecording) {
			try{
				recorder.stop();
			}catch(RuntimeException e){
				
			}

			recorder.release();
			isRecording = false;
		}
	}
	
	public void deleteOldFile(){
		File file = new File(Constants.APP_DIRNAME+"/"+fileName+".aac");
		file.delete();
	}
	
	public double getAmplitude() {
		return (isRecording ? (recorder.getMaxAmplitude()):0);
	}
	
	public String getFilePath() {
		return Constants.APP_DIRNAME+"/"+fileName+".aac";
	}

	public String getActioCode() {
		return fileName;
	}
	
	public void SetUserId(String uid) {
		this.userId = uid;
		Log.e("set user id", this.userId);
	}

	}
