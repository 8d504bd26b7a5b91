package com.yz.tv.appstore.system.event;

/**
 * 事件源头
 * 
 *产生系统事件的对象包括本地应用。
 */
public enum EventSource {
  /** 本地应用 */
  LOCALAPP,
}
