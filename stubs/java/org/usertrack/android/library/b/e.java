/*
 * Stand-in for the analytics SDK's device tracker, which only TrackerFactory makes and which
 * nothing calls.
 */
package org.usertrack.android.library.b;

import android.content.Context;

public final class e {
    public e(Context context, String appKey, String name) {
        throw new UnsupportedOperationException();
    }
}
