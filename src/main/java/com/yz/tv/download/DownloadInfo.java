/*
 * Plain holder for one downloadable package: name, title, local file path, version code and byte
 * size. Size is set only through setSize, never by a constructor, so getSizeText gives "0M" until
 * it is called.
 */
package com.yz.tv.download;

import java.text.DecimalFormat;

public class DownloadInfo {

	protected String packageName;
	protected String title;

	protected String filePath;
	protected long versionCode;
	protected long size;

	public DownloadInfo() {
	}

	public DownloadInfo(String packageName) {
		this.packageName = packageName;
	}

	public DownloadInfo(String packageName, String title, String filePath,
			long versionCode) {
		this.filePath = filePath;
		this.title = title;
		this.packageName = packageName;
		this.versionCode = versionCode;
	}

	public String getFilePath() {
		return filePath;
	}

	public final void setSize(long fileSize) {
		this.size = fileSize;
	}
	
	/**
	 * Divides bytes by 1024², then "0.##" keeps at most two decimals and drops trailing zeros:
	 * 1572864 bytes gives "1.5M", 1048576 gives "1M".
	 */
	public String getSizeText() {
		float sizeM = size / (1024.0F * 1024.0F);
		DecimalFormat df = new DecimalFormat("0.##");
		return df.format(sizeM) + "M";
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getTitle() {
		return title;
	}


	public final long getVersionCode() {
		return versionCode;
	}

	public final long getSize() {
		return size;
	}
}
