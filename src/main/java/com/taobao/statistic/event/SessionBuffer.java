/*
 * Feeds two RecordBuffers, one normal and one delayed. Session data becomes the pending block of
 * both, while records and delayed records each go to their own buffer, and flush saves both with
 * the same priority. An upload is requested through the reporter whenever a record append reaches
 * the size limit.
 */
package com.taobao.statistic.event;

import com.taobao.statistic.core.ModuleBase;

import org.usertrack.android.utils.StringUtils;

import java.io.UnsupportedEncodingException;

public final class SessionBuffer extends ModuleBase {
    private RecordBuffer normalBuffer = null;
    private RecordBuffer delayBuffer = null;

    public SessionBuffer(StatisticEngine engine) {
        super(engine);
        this.normalBuffer = new RecordBuffer(this, false);
        this.delayBuffer = new RecordBuffer(this, true);
    }

    /**
     * The boolean results of both appends are ignored.
     */
    private synchronized void writeToBoth(byte[] content) {
        this.normalBuffer.appendToPending(content);
        this.delayBuffer.appendToPending(content);
    }

    public final synchronized void flush(int type) {
        this.normalBuffer.flush(type);
        this.delayBuffer.flush(type);
    }

    final synchronized void appendRecord(byte[] record) {
        if (this.normalBuffer.appendRecord(record)) {
            this.engine.getReporter().upload();
        }
    }

    final synchronized void writeSessionData() {
        // Nothing is written when sessions are disabled or the session data is empty.
        if (this.engine.getConfig().isSessionEnabled()) {
            String sessionData = this.engine.getMonitor().getSessionData();
            if (!StringUtils.isEmpty(sessionData)) {
                DebugLog.log(1, "SessionData", sessionData);
                try {
                    writeToBoth(sessionData.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    final synchronized void appendDelayedRecord(byte[] delayacData) {
        if (this.delayBuffer.appendRecord(delayacData)) {
            this.engine.getReporter().upload();
        }
    }
}
