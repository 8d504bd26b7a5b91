/*
 * Animates an install status by cycling a TextView through four string resources every 500 ms.
 * Each tick posts the next one on a Handler. stop hides the view and clears the handler's queue,
 * and the stopped flag makes any tick already running return.
 */
package com.yz.tv.appstore.detail;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.yz.tv.appstore.R;

public final class InstallAnimator {
    TextView textView;
    
    /**
     * A no-argument Handler binds to the constructing thread's looper, so the ticks run on that
     * thread.
     */
    private Handler handler = new Handler();
    
    private final int intervalMs = 500;
    
    int frameIndex;
    
    final int[] frames = { 
            R.string.detail_installing_anim,
            R.string.detail_installing_anim1,
            R.string.detail_installing_anim2,
            R.string.detail_installing_anim3 };
    
    public InstallAnimator(TextView textView) {
        this.textView = textView;
    }
    
    boolean stopped;
    
    public final void start() {
        stopped = false;
        frameIndex = 0;
        // With a null view, start schedules nothing.
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            scheduleNext();
        }
    }
    
    public final void stop() {
        textView.setVisibility(View.GONE);
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }
    
    final void scheduleNext() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // stop also drops the pending tick, so one chain runs at a time.
                if (stopped) {
                    return;
                }
                // Wraps after the last frame. Index 4 goes back to 0, giving frames 0,1,2,3,0 and
                // so on, with the first one shown 500 ms after start.
                if (frameIndex >= frames.length) {
                    frameIndex = 0;
                }
                int id = frames[frameIndex];
                textView.setText(id);
                frameIndex++;
                scheduleNext();
            }
        }, intervalMs);
    }
}
