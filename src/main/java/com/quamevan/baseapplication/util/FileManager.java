/*
 * Resolves the app's storage directories and looks up, moves and deletes files in them, all
 * through a static context that must be assigned before any call. When external storage is
 * mounted, the directory path is the app's data-dir path appended to the external storage root.
 * Otherwise, the internal files or cache directory is used. Lookups try that resolved directory
 * first and the internal one second.
 */
package com.quamevan.baseapplication.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class FileManager {

	/**
	 * Every method reads this field, so a call made while it is null throws NullPointerException.
	 */
	public static Context context;

    public static File getLocalAppDirectory() {
        return context.getFilesDir();
    }

    public static File getLocalCacheDirectory() {
        return context.getCacheDir();
    }

    public static File getCacheDirectory() {
        return getAppDirectory(true);
    }

    public static File getAppDirectory() {
        return getAppDirectory(false);
    }

    private static File getAppDirectory(boolean cache) {
        PackageManager m = context.getPackageManager();
        String s = context.getPackageName();
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            // If the package lookup fails, s keeps the bare package name and serves as the path
            // segment.
            s = p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the package name as the path
        }
        // With dataDir "/data/data/p" and external root "/sdcard", the cache path is
        // "/sdcard/data/data/p/files/.temp/". The non-cache path is "/sdcard/data/data/p/files/".
        return getAppDirectory(cache ? s + "/files/.temp/" : s + "/files/",cache);
    }

    private static File getAppDirectory(String subDirectory, boolean cache) {
        // check SD is available
        File file;
        String sdStatus = Environment.getExternalStorageState();
        boolean sdAvailable = Environment.MEDIA_MOUNTED.equals(sdStatus);

        if (cache) {
            if (sdAvailable) {
                file = new File(Environment.getExternalStorageDirectory() + subDirectory);
                // The result of mkdirs is ignored, so the returned File may name a directory that
                // does not exist.
                file.mkdirs();
            } else
                file = context.getCacheDir();
        } else {
            if (sdAvailable) {
    file = new File(Environment.getExternalStorageDirectory() + subDirectory);
                file.mkdirs();
            } else
                file = context.getFilesDir();
        }
        return file;
    }

    /**
     * Moves only the direct entries of src. Each renameTo result is ignored, so an entry that
     * cannot be renamed, for example across file systems, stays in src and no error is reported.
     */
    public static void moveDirectory(File src, File dst) {
        if (src.isDirectory() && dst.isDirectory()) {
            String files[] = src.list();
            int filesLength = files.length;
            for (int i = 0; i < filesLength; i++) {
                File file = new File(src, files[i]);
                if (file.exists())
                    file.renameTo(new File(dst, files[i]));
            }
        }
    }

    public static File getCustomDirectory(String name, boolean createDir) {
        File file = new File(getAppDirectory(), name);
        if (createDir)
            file.mkdirs();
        return file;
    }

    public static Boolean fileExist(String fileName, boolean cache) {
        Boolean result;
        File file = new File(getAppDirectory(cache), fileName);
        if (file.exists())
            result = true;
        else {
            // The second try uses the internal cache or files directory, chosen by the same flag.
            file = new File(cache ? getLocalCacheDirectory() : getLocalAppDirectory(), fileName);
            result = file.exists();
        }
        return result;
    }

    /**
     * Deletes depth-first, children before their parent. It stops at the first failure and returns
     * false, and anything already deleted stays deleted.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDirectory(new File(dir, children[i]));
                if (!success)
                    return false;
            }
        }
        return dir.delete();
    }

    public static File getAppFile(String fileName, boolean cache) {
        File fileObj = new File(getAppDirectory(cache), fileName);
        if (!fileObj.exists()) {
            // The fallback is always the internal files directory, even when cache is true.
            // Returns null when neither file exists.
            fileObj = new File(getLocalAppDirectory(), fileName);
            if (!fileObj.exists())
                fileObj = null;
        }

        return fileObj;
    }

    public static File getAppFile(String filename, File parent) {
        return new File(parent, filename);
    }

    public static Boolean deleteFile(String filename, boolean temp) {
        File f = getAppFile(filename, temp);
        // Returns false when getAppFile finds no file.
        return f != null ? f.delete() : false;
    }
}
