/*
 * Defines one control kind, Button, and no other kinds.
 */
package com.taobao.statistic;

/**
 * 控件类型；名称作为页面传给事件队列
 */
public enum ControlType {
    Button
}
