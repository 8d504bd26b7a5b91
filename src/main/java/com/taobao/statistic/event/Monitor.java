/*
 * Builds the session data from the app package, device model, Android version and the time this
 * Monitor was created, joined by ||, e.g. pkg||M1||10||1000. The time is fixed at construction, so
 * every call on one Monitor returns the same start.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.core.ModuleBase;

/**
 * 会话信息：每个会话一次，写在该会话所有记录包的前面
 */
public final class Monitor extends ModuleBase {
    private final long sessionStart = System.currentTimeMillis();

    public Monitor(StatisticEngine engine) {
        super(engine);
    }

    public final String getSessionData() {
        com.ut.device.DeviceInfo device = engine.getDeviceInfo();
        return engine.getContext().getPackageName() + "||" + device.getModel() + "||" + device.getOsVersion()
                + "||" + sessionStart;
    }
}
