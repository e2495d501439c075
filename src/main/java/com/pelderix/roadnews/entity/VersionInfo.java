/*
 * Holds the server's version entry as three read-only strings set by the constructor; forcedUpdate
 * is the one public field and stays false unless a caller sets it.
 */
package com.pelderix.roadnews.entity;

/**
 * 服务器上的版本信息（download.php返回的"1"项）
 */
public class VersionInfo {
	private String version; // 版本名称
	private String url; // 安装包地址
	private String date; // 版本号，与本地versionCode比较
	public boolean forcedUpdate = false; // 是否为强制升级包

	public VersionInfo(String version, String url, String date) {
		this.version = version;
		this.url = url;
		this.date = date;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getDate() {
		return date;
	}
}
