/*
 * Reports free space on internal storage (the /data filesystem) and on external storage when it is
 * mounted, and decides whether a path has room for a given byte count. hasRoomFor picks the
 * filesystem by testing whether the path starts with the external storage directory, then requires
 * the count to fit in that free space minus a reserve.
 */
package com.yz.tv.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

	/** TAG */
	private static final String TAG = StorageUtil.class.getSimpleName();

    private static final String[] invalidFileNameChars = new String[] {
        "/", "\\", "..", ":", "\"", "?", "*", "<", ">"
    };

    private static final String[] invalidFileNameCharsNoSlash = new String[] {
        "\\", "..", ":", "\"", "?", "*", "<", ">"
    };
    
	/** 得到Internal Storage剩余容量 */
	public static long availableBytes() {
		long returnBytes = 0;
		StatFs stat = new StatFs("/data");
		stat.restat("/data");
		
		long availableBlocks = stat.getAvailableBlocks();
		long blockSize = stat.getBlockSize();
		// The int block counts are widened to long before multiplying, so large volumes don't
		// overflow.
		returnBytes = availableBlocks * blockSize;
		return returnBytes;
	}
	
	/** 判断指定路径是否有足够空间容纳num个字节(ReservedBytes为预留空间字节数) */
	public static boolean hasRoomFor(long num, long reservedBytes, String path) {
		// Prefix test only: any path string beginning with the external directory counts as
		// external.
		if(path.startsWith(Environment.getExternalStorageDirectory().getPath())){
			if(!isExternalMounted()){ return false; }
			// Example: with 500 bytes free and a reserve of 100, num 400 fits but 401 fails.
			if(num > externalBytes() - reservedBytes){ return false; }
		}else{
			if(num > availableBytes() - reservedBytes){ return false; }
		}
		return true;
	}
	
	/** 得到External Storage剩余容量 */
	private static long externalBytes() {
		long returnBytes = 0;
		// An unmounted volume reports 0.
		if(isExternalMounted()){
			String path = Environment.getExternalStorageDirectory().getPath();
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			returnBytes = availableBlocks * blockSize;
		}
		return returnBytes;
	}
	
	/** 指示External Storage现在是否挂载 */
	private static boolean isExternalMounted() {
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
	
}
