/*
 * A single broadcast receiver that, once registered with a Context, turns package added, replaced
 * and removed broadcasts into app events. Two maps translate each action into an event source and
 * an event type. onReceive walks the subscriptions in the order they were added. Each subscription
 * whose sources include the action's source gets a Bundle holding the package name. Subscriptions
 * are kept in a list without removal or de-duplication, so a listener subscribed twice is called
 * twice.
 */
package com.yz.tv.appstore.system.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统事件管理器。
 * 
 *应用安装、卸载等系统事件，业务代码订阅时，请自行避免重复订阅问题
 */
public class SystemEventManager extends BroadcastReceiver {

  private static final SystemEventManager INSTANCE = new SystemEventManager();

  private Context context;
  private List<Subscription> subscriptions = new ArrayList<Subscription>();

  /**
   * Maps all three package actions to LOCALAPP, so any subscription to LOCALAPP receives all
   * three.
   */
  private Map<String, EventSource> sourceByAction = new HashMap<String, EventSource>();

  /**
   * ACTION_PACKAGE_REPLACED has no entry here, so its listeners receive a null event type.
   */
  private Map<String, AppEventType> eventByAction;

  private SystemEventManager() {
    sourceByAction.put(Intent.ACTION_PACKAGE_ADDED, EventSource.LOCALAPP);
    sourceByAction.put(Intent.ACTION_PACKAGE_REPLACED, EventSource.LOCALAPP);
    sourceByAction.put(Intent.ACTION_PACKAGE_REMOVED, EventSource.LOCALAPP);


    eventByAction = new HashMap<String, AppEventType>();
    eventByAction.put(Intent.ACTION_PACKAGE_ADDED, AppEventType.APP_INSTALLED);
    eventByAction.put(Intent.ACTION_PACKAGE_REMOVED,
        AppEventType.APP_UNINSTALLED);
  }

  public static SystemEventManager getInstance() {
    return INSTANCE;
  }

  /**
   * Must be called before any broadcast arrives. The context is kept for the lifetime of the
   * singleton.
   */
  public final void register(Context context) {
    this.context = context;
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    // Package broadcasts carry a package: URI as their data. Without this scheme, the filter would
    // match none of them.
    filter.addDataScheme("package");
    filter.setPriority(1000);
    this.context.registerReceiver(this, filter);
  }

  /**
   * Adds a new subscription on each call and never checks whether the listener is already present.
   */
  public final void subscribe(EventListener listener, EventSource[] sources) {
    Subscription sub = new Subscription(this, listener, sources);
    this.subscriptions.add(sub);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    Log.d(SystemEventManager.class.getSimpleName(), "action=" + action);

    for (Subscription sub : this.subscriptions) {
      EventSource source = this.sourceByAction.get(action);

      if (sub.accepts(source)) {
        EventSource currSource = null;
        Bundle bundle = new Bundle();

        // 应用事件携带包名（去掉 "package:" 前缀）
        currSource = sourceByAction.get(action);
        switch (currSource) {
        case LOCALAPP:
          // Drops the 8-character "package:" prefix of the data URI. Example:
          // "package:com.example.app" becomes "com.example.app".
          bundle.putString("packageName", intent.getDataString().substring(8));
          break;
        default:
        }

        sub.getListener().onEvent(sourceByAction.get(action),
            eventByAction.get(action), bundle);
      }
    }

  }

}
