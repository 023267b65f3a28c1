/*
 * Reports whether external storage can be both read and written, and checks the storage state
 * again on every call. The two static flags are set by updateStorageState and read right after it,
 * so between calls they only reflect the latest check.
 */
package com.britevio.readot;

import android.os.Environment;

public class StorageUtil {

    private static boolean readable;

    private static boolean writable;

    /**
     * True only when the state is MEDIA_MOUNTED.
     */
    public static boolean isReadWritable() {
        updateStorageState();
        return readable && writable;
    }

    /**
     * Updates the memorystate variables
     */
    private static void updateStorageState() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            readable = true;
            writable = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            readable = true;
            writable = false;
        } else {
            readable = false;
            writable = false;
        }
    }
}
