/*
 * Reports on device storage: whether the app may write to external storage, whether that storage
 * is mounted, how many bytes are free, and a storage path that falls back to internal files when
 * external storage is not mounted.
 */
package com.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 
 * 存储的工具
 */
public class StorageUtils {
    public static boolean hasExternalStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isExternalStorageAvailable() {
        final String state = Environment.getExternalStorageState();
        // Read-only mounts count as available here, while the size and path methods require
        // MEDIA_MOUNTED.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static long getExternalStorageAvailableSize() {
        // -1 means external storage is not mounted.
        long availableSize = -1;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            final StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Casting to long before multiplying avoids int overflow, e.g. 4096-byte blocks ×
            // 1,000,000 blocks = 4,096,000,000, above the int maximum.
            availableSize = (long) stats.getBlockSize() * stats.getAvailableBlocks();
        }
        return availableSize;
    }
    /**
     * Measures free space at whichever path getStoragePath picks.
     */
    public static long getAvailableStorageSize(Context context){
    	StatFs mStatFs = new StatFs(getStoragePath(context));
    	long availableSize=(long) mStatFs.getBlockSize()*mStatFs.getAvailableBlocks();
    	return availableSize;
    }
    public static String getStoragePath(Context context) {
        File storagePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storagePath = Environment.getExternalStorageDirectory();
        }
        if (storagePath == null) {
            storagePath = context.getFilesDir();
        }
        return storagePath.getPath();
    }
}
