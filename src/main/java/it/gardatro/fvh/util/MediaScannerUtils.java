/*
 * Two file-system helpers. One broadcasts a scan request for a single file's URI. The other walks
 * a folder tree depth-first and appends every regular file's absolute path to the caller's list.
 */
package it.gardatro.fvh.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.List;

public class MediaScannerUtils {

    /** Asks the media scanner to scan the file again, so the gallery shows or drops it. */
    public static void informFileAdded(Context context, File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }

    /** Adds the path of every file under the folder, in its subfolders too, to paths. */
    public static void getPathsOfFolder(List<String> paths, File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for something that is not a folder or cannot be read, and then
        // nothing is added.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                getPathsOfFolder(paths, file);
            } else {
                paths.add(file.getAbsolutePath());
            }
        }
    }
}
