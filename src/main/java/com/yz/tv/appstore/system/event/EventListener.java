/*
 * SystemEventManager calls onEvent for each matching package broadcast, putting the package name
 * in extras.
 */
package com.yz.tv.appstore.system.event;

import android.os.Bundle;

/**
 * 系统事件监听器
 * 
 * 业务监听系统事件的监听器
 */

public interface EventListener {
  public void onEvent(EventSource source, AppEventType eventType,
      Bundle extras);

}
