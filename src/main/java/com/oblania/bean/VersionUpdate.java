/*
 * Update information: numeric version code, version name, update notes and download address.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 版本更新
 */
public class VersionUpdate implements Serializable {

	/**
	 * An integer code lets newer-than checks compare numbers, e.g. 12 > 9, which a string compare
	 * of "12" and "9" would get wrong.
	 */
	private int versionCode;
	/**
	 * Name is display text only.
	 */
	private String versionName;
	/** 更新说明 */
	private String updLog;
	/** 下载地址 */
	private String url;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdLog() {
		return updLog;
	}

	public void setUpdLog(String updLog) {
		this.updLog = updLog;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "VersionUpdate [versionCode=" + versionCode + ", versionName=" + versionName
				+ ", updLog=" + updLog + ", url=" + url + "]";
	}
}
