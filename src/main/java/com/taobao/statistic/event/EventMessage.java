/*
 * A mutable event holder: the creation time is fixed at construction, while the type and arguments
 * are set afterwards and read back by position.
 */
package com.taobao.statistic.event;

import java.util.Date;

/**
 * 队列中的一条事件：类型、最多7个参数和创建时间
 */
public final class EventMessage {
    private final Date date = new Date();
    private EventType type = null;
    private Object[] args = new Object[0];

    public final void setType(EventType type) {
        this.type = type;
    }

    public final EventType getType() {
        return type;
    }

    public final void setArgs(Object... args) {
        // A null array is replaced by one null argument, so args is never null and getArg1 returns
        // null.
        this.args = args == null ? new Object[] { null } : args;
    }

    public final Date getDate() {
        return date;
    }

    /**
     * Positions past the end give null instead of throwing; with two args, getArg3 returns null.
     */
    private Object getArg(int index) {
        return index < args.length ? args[index] : null;
    }

    public final Object getArg1() {
        return getArg(0);
    }

    public final Object getArg2() {
        return getArg(1);
    }

    public final Object getArg3() {
        return getArg(2);
    }

    public final Object getArg4() {
        return getArg(3);
    }

    public final Object getArg5() {
        return getArg(4);
    }

    public final Object getArg6() {
        return getArg(5);
    }

    public final Object getArg7() {
        return getArg(6);
    }
}
