/*
 * Envelope the server's answer is parsed into. The payload sits in result, which getResult
 * returns.
 */
package com.yz.tv.appstore.net;

public final class ResponseWrapper<T extends BaseResponse> implements Model {
    
    private static final long serialVersionUID = 8009713219447644972L;

    private int id;
    
    private T result;

    public final T getResult() {
        return result;
    }
}
