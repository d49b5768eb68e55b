package it.gardatro.fvh.util;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Common utility functions for dealing with {@link File}s.
 * <p>
 * Also contains constants with common extension names.
 */
public class FileUtils {

    public static final String NOMEDIA_FILE_NAME = ".nomedia";
    private static final String EXTENSION_APK = "apk";

    /**
     * Deletes the given file or recursively a folder.
     *
     * @param target file or root folder
     * @return true if the complete file system node got deleted, false if errors occurred
     */
    public static boolean delete(File target) {
        boolean success = true;
        File[] children = target.listFiles();
        // listFiles returns null for a plain file or an unreadable directory, so then only the
        // target itself is deleted.
        if (children != null && children.length != 0) {
            for (File child : children) {
                // The `&=` does not short-circuit, so every child is still attempted after an
                // earlier failure. The overall result stays false once any delete fails.
                success &= child.isDirectory() ? delete(child) : deleteFile(child);
            }
        }
        // The node is removed last because a directory must be empty first. This still runs after
        // a child failed, and then it returns false too.
        success &= deleteFile(target);
        return success;
    }

    /**
     * Attempts to delete the given {@param file} and returns the result
     */
    private static boolean deleteFile(File file) {
        // A path that no longer exists counts as deleted, so deleting a missing file reports
        // success.
        return !file.exists() || file.delete();
    }

    /**
     * Calculates the total size of the given {@param folder}.
     *
     * @param folder The directory you want to know the size of
     * @return the size of the given directory's content in bytes
     */
    public static long folderSize(File folder) {
        long size = 0;
        File[] listFiles = folder.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                // Anything that is not a plain file is recursed into. A non-directory lists as
                // null and adds 0.
                size += file.isFile() ? file.length() : folderSize(file);
            }
        }
        return size;
    }

    /**
     * Create a string displaying the file size in Bytes/KB/MB/ ...
     *
     * @param context context to use for reading the system settings
     * @param fileSize the file size you want to convert
     * @return string displaying file size
     */
    public static String formatSize(Context context, long fileSize) {
        return Formatter.formatFileSize(context, fileSize);
    }

    /**
     * Returns a list of all paths to external storage devices, excluding the primary one.
     *
     * @param context application context to use
     * @return a List of paths to SD cards excluding the primary external storage
     */
    public static List<String> getExtSdCardPaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] files = context.getExternalFilesDirs(null);
        File primaryExternalStorage = context.getExternalFilesDir(null);
        for (File file : files) {
            // getExternalFilesDirs can hold null entries for volumes that are not available. The
            // primary volume is skipped so only secondary storage remains.
            if (file == null || file.equals(primaryExternalStorage)) {
                continue;
            }
            // The volume root is what precedes the last "/Android/data". For example,
            // "/storage/sdcard1/Android/data/x/files" gives "/storage/sdcard1".
            int index = file.getAbsolutePath().lastIndexOf("/Android/data");
            if (index < 0) {
                Log.d("FileUtils", "Unexpected external storage directory.");
            } else {
                String path = file.getAbsolutePath().substring(0, index);
                try {
                    path = new File(path).getCanonicalPath();
                } catch (IOException e) {
                    // Keep non-canonical path.
                    Log.d("FileUtils", "Could not get canonical path for external storage. Using absolute.");
                }
                paths.add(path);
            }
        }
        // Callers get a read-only list.
        return Collections.unmodifiableList(paths);
    }

    /**
     * Returns file name extension.
     *
     * @param absolutePath File absolute path.
     * @return File name extension (lower case) including the leading dot, or an empty string if the file has no extension.
     */
    public static String getExtension(String absolutePath) {
        String filename = new File(absolutePath).getName();
        int pos = filename.lastIndexOf('.');
        // pos > 0 makes dot-files like ".nomedia" have no extension, and the upper bound makes
        // "a." yield "". For example, "Photo.JPG" gives ".jpg".
        return (pos > 0 && pos < filename.length() - 1) ? filename.substring(pos).toLowerCase() : "";
    }

    /**
     * Returns the path on the external media to which the given file belongs.
     * <p>
     * For internal storage locations, null will be returned.
     *
     * @param file   the file to check
     * @param context application context to use
     * @return path to external storage media
     */
    public static String getExternalStorageRoot(File file, Context context) {
        String filePath = null;
        try {
            // The path is canonicalised so it compares against the canonical volume roots. If that
            // fails, null is returned, the same as internal storage.
            filePath = file.getCanonicalPath();
        } catch (IOException | SecurityException e) {
            return null;
        }
        List<String> sdCardPaths = FileUtils.getExtSdCardPaths(context);

        String foundPath = null;
        for (String path : sdCardPaths) {
            // The first volume root that prefixes the path wins.
            if (filePath.startsWith(path)) {
                foundPath = path;
                break;
            }
        }
        return foundPath;
    }

    public static File getFile (Uri uri)  {
        if (uri != null) {
            // Only the path component is used, whatever the URI scheme.
            String filePath = uri.getPath();
            if (filePath != null) {
                return new File(filePath);
            }
        }
        return null;
    }

    /**
     * Retrieves the filename of the given {@link File}.
     * @param file whose name should be returned
     * @return Name of the file, or "/" for the root directory
     */
    public static String getFileName(File file) {
        // getName() of the root is empty, so "/" is returned explicitly.
        if (file.getAbsolutePath().equals("/")) {
            return "/";
        } else {
            return file.getName();
        }
    }

    /**
     * Returns name from full file name, if any (that is, file name without any extension).
     *
     * @param file File with name to be processed, not null.
     * @return File name without extension.
     */
    public static String getNameWithoutExtension(File file) {
        String fullName = file.getName();
        String extension = getExtension(fullName);
        // Only the length of the extension is cut, so the original case of the name is kept. For
        // example, "Report.PDF" gives "Report".
        return fullName.substring(0, fullName.length() - extension.length());
    }

    /**
     * Returns the filepath to the given {@link File} without the filename.
     * In case of directories, the directory path is simply returned.
     * @param file whose path should be returned
     * @return directory path
     */
    public static File getPathWithoutFilename(File file) {
        if (file != null) {
            // isDirectory is false for paths that do not exist, so those lose their last component
            // like files.
            if (file.isDirectory()) {
                // no file to be split off. Return everything
                return file;
            } else {
                String filename = file.getName();
                String filepath = file.getAbsolutePath();

                // Construct path without file name.
                String pathwithoutname = filepath.substring(0,
                        filepath.length() - filename.length());
                // The separator left after cutting the name is dropped. For a file directly under
                // "/", this leaves an empty path.
                if (pathwithoutname.endsWith("/")) {
                    pathwithoutname = pathwithoutname.substring(0, pathwithoutname.length() - 1);
                }
                return new File(pathwithoutname);
            }
        }
        return null;
    }

    /**
     * Returns the paths of all files inside the given {@param file} folders.
     * @param file the parent folder whose content should be listed.
     * @return list of files under the given folder, if it is one. The source itself in any other case.
     */
    public static List<String> getPathsUnder(File file) {
        List<String> markedPaths = new ArrayList<String>();
        // Non-directories, including missing paths, are returned as their single absolute path.
        if (file.isDirectory()) {
            // recursive search for all files inside folder
            MediaScannerUtils.getPathsOfFolder(markedPaths, file);
        } else {
            markedPaths.add(file.getAbsolutePath());
        }
        return markedPaths;
    }

    /**
     * Determine if a file is on external storage.
     *
     * @param file   The file.
     * @param context application context to use
     * @return True if the file is on external storage. False otherwise.
     */
    public static boolean isOnExternalStorage(File file, Context context) {
        return FileUtils.getExternalStorageRoot(file, context) != null;
    }

    /**
     * Helper method to determine whether the given ResolveInfo is from the "Choose app" activity or similar.
     * @param resolveInfo the ResolveInfo to be checked
     * @return true, if it is provided by the system
     */
    public static boolean isResolverActivity(ResolveInfo resolveInfo) {
        // Only the system chooser matches, by both package and class name.
        return resolveInfo != null
                && resolveInfo.activityInfo != null
                && "android".equals(resolveInfo.activityInfo.packageName)
                && "com.android.internal.app.ResolverActivity".equals(resolveInfo.activityInfo.name);
    }

    // A file is a symlink if its canonical path differs from its absolute path once the parent is resolved
    public static boolean isSymlink (File file) {
        boolean isSymlink = false;

        try {
            if(file.getParent() == null) {
                isSymlink = !file.getCanonicalFile().equals(file.getAbsoluteFile());
            } else {
                // The parent is resolved first so that a symlinked ancestor does not count.
                // Only the last component decides.
                File canon = new File(file.getParentFile().getCanonicalFile(), file.getName());
                isSymlink = !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
            }
        } catch (IOException e) {
            // An unresolvable path is reported as not a symlink.
            Log.d("FileUtils", e.getMessage());
            return false;
        }

        return isSymlink;
    }

    public static boolean isValidDirectory(File file) {
        return file.exists() && file.isDirectory();
    }

    /**
     * Tells whether the given {@link File} is actually writable. Depending on it even a {@link File}
     * with "write permission" might still be on a file system that is read-only. Such mount points can
     * be detected using this method. Also non existent {@link File}s will return true because we can't
     * disagree that they can be written.
     *
     * @param file the {@link File} we want to know whether it's writable
     * @return true if we know for sure it's writable, false otherwise (including read-only mount points)
     */
    public static boolean isWritable(File file) {
        boolean isExisting = file.exists();

        try {
            // Append mode opens without truncating existing content. If the file is missing, it
            // gets created.
            FileOutputStream output = new FileOutputStream(file, true);
            try {
                output.close();
            } catch (IOException e) {
                // do nothing.
            }
        } catch (FileNotFoundException e) {
            return false;
        }
        // The open succeeding is required as well, so read-only mounts give false even where
        // canWrite alone might not.
        boolean result = file.canWrite();

        // Ensure that file is not created during this process.
        if (!isExisting) {
            // noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        return result;
    }

    /**
     * Return true if the file is a ZIP archive.
     */
    public static boolean isZipArchive(File file) {
        // Only the extension is checked, case-insensitively; the content is not inspected.
        return file.isFile() && FileUtils.getExtension(file.getAbsolutePath()).equals(".zip");
    }

    private static boolean onlyActivityIsOurs(Context context, List<ResolveInfo> resolveInfos) {
        String packageName = context.getApplicationInfo().packageName;
        // True only when exactly one activity resolves and it belongs to this app's package.
        if (resolveInfos.size() != 1) {
            return false;
        }
        String packageResolve = resolveInfos.get(0).activityInfo.packageName;
        return packageName.equals(packageResolve);
    }
}
