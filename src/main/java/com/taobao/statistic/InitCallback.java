package com.taobao.statistic;

/**
 * 初始化回调接口
 */
public interface InitCallback {
    /**
     * 初始化结果反馈
     * @param resultCode 结果代码
     */
    public abstract void onResult(int resultCode);
}
