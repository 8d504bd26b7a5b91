package com.yz.tv.appstore.detail;

/**
 * resultCode is 0 both on success and when the body could not be parsed.
 */
public interface LoadCallback {
    
    /**
     * 
     * @param isSuccess
     *            true - is success
     * @param result
     *            null if parse error or http error
     * @param resultCode
     *            result code. 0 on success or if parse error
     */
    public void onResult(boolean isSuccess, Object result, int resultCode);
}
