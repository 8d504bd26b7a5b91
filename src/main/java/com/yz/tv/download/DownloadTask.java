/*
 * Describes one download and holds its live state: the url, the candidate file paths tried in
 * order, the bytes done and the AppStatus. DownloadThread sets the path, size and byte count as it
 * runs, and the volatile fields let other threads read the count and status. size, filePath and
 * packageName are inherited from DownloadInfo.
 */
package com.yz.tv.download;

import com.yz.tv.appstore.data.InstalledAppList;
import com.yz.tv.appstore.status.AppStatus;

import java.util.Locale;

/**
 * One file to download: where from, the paths it may go to and how far it has come. Its type names
 * the kind of file; apps are DEFAULT_TYPE.
 */
public final class DownloadTask extends DownloadInfo {
	public static final String DEFAULT_TYPE = "apk";

	private final String url;
	private final String iconUrl;
	private final String[] filePaths;
	private final long createTime = System.currentTimeMillis();
	private volatile long downloadedSize = 0;
	private volatile AppStatus status = AppStatus.DOWNLOAD_WAIT;

	public DownloadTask(String url, String iconUrl, String[] filePaths, String filePath, String title,
			String packageName, String type) {
		super(packageName, title, filePath, 0);
		this.url = url;
		this.iconUrl = iconUrl;
		this.filePaths = filePaths;
	}

	/**
	 * Takes the server's size text, such as "1.5M", "300K" or a plain byte count; a text that
	 * can't be read leaves the size as it was. The download sets the real size once it starts.
	 */
	public final void setSize(String sizeText) {
		if (sizeText == null) {
			return;
		}
		// For example, " 1.5m " becomes "1.5M", so the unit is 1048576 and 1.5 × 1048576 gives
		// 1572864 bytes; "300K" gives 307200, and an empty text throws and is ignored.
		String text = sizeText.trim().toUpperCase(Locale.US);
		long unit = 1;
		if (text.endsWith("M")) {
			unit = 1024 * 1024;
		} else if (text.endsWith("K")) {
			unit = 1024;
		}
		try {
			setSize((long) (Double.parseDouble(unit == 1 ? text : text.substring(0, text.length() - 1)) * unit));
		} catch (NumberFormatException e) {
			// unknown size
		}
	}

	public final long getDownloadedSize() {
		return downloadedSize;
	}

	public final void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public final String getUrl() {
		return url;
	}

	public final String[] getFilePaths() {
		return filePaths;
	}

	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** Percent done, 0 while the size is unknown. */
	public final int getProgress() {
		// For example, 3 MB done of 12 MB gives 25; the multiply is done in long, so large files
		// don't overflow.
		return size > 0 ? (int) (100 * downloadedSize / size) : 0;
	}

	public final AppStatus getStatus() {
		return status;
	}

	public final void setStatus(AppStatus status) {
		this.status = status;
	}

	/**
	 * Decided by InstalledAppList.isInstalled for this package name, not by any state of the task.
	 */
	public final boolean isSystemApp() {
		return InstalledAppList.isInstalled(packageName);
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final long getCreateTime() {
		return createTime;
	}
}
