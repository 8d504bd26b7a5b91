/*
 * Runs one DownloadTask on its own thread and reports each outcome to a DownloadTaskListener under
 * the caller's key. run tries the task's paths until one has room, opens an HTTP GET through
 * HttpRequest, appends the body to a temp file while reporting progress, and renames the file onto
 * the target when the byte count is complete. cancel sets a flag that the copy loop checks;
 * cancelled, paused and failed together make up isStopped. The ratio given to the constructor,
 * together with setSpeedLimitEnabled, slows the copy by sleeping in proportion to each chunk's
 * time.
 */
package com.yz.tv.download;

import android.util.Log;

import com.yz.tv.appstore.system.PackageUtil;
import com.yz.tv.download.error.DownloadError;
import com.yz.tv.download.error.DownloadException;
import com.yz.tv.download.http.HttpRequest;
import com.yz.tv.network.NetworkManager;
import com.yz.tv.util.LogTags;
import com.yz.tv.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one DownloadTask to a ".tmp" file beside each candidate path in turn. It moves to the
 * next path only when storage lacks room, resumes from an existing temp file, and renames the temp
 * file onto the final name once the byte count matches.
 */
public final class DownloadThread extends Thread
{
    /**
     * The shared task whose path, size and byte count this thread updates as it goes.
     */
    private DownloadTask fileInfo;
    private boolean speedLimitEnabled = false;
    /**
     * May be null; every callback is guarded, so the thread then runs without reporting anything.
     */
    private DownloadTaskListener listener;
    private int speedRatio;
    /**
     * Opaque to this class; it is only logged and passed back in every listener callback.
     */
    private Object key;
    /**
     * Volatile because cancel is called from other threads while the copy loop reads the flag;
     * failed is set on storage errors, read errors and a failed rename.
     */
    private volatile boolean cancelled = false;
    private volatile boolean failed = false;
    private volatile boolean paused = false;
    /**
     * The minimum number of milliseconds between onProgress calls; the constructor replaces this
     * default.
     */
    private long progressInterval = 1000l;
    /**
     * Bytes that must stay free on the target storage besides the download; read once, when the
     * class loads.
     */
    public static final long minFreeSpace = PackageUtil.getDataReserveSize();
    
    /**
     * Shared setup for the public constructor, which then derives speedRatio.
     */
    private DownloadThread(Object key, DownloadTask downloadFileInfo,
            long progressInterval, DownloadTaskListener downloadTaskListener)
    {
        this.fileInfo = downloadFileInfo;
        this.key = key;
        this.progressInterval = progressInterval;
        this.listener = downloadTaskListener;
    }
    
    public DownloadThread(Object key, DownloadTask downloadFileInfo,
            long progressInterval, DownloadTaskListener downloadTaskListener, float ratio)
    {
        this(key,downloadFileInfo,progressInterval,downloadTaskListener);
        // Converts the share of time spent transferring into sleep per unit of work. For example,
        // ratio 0.25 gives 4 - 1 = 3, so each chunk is followed by three times its own duration
        // asleep. Any ratio above 0.5 up to 1 truncates to 0, which turns limiting off.
        speedRatio = (int) (1 / ratio) - 1;
    }
    
    private static void debugLog(String infoText)
    {
        // The switch is read on every call, so toggling DebugConfig.enabled takes effect at once.
        if (DebugConfig.enabled)
        {
            Log.d(LogTags.downloadPackage, infoText);
        }
    }
    
    private boolean isSpeedLimited()
    {
        // Limiting applies only when both switched on and the ratio produced a nonzero multiplier.
        return (speedLimitEnabled && speedRatio != 0);
    }
    
    public final DownloadTask getFileInfo()
    {
        return this.fileInfo;
    }
    
    /**
     * Takes effect from the next chunk, because isSpeedLimited is checked after every write.
     */
    public final void setSpeedLimitEnabled(boolean speedLimit)
    {
        speedLimitEnabled = speedLimit;
    }
    
    public final void cancel()
    {
        // Only sets the flag; the loop sees it before its next read, and onCancelled is told after
        // the streams close.
        cancelled = true;
    }
    
    public final boolean isStopped()
    {
        // True once the run has failed or a stop was requested; a run that finished, or returned
        // early for a missing remote file or lack of space, still reads false.
        return failed || paused || cancelled;
    }
    
    /**
     * Percentage 0..100 as an integer, computed in long. For example, 512 of 2048 bytes gives 25.
     * Returns 0 while the size is still unknown, which avoids dividing by zero.
     */
    public final int getProgress()
    {
        int progress = 0;
        final long max = fileInfo.getSize();
        if (max > 0)
        {
            progress = (int) (100 * fileInfo.getDownloadedSize() / fileInfo
                    .getSize());
        }
        return progress;
    }
    
    /**
     * Milliseconds slept beyond the last target, carried into the next chunk's target so errors do
     * not accumulate.
     */
    long sleepOvershoot = 0;
    
    @Override
    public final void run()
    {
        Log.i(LogTags.downloadPackage, "DownloadTask.run " + key
                + " Thread.id = " + getId());
        // With no task, the thread ends without any callback.
        if (fileInfo != null)
        {
            // Declared outside the path loop, but only one path ever reaches the copy, so it times
            // just that one download.
            long lastReported = 0l;
            String[] filePaths = fileInfo.getFilePaths();
            
            // Tries each path in order. Only the lack-of-space case moves on; every other outcome
            // returns or breaks, so at most one path is actually downloaded.
            for (int indexPath = 0, pathLength = filePaths.length; indexPath < pathLength; indexPath++)
            {
                // Zero means a fresh download; it becomes the temp file's length when one exists.
                long continueStartPosition = 0l;
                // Each path is recorded on the task before it is tried, so callbacks see the path
                // in use.
                fileInfo.setFilePath(filePaths[indexPath]);
                final File file = new File(filePaths[indexPath]);
                // Each path must name a folder; a bare file name gives a null parent.
                final String filePath = file.getParent();
                final String fileName = file.getName();
                debugLog(fileInfo.getTitle() + " , filePath = " + file.getParent());
                // The temp name is the final name plus ".tmp" in the same folder, so the final
                // rename stays within one directory.
                File tempFile = new File(filePath, fileName + ".tmp");
                // The temp file's length is taken as the resume point and overrides the recorded
                // downloaded size.
                if (tempFile.exists())
                {
                    // continue download
                    continueStartPosition = tempFile.length();
                    if (continueStartPosition != fileInfo.getDownloadedSize())
                    {
                        fileInfo.setDownloadedSize(continueStartPosition);
                    }
                }
                else
                {
                    // A fresh start, also after a deleted temp file or another path's partial one.
                    fileInfo.setDownloadedSize(0);
                    File downloadFolder = new File(filePath);
                    if (!downloadFolder.exists())
                    {
                        downloadFolder.mkdirs();
                    }
                    // onStarted fires only for a fresh download, never on resume.
                    if (listener != null)
                    {
                        // Told before the target check below, so a fresh start is reported even
                        // when the file turns out to exist already.
                        listener.onStarted(key, fileInfo);
                    }
                }
                
                File destFile = new File(filePath, fileName);
                // An existing destination is reported as finished without any network access. The
                // return ends the whole run, not just this path.
                if (destFile.exists() && destFile.isFile())
                {
                    // 已存在，重复下载
                    debugLog("continue download , but downloaded ... ");
                    if (listener != null)
                    {
                        // The absolute path is stored only when a listener is present.
                        fileInfo.setFilePath(destFile
                                .getAbsolutePath());
                        listener.onFinished(key, fileInfo);
                    }
                    return;
                }
                
                Log.i(LogTags.downloadPackage,
                        "DownloadTask init tempFile folder ok! " + key);
                // Declared here because the finally block of the copy below disconnects it.
                HttpURLConnection httpUrlConnection = null;
                try
                {
                    // Any DownloadException from building or connecting the request is caught
                    // below and reported as a network failure, without setting failed.
                    HttpRequest request = new HttpRequest(fileInfo.getUrl(), "GET");
                    httpUrlConnection = request.prepare().setHeader(
                            "User-Agent", "NetFox").connect();
                    
                    // Asks for an unencoded body so the bytes written match the length the server
                    // reports.
                    httpUrlConnection.setRequestProperty("Accept-Encoding",
                            "identity");
                    
                    // Requests only the bytes after those already in the temp file.
                    if (continueStartPosition > 0)
                    {
                        // The open end after "-" asks for everything from that offset to the end
                        // of the file.
                        httpUrlConnection.setRequestProperty("RANGE",
                                "bytes=" + continueStartPosition + "-" + "");
                    }
                    // For a ranged request this is the remaining length, not the total. Unknown
                    // length arrives as -1.
                    final long contentLength = httpUrlConnection
                            .getContentLength();
                    
                    debugLog("DownloadTask run: DownloadedSize = "
                            + continueStartPosition + ", actural size = "
                            + contentLength + ", but continue to download");
                    
                    // Zero or unknown length is treated as a missing remote file.
                    if (contentLength <= 0)
                    {
                        // remote not exists
                        Log.e(LogTags.downloadPackage, "remote file not exists.");
                        if (listener != null)
                        {
                            // The run ends here even if more paths remain.
                            listener.onError(key, fileInfo,
                                    DownloadError.DOWNLOAD_FILE_NOT_EXISTS);
                        }
                        // This block has no finally, so every early exit disconnects by hand
                        // before it returns or moves on.
                        httpUrlConnection.disconnect();
                        return;
                    }
                    
                    try
                    {
                        // Needs room for the incoming bytes plus the reserved minFreeSpace on the
                        // storage holding this path.
                        if (!StorageUtil.hasRoomFor(contentLength,
                                minFreeSpace, filePath))
                        {
                            // Only the last candidate path reports lack of space; earlier ones
                            // fall through to the next path.
                            if (indexPath < filePaths.length - 1)
                            {
                                debugLog(fileInfo.getTitle() + "  sdcard has not space , so break ...");
                                httpUrlConnection.disconnect();
                                // The continue moves to the next candidate path, which repeats the
                                // temp-file check and the request there.
                                continue;
                            }
                            else
                            {
                                if (listener != null)
                                {
                                    // Only the last path reports lack of space, and failed stays
                                    // false.
                                    listener.onError(key,
                                            fileInfo,
                                            DownloadError.DOWNLOAD_LACK_OF_SPACE);
                                }
                                httpUrlConnection.disconnect();
                                return;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(LogTags.downloadPackage, "storage error 0.");
                        // Any exception from the space check counts as a storage failure and ends
                        // the run.
                        failed = true;
                        if (listener != null)
                        {
                            listener.onError(key, fileInfo, DownloadError.DOWNLOAD_STORAGE_FAILED);
                        }
                        httpUrlConnection.disconnect();
                        return;
                    }
                }
                catch (DownloadException e)
                {
                    Log.e(LogTags.downloadPackage, "net error.", e);
                    if (listener != null)
                    {
                        listener.onError(key, fileInfo,
                                DownloadError.DOWNLOAD_NET_FAILED);
                    }
                    return;
                }
                Log.i(LogTags.downloadPackage,
                        "DownloadTask init Connecttion and tempFile suceed! "
                                + key);
                
                // Total size is what is already on disk plus what remains. For example, 300 KB on
                // disk and 700 KB remaining gives 1000 KB.
                if (continueStartPosition > 0)
                {
                    fileInfo.setSize(continueStartPosition
                            + httpUrlConnection.getContentLength());
                }
                else
                {
                    fileInfo.setSize(httpUrlConnection.getContentLength());
                }
                
                InputStream is = null;
                FileOutputStream fos = null;
                try
                {
                    // DebugConfig.bufferSize sets the most bytes that one read can return.
                    byte[] buffer = new byte[DebugConfig.bufferSize];
                    int length = 0;
                    if (!tempFile.exists())
                    {
                        // Created here for a fresh download; on resume, the file already holds
                        // continueStartPosition bytes.
                        tempFile.createNewFile();
                    }
                    is = httpUrlConnection.getInputStream();
                    // Append mode so resumed bytes follow the existing temp content.
                    fos = new FileOutputStream(tempFile, true);
                    debugLog(fileInfo.getTitle() + ", pKname = " + fileInfo.getPackageName()
                            + " Thread.id = " + getId());
                    // The start of the current chunk's timing, used only by the speed limiter.
                    long now = System.currentTimeMillis();
                    // Bytes written since the last progress report, used only in the debug speed
                    // log.
                    int hasWritten = 0;
                    
                    // Cancel and pause flags are checked before each read, so a stop takes effect
                    // within one chunk.
                    while (!cancelled && !paused
                            && (length = is.read(buffer)) > 0)
                    {
                        
                        try
                        {
                            // Rewrapped so a disk write failure is reported as a storage error
                            // rather than a network error.
                            fos.write(buffer, 0, length);
                        }
                        catch (IOException e)
                        {
                            throw new DownloadException(
                                    DownloadError.DOWNLOAD_STORAGE_FAILED);
                        }
                        
                        try
                        {
                            // Fixed pause per chunk even without limiting, capping throughput at
                            // one buffer per 20 ms. With an 8192-byte buffer that is under about
                            // 400 KB/s. An interrupt here only notifies and the download
                            // continues.
                            Thread.sleep(20);
                        }
                        catch (InterruptedException e)
                        {
                            Log.w(LogTags.downloadPackage,
                                    "Thread Interrupted : " + e);
                            if (listener != null)
                            {
                                // A throwing sleep clears the thread's interrupt status, so the
                                // next chunk pauses normally unless the thread is interrupted
                                // again.
                                listener.onInterrupted(key);
                            }
                        }
                        
                        hasWritten += length;
                        // lastReported starts at 0, so the first chunk always reports progress.
                        // After that, reports are at most one per progressInterval.
                        fileInfo.setDownloadedSize(fileInfo.getDownloadedSize()
                                + length);
                        if ((System.currentTimeMillis() - lastReported) > progressInterval)
                        {
                            
                            // Size is positive here because a non-positive content length returned
                            // earlier.
                            int progress = (int) (100 * fileInfo.getDownloadedSize() / fileInfo
                                    .getSize());
                            
                            if (listener != null)
                            {
                                listener.onProgress(key, fileInfo,
                                        progress);
                            }
                            
                            if (DebugConfig.enabled)
                            {
                                Log.d(LogTags.downloadPackage,
                                        "isSpeedLimited = "
                                                + isSpeedLimited()
                                                + " , download speed : "
                                                + hasWritten + "  in "
                                                + (System.currentTimeMillis() - lastReported)
                                                + "ms");
                            }
                            // Reset after each report, so the next interval and the speed log
                            // start from here.
                            lastReported = System.currentTimeMillis();
                            hasWritten = 0;
                        }
                        if (isSpeedLimited())
                        {
                            // sleep speedRatio times the time spent on this chunk, minus the previous overshoot
                            long sleepStart = System.currentTimeMillis();
                            // Chunk time includes the write, the 20 ms pause and the read. For
                            // example, 40 ms × 3 - 5 ms previous overshoot gives a 115 ms sleep. A
                            // negative result means no sleep.
                            long elapsed = (sleepStart - now) * speedRatio
                                    - sleepOvershoot;
                            long sleepTime;
                            if (elapsed > 0)
                            {
                                sleepTime = elapsed;
                            }
                            else
                            {
                                sleepTime = 0;
                            }
                            try
                            {
                                Thread.sleep(sleepTime);
                            }
                            catch (InterruptedException e)
                            {
                                Log.w(LogTags.downloadPackage,
                                        "download task interrupted " + e);
                                // Unlike the fixed pause above, an interrupt during the limiter
                                // sleep cancels the download.
                                cancelled = true;
                                if (listener != null)
                                {
                                    listener.onInterrupted(key);
                                }
                            }
                            // When elapsed was negative this is positive and keeps reducing later
                            // sleeps until used up.
                            sleepOvershoot = System.currentTimeMillis()
                                    - sleepStart - elapsed;
                        }
                        // Reset after sleeping so the next chunk's time excludes the limiter
                        // sleep.
                        now = System.currentTimeMillis();
                    }
                }
                catch (DownloadException e)
                {
                    // The only DownloadException thrown in this block is the rewrapped write
                    // failure above.
                    Log.e(LogTags.downloadPackage,
                            "storage error.  "
                             + "Thread.id = " + getId() + "   ********");
                    // Setting the flag lets isStopped report the failure to callers that poll this
                    // thread.
                    failed = true;
                    if (listener != null)
                    {
                        listener.onError(key, fileInfo,
                                DownloadError.DOWNLOAD_STORAGE_FAILED);
                    }
                    return;
                }
                catch (IOException e)
                {
                	// Any other IOException lands here, whether from creating or opening the temp
                	// file, opening the input stream or reading, and all are reported as network
                	// failures.
                	Log.e(LogTags.downloadPackage,
                            "network error. network  = " + NetworkManager.getInstance().getCurrentNetwork()
                            + " Thread.id = " + getId() + "   ********");
                    failed = true;
                    if (listener != null)
                    {
                        listener.onError(key, fileInfo,
                                DownloadError.DOWNLOAD_NET_FAILED);
                    }
                    return;
                }
                finally
                {
                    // Runs on every exit from the try, including the error returns, so the file is
                    // flushed and the connection released. A failure to close the network stream
                    // is only logged; one to write the file is a storage error, told once.
                    try
                    {
                        if (is != null)
                        {
                            try
                            {
                                is.close();
                            }
                            catch (IOException e)
                            {
                                Log.w(LogTags.downloadPackage, "network stream close failed " + e);
                            }
                        }
                        // Disconnecting before closing the file releases the connection even when
                        // closing the file throws.
                        httpUrlConnection.disconnect();
                        if (fos != null)
                        {
                            fos.flush();
                            fos.close();
                        }
                    }
                    catch (IOException e)
                    {
                        Log.e(LogTags.downloadPackage, "storage error 2.");
                        if (!failed && listener != null)
                        {
                            listener.onError(key, fileInfo, DownloadError.DOWNLOAD_STORAGE_FAILED);
                        }
                        failed = true;
                        // A return inside finally also discards any return already under way from
                        // the catches above, and it ends the run before the outcome checks.
                        return;
                    }
                    
                }
                // Outcome is decided only after the file is flushed and closed. Cancel and pause
                // leave the temp file in place for a later resume.
                if (cancelled)
                {
                    if (listener != null)
                    {
                        listener.onCancelled(key);
                    }
                }
                else if (paused)
                {
                    if (listener != null)
                    {
                        // onPaused hands back the task, whose downloadedSize counts exactly the
                        // bytes written to the temp file.
                        listener.onPaused(key, fileInfo);
                    }
                }
                else
                {
                    // A mismatch means the stream ended early. The temp file is deleted, so the
                    // next run starts from zero.
                    if (fileInfo.getSize() == fileInfo
                            .getDownloadedSize())
                    {
                        // Reached once the count equals the size, for example 2048 of 2048 bytes.
                        // The target was absent when it was checked before the request, so this
                        // removes only a file that appeared during the download, freeing the name
                        // for renameTo.
                        if (destFile.exists())
                        {
                            destFile.delete();
                        }
                        // renameTo signals failure only by returning false; in that case the temp
                        // file is left in place.
                        if (!tempFile.renameTo(destFile))
                        {
                            failed = true;
                            if (listener != null)
                            {
                                listener.onError(key, fileInfo, DownloadError.DOWNLOAD_STORAGE_FAILED);
                            }
                        }
                        else if (listener != null)
                        {
                            // The task's path becomes the final file's absolute path only when a
                            // listener is present to receive it.
                            fileInfo.setFilePath(destFile
                                    .getAbsolutePath());
                            listener.onFinished(key, fileInfo);
                        }
                    }
                    else
                    {
                        tempFile.delete();
                        if (listener != null)
                        {
                            listener.onError(key, fileInfo,
                                    DownloadError.DOWNLOAD_FILE_BROKEN);
                        }
                    }
                }
                
                debugLog(fileInfo.getTitle()
                                 + " ===========  task end  ========= Thread.id = "
                                 + getId());
                // Only one path is ever downloaded; later paths serve only as fallbacks for lack
                // of space.
                break;
            }
            
        }
    }
    
}
