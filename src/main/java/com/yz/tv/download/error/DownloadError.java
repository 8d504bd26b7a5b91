/*
 * Lists the reasons a download can stop, each with a fixed user-facing text that DownloadException
 * uses as its message.
 */
package com.yz.tv.download.error;

/**
 * Why a download stopped.
 */
public enum DownloadError {
	DOWNLOAD_FILE_BROKEN("文件下载不完整"),
	DOWNLOAD_STORAGE_FAILED("文件保存失败"),
	DOWNLOAD_LACK_OF_SPACE("存储空间不足"),
	DOWNLOAD_FILE_NOT_EXISTS("下载的文件不存在"),
	DOWNLOAD_NET_FAILED("网络连接失败，下载已暂停");

	/**
	 * A literal string, not a resource looked up by locale.
	 */
	private final String description;

	private DownloadError(String description) {
		this.description = description;
	}

	public final String getDescription() {
		return description;
	}
}
