/*
 * Carries a DownloadError through a throw: its message is the error's description, and getError
 * gives callers the constant to branch on.
 */
package com.yz.tv.download.error;

public final class DownloadException extends Exception {
	private static final long serialVersionUID = -3046640386618394380L;

	private final DownloadError error;

	public DownloadException(DownloadError error) {
		super(error.getDescription());
		this.error = error;
	}

	public final DownloadError getError() {
		return error;
	}
}
