/*
 * Writes each packet body as UTF-8 into a file of the given name in the storage folder, creating
 * the folder first. A file of the same name is overwritten, and I/O errors are logged and
 * swallowed.
 */
package com.taobao.statistic.module.transport;

import com.taobao.statistic.event.Config;
import com.taobao.statistic.event.DebugLog;
import com.taobao.statistic.event.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 记录包的出口：每个包写成存储目录下的一个文件，由上传方取走
 */
public final class Transport {
    private final Storage storage;

    public Transport(Storage storage, Config config) {
        this.storage = storage;
    }

    public final void put(String fileName, String body) {
        File folder = storage.getFolder();
        folder.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(folder, fileName));
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            DebugLog.logError("Transport", e.getMessage());
        }
    }
}
