/*
 * Fits a plain java.io rename into the FileOperation hooks. operate does the work, onResult tells
 * the media scanner about the new file on success, and the other hooks do nothing.
 */
package it.gardatro.fvh.util;

import android.content.Context;

import it.gardatro.fvh.classes.RenameArguments;

import java.io.File;

/**
 * Renames a file in its own folder and tells the media scanner of the new one. A file already
 * holding the new name is not overwritten: the rename fails.
 */
public class RenameOperation extends FileOperation<RenameArguments> {

    private final Context context;

    public RenameOperation(Context context) {
        this.context = context;
    }

    @Override
    public boolean needsWriteAccess() { return true; }

    @Override
    void onStartOperation(RenameArguments arguments) { }

    @Override
    public void onResult(boolean result, RenameArguments arguments) {
        if (result) {
            MediaScannerUtils.informFileAdded(context, renamed(arguments));
        }
    }

    @Override
    void onAccessDenied() { }

    @Override
    void onRequestingAccess() { }

    @Override
    public boolean operate(RenameArguments arguments) {
        File renamed = renamed(arguments);
        // The exists check comes first and && short-circuits, so renameTo is never tried onto a
        // taken name. For example, target /storage/clip.mp4 with new name clip.mp4.fvh is checked
        // and then moved to /storage/clip.mp4.fvh.
        return !renamed.exists() && arguments.getTarget().renameTo(renamed);
    }

    /** Renaming through the Storage Access Framework is not supported: nothing is renamed. */
    @Override
    public boolean operateSaf(RenameArguments arguments) { return false; }

    private File renamed(RenameArguments arguments) {
        return new File(arguments.getTarget().getParentFile(), arguments.getNewName());
    }
}
