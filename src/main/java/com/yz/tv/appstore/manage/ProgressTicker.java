/*
 * Drives the fake download in the dialog's test mode. Each run raises the dialog's shared
 * downloadProgress by one, reports a DOWNLOADING event, and posts a new ticker 200 ms later. At
 * 100 it resets the counter, reports INSTALLING and hands control back to scheduleNextStep.
 */
package com.yz.tv.appstore.manage;

import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.vo.AppDisplayInfo;
import com.yz.tv.appstore.vo.AppDownloadInfo;

/**
 * 进度提示信息更新器
 */
final class ProgressTicker implements Runnable
{
    final ManageDialog dialog;
    private final AppDisplayInfo item;

    /**
     * @param dialog 管理列表对话框
     * @param item 展示项目
     */
    ProgressTicker(ManageDialog dialog, AppDisplayInfo item)
    {
        this.dialog = dialog;
        this.item = item;
    }

    public final void run()
    {
        // Starting from 0, it takes 100 ticks, about 20 seconds at 200 ms each, before the install
        // step.
        if (dialog.downloadProgress < 100)
        { // continue
            dialog.downloadProgress++;
            AppDownloadInfo downInfo = new AppDownloadInfo(item.getPkName());
            downInfo.setStatus(AppStatus.DOWNLOADING);
            downInfo.setName(item.getName());
            downInfo.setProgress(dialog.downloadProgress);
            downInfo.setSizeString(item.getSizeString());
            StatusEvent evt = new StatusEvent(downInfo,
                    AppStatus.DOWNLOADING, dialog.downloadProgress);
            dialog.onStatusChanged(evt);
            // The next ticker is built for the item at currentIndex, which only scheduleNextStep
            // changes.
            AppDisplayInfo pendingItem = dialog.pendingItems.get(dialog.currentIndex);
            dialog.handler.postDelayed(new ProgressTicker(dialog, pendingItem), 200);
        }
        else
        { // next step, install
            dialog.downloadProgress = 0;
            AppDownloadInfo downInfo = new AppDownloadInfo(item.getPkName());
            downInfo.setStatus(AppStatus.INSTALLING);
            downInfo.setName(item.getName());
            downInfo.setProgress(dialog.downloadProgress);
            downInfo.setSizeString(item.getSizeString());
            // The INSTALLING event is sent with progress 0, matching the reset counter.
            StatusEvent evt = new StatusEvent(downInfo, AppStatus.INSTALLING, 0);
            dialog.onStatusChanged(evt);
            dialog.scheduleNextStep();
        }
    }
}
