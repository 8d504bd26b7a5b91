/*
 * Pairs a listener with the set of event sources it wants. SystemEventManager calls accepts for
 * each broadcast to decide whether to notify that listener. Copying the sources into a set
 * collapses duplicate entries.
 */
package com.yz.tv.appstore.system.event;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class Subscription {

  final SystemEventManager manager;
  private EventListener listener;
  private Set<EventSource> sources;

  public Subscription(SystemEventManager manager, EventListener listener,
      EventSource[] sources) {
    this.manager = manager;
    this.listener = listener;
    this.sources = new CopyOnWriteArraySet<EventSource>();

    for (int i = 0; i < sources.length; i++) {
      this.sources.add(sources[i]);
    }
  }

  public final EventListener getListener() {
    return listener;
  }

  public final boolean accepts(EventSource source) {
    return this.sources.contains(source);
  }

}
