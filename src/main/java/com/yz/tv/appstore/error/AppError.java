package com.yz.tv.appstore.error;

import com.yz.tv.appstore.R;

/**
 * 1001 sits just above the 1000 limit that DetailRequestCallback still treats as success.
 */
public enum AppError {
    NETWORK_ERROR(2000, R.string.error_msg_network),
    UNKNOWN_ERROR(1001, R.string.unknown_error);

    private int code;
    private int messageId;

    private AppError(int code, int messageId) {
        this.code = code;
        this.messageId = messageId;
    }

    public final int getCode() {
        return code;
    }

}
