/*
 * Gives the engine two stores: a folder named by dataDir under the app's private files directory,
 * and a private preferences file named UTStorage followed by the app key, so key 12 gives
 * UTStorage12. flush commits pending preference writes; getDatabase always returns null.
 */
package com.taobao.statistic.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.taobao.statistic.event.storage.PreferenceEditor;

import java.io.File;

/**
 * 引擎的存储：数据目录（Transport把记录包写成文件放在这里）和键值存储
 */
public final class Storage {
    private final File folder;
    private final PreferenceEditor editor;

    public Storage(Context context, String appKey, String dataDir) {
        // dataDir must not be null here, since File rejects a null child name.
        this.folder = new File(context.getFilesDir(), dataDir);
        this.editor = new PreferenceEditor(context.getSharedPreferences("UTStorage" + appKey, Context.MODE_PRIVATE));
    }

    public final PreferenceEditor getEditor() {
        return editor;
    }

    /**
     * Records are kept as files, so no database is open.
     */
    public final SQLiteDatabase getDatabase() {
        return null;
    }

    public final File getFolder() {
        return folder;
    }

    public final void flush() {
        editor.commit();
    }
}
