/*
 * Keeps a first-in queue of download tasks, a set of stopped ones and at most one running
 * DownloadThread, all guarded by the manager's monitor. addTask and resumeAll fill the waiting map
 * and call startNext, which moves the eldest waiting task into a new thread. The thread's
 * callbacks then free the running slot, park the task as paused or drop it, and call startNext
 * again so the queue keeps moving. The DownloadQueueListener and a thread's cancel are called
 * after the lock is released.
 */
package com.yz.tv.download.core;

import android.util.Log;

import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.download.DownloadQueueListener;
import com.yz.tv.download.DownloadTask;
import com.yz.tv.download.DownloadThread;
import com.yz.tv.download.DownloadTaskListener;
import com.yz.tv.download.error.DownloadError;
import com.yz.tv.util.LogTags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Queues download tasks by key and runs them one at a time, each on its own DownloadThread. A task
 * that stops on an error is kept as paused until resumeAll queues it again; a cancel ends it and
 * is reported through onQueueEmpty.
 */
public final class DownloadManager implements DownloadTaskListener {
	/**
	 * Handed to every DownloadThread that startNext creates.
	 */
	private static final long PROGRESS_INTERVAL = 1000;

	private final DownloadQueueListener listener;
	/**
	 * Insertion-ordered, so startNext always takes the task that was queued longest ago.
	 */
	private final LinkedHashMap<Object, DownloadTask> waiting = new LinkedHashMap<Object, DownloadTask>();
	/**
	 * Tasks stopped by a pause or an error, kept until resumeAll moves them back or cancel or
	 * removeTask drops them.
	 */
	private final LinkedHashMap<Object, DownloadTask> paused = new LinkedHashMap<Object, DownloadTask>();
	/**
	 * Set together with running in startNext and cleared together in stopped; null means the slot
	 * is free.
	 */
	private Object runningKey = null;
	private DownloadThread running = null;
	private boolean autoDownload = true;

	public DownloadManager(DownloadQueueListener listener) {
		this.listener = listener;
	}

	public static void log(String message) {
		Log.d(LogTags.downloadPackage, message);
	}

	/** Percent done of the key's task; 0 when there is none. */
	public final synchronized int getStatus(Object key) {
		// A running task is already out of both maps, so for the running key the thread's own task
		// is used instead.
		DownloadTask task = waiting.containsKey(key) ? waiting.get(key) : paused.get(key);
		if (key.equals(runningKey)) {
			task = running.getFileInfo();
		}
		return task == null ? 0 : task.getProgress();
	}

	/** Running, or stopped and waiting for resumeAll. */
	public final synchronized boolean isDownloading(Object key) {
		// A paused task counts as downloading, so addTask refuses its key too.
		return key.equals(runningKey) || paused.containsKey(key);
	}

	public final synchronized boolean isWaiting(Object key) {
		return waiting.containsKey(key);
	}

	public final void addTask(Object key, DownloadTask task) {
		synchronized (this) {
			// Duplicates are ignored: a key that is running, paused or queued keeps its existing
			// task, and the listener hears nothing.
			if (isDownloading(key) || isWaiting(key)) {
				return;
			}
			task.setStatus(AppStatus.DOWNLOAD_WAIT);
			waiting.put(key, task);
		}
		// Called after the monitor is left; startNext takes the monitor again itself.
		listener.onAdded(key, task);
		startNext();
	}

	/** With auto download off, queued tasks wait until it is turned on again. */
	public final void setAutoDownload(boolean auto) {
		synchronized (this) {
			autoDownload = auto;
		}
		// Turning auto download on starts the eldest waiting task at once; turning it off stops
		// nothing that is already running.
		startNext();
	}

	public final void cancel(Object key) {
		DownloadThread thread = null;
		boolean removed;
		synchronized (this) {
			if (key.equals(runningKey)) {
				thread = running;
			}
			// The non-short-circuit | makes both removals run, whatever the first one finds.
			removed = waiting.remove(key) != null | paused.remove(key) != null;
		}
		// A running key is only handed to its thread here, and its onQueueEmpty comes from
		// onCancelled; a queued or paused key is reported at once. A key found nowhere gets no
		// callback.
		if (thread != null) {
			thread.cancel();
		} else if (removed) {
			listener.onQueueEmpty(key);
		}
	}

	public final synchronized List<DownloadTask> getWaitingTasks() {
		// A copy, so the caller can walk it while the queue changes.
		return new ArrayList<DownloadTask>(waiting.values());
	}

	/** The running task and the paused ones. */
	public final synchronized List<DownloadTask> getDownloadingTasks() {
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		// The running task comes first, then the paused ones in the order they were parked.
		if (running != null) {
			tasks.add(running.getFileInfo());
		}
		tasks.addAll(paused.values());
		return tasks;
	}

	/**
	 * Queues every paused task again; it goes on from where it stopped. The flag tells whether the
	 * network just came back on wifi; it is only logged.
	 */
	public final void resumeAll(boolean backOnWifi) {
		synchronized (this) {
			log("resumeAll " + paused.keySet() + " backOnWifi = " + backOnWifi);
			// The status is set before the move so every resumed task reads as waiting; these
			// tasks join after the ones already queued.
			for (DownloadTask task : paused.values()) {
				task.setStatus(AppStatus.DOWNLOAD_WAIT);
			}
			waiting.putAll(paused);
			paused.clear();
		}
		startNext();
	}

	public final synchronized void removeTask(Object key) {
		// Drops a queued or paused task without telling the listener; a running one is left to its
		// thread.
		waiting.remove(key);
		paused.remove(key);
	}

	private synchronized void startNext() {
		// Only one download runs at a time: nothing starts while a thread is running, while auto
		// download is off or while no task waits.
		if (running != null || !autoDownload || waiting.isEmpty()) {
			return;
		}
		// With A then B queued, A starts here and B waits for one of A's ending callbacks.
		runningKey = waiting.keySet().iterator().next();
		DownloadTask task = waiting.remove(runningKey);
		task.setStatus(AppStatus.DOWNLOAD_START);
		running = new DownloadThread(runningKey, task, PROGRESS_INTERVAL, this, 1f);
		running.start();
	}

	/** Forgets the running task of the key, if it is that one. */
	private synchronized void stopped(Object key) {
		// The key check lets a callback for a task other than the running one leave the current
		// slot alone.
		if (key.equals(runningKey)) {
			running = null;
			runningKey = null;
		}
	}

	/**
	 * Frees the slot before parking the task, so the startNext that follows can begin another
	 * download.
	 */
	private synchronized void keepPaused(Object key, DownloadTask task) {
		stopped(key);
		task.setStatus(AppStatus.DOWNLOAD_PAUSED);
		paused.put(key, task);
	}

	@Override
	public final void onStarted(Object key, DownloadTask task) {
		listener.onStarted(key, task);
	}

	@Override
	public final void onProgress(Object key, DownloadTask task, int progress) {
		task.setStatus(AppStatus.DOWNLOAD_PROGRESS);
		listener.onProgress(key, task, progress);
	}

	@Override
	public final void onPaused(Object key, DownloadTask task) {
		keepPaused(key, task);
		listener.onPaused(key, task);
		// A pause does not hold up the queue: the task is parked and the next waiting one starts.
		startNext();
	}

	@Override
	public final void onFinished(Object key, DownloadTask task) {
		// A finished task is kept in neither map, so getStatus returns 0 for its key afterwards.
		stopped(key);
		task.setStatus(AppStatus.DOWNLOAD_COMPLETED);
		listener.onFinished(key, task);
		startNext();
	}

	@Override
	public final void onInterrupted(Object key) {
		// Only logged; the running slot and both maps stay as they are.
		log("interrupted " + key);
	}

	@Override
	public final void onCancelled(Object key) {
		stopped(key);
		// The cancelled task is kept nowhere; the listener learns that its key has left the queue.
		listener.onQueueEmpty(key);
		startNext();
	}

	@Override
	public final void onError(Object key, DownloadTask task, DownloadError error) {
		// Takes the same path as a pause, so a failed task, e.g. one with DOWNLOAD_NET_FAILED,
		// waits in paused until resumeAll queues it again.
		keepPaused(key, task);
		listener.onError(key, task, error);
		startNext();
	}
}
