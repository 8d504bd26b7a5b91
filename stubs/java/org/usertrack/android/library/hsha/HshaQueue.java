/*
 * Replacement for the analytics SDK's half-sync/half-async queue: callers put items without
 * waiting, and one worker thread hands each to the handler in order.
 */
package org.usertrack.android.library.hsha;

import java.util.concurrent.LinkedBlockingQueue;

public final class HshaQueue<T> {
    private final HshaHandler handler;
    private final LinkedBlockingQueue<T> items = new LinkedBlockingQueue<T>();
    private volatile boolean stopped = false;
    private Thread worker = null;

    public HshaQueue(HshaHandler handler) {
        this.handler = handler;
        restart();
    }

    public void put(T item) {
        items.offer(item);
    }

    public boolean isStopped() {
        return stopped;
    }

    public int size() {
        return items.size();
    }

    /** Stops the worker and hands every item left to the handler on the calling thread. */
    public synchronized void flush() {
        stopWorker();
        T item;
        while ((item = items.poll()) != null) {
            handler.handle(item);
        }
    }

    /** Starts a worker unless one runs or the queue is stopped. */
    public synchronized void restart() {
        if (stopped || (worker != null && worker.isAlive())) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        handler.handle(items.take());
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "HshaQueue");
        worker.setDaemon(true);
        worker.start();
    }

    /** No more items are taken; those left stay for size(). */
    public synchronized void stop() {
        stopped = true;
        stopWorker();
    }

    /** Starts a new worker when the last one died. */
    public void recover() {
        restart();
    }

    private void stopWorker() {
        if (worker != null) {
            worker.interrupt();
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
    }
}
