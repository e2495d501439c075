/*
 * Declares what a recorder provides: start, stop and ready, file path, amplitude, old-file
 * deletion and user id.
 */
package com.pelderix.roadnews;

//录音切换的策略
public interface RecordStrategy {
	public void start();
	public void stop();
	public void ready();
	public String getFilePath();
	public String getActioCode();
	//获取录音大小
	public double getAmplitude();
	public void deleteOldFile();
	public void SetUserId(String ID);
}
