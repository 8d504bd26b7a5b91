/*
 * The kinds of app change that SystemEventManager passes to its listeners.
 */
package com.yz.tv.appstore.system.event;

public enum AppEventType {

  /** 应用安装 */
  APP_INSTALLED,
  /** 应用卸载 */
  APP_UNINSTALLED,
}
