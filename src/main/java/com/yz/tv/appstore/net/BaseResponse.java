/*
 * Base for parsed responses, holding the server's result code and message. The public clone
 * returns Object's shallow copy.
 */
package com.yz.tv.appstore.net;

public abstract class BaseResponse implements Model, Cloneable{

    private static final long serialVersionUID = 2412883891656105524L;

    protected String resultMsg;
    
    protected int resultCode;

    public final int getResultCode() {
        return resultCode;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
 }
