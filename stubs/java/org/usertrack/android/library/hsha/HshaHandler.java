/*
 * Replacement for the analytics SDK's half-sync/half-async handler type: it handles each item of
 * an HshaQueue.
 */
package org.usertrack.android.library.hsha;

public interface HshaHandler {
    void handle(Object obj);
}
