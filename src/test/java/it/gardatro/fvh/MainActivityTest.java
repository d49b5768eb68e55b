/*
 * Tests MainActivity's password gate and its two lists end to end under Robolectric. A stub
 * provider registered as "media" stands in for MediaStore and returns one video row at a path the
 * test sets. The stored "1234" and a matching "myPassword" extra open the screen. Taps go through
 * the RecyclerView item views. The main looper is idled after each tap so that posted work,
 * dialogs and list updates settle before the assertions.
 */
package it.gardatro.fvh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import it.gardatro.fvh.activities.LoginActivity;
import it.gardatro.fvh.activities.MainActivity;
import it.gardatro.fvh.activities.SetPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The host's MediaStore (or a file manager's provider): one video row, at the path a test gives. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so a test can set it before Robolectric builds the provider.
         */
        static String videoPath;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every URI and selection gets the same single row. The cursor has only the
            // projection's columns, and RowBuilder.add by name drops values for columns not asked
            // for, so one row fits any projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(MediaStore.Video.Media._ID, 1L).add(MediaStore.Video.Media.DATA, videoPath)
                    .add(MediaStore.Video.Media.TITLE, "clip").add(MediaStore.Video.Media.SIZE, 2048L);
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void storePassword() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("password", "1234").commit();
    }

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("myPassword", "1234")).setup();
        // Idling runs what the activity posted during setup, so the lists are bound before a test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void tap(RecyclerView list, int position) {
        // Only laid-out rows have a view holder, so the tapped position must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherSendsFirstUserToSetPasswordAndWrongKeyToLogin() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // create alone is enough, because the gate runs in onCreate.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(SetPasswordActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        storePassword();
        // Both a missing key and a wrong one send the launch to LoginActivity.
        for (Intent key : new Intent[] {new Intent(), new Intent().putExtra("myPassword", "0000")}) {
            MainActivity wrong = Robolectric.buildActivity(MainActivity.class, key).create().get();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(wrong).getNextStartedActivity().getComponent().getClassName());
        }

        MainActivity right = start().get();
        assertFalse(right.isFinishing());
        // No ".fvh" file has been made in this test, so the hidden list is empty.
        assertEquals(0, ((RecyclerView) right.findViewById(R.id.recyclerViewHidden)).getAdapter().getItemCount());
    }

    @Test
    public void tappingAGalleryCardHidesTheVideo() throws Exception {
        File clip = new File(storage, "clip.mp4");
        clip.createNewFile();
        File clash = new File(storage, "clip.mp4.fvh");
        clash.createNewFile();
        MediaProvider.videoPath = clip.getPath();
        // Registering under "media" makes MediaStore's external video URI reach the stub.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");

        ActivityController<MainActivity> main = start();
        RecyclerView gallery = main.get().findViewById(R.id.recyclerViewGallery);
        assertEquals("clip", ((TextView) gallery.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.title)).getText().toString());
        // A hidden video of the same name is not overwritten, and the card stays.
        tap(gallery, 0);
        assertTrue(clip.exists());
        assertEquals(1, gallery.getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        clash.delete();
        // With the clash gone, the same tap renames the clip, drops its card and asks the scanner
        // about the new file.
        tap(gallery, 0);

        assertFalse(clip.exists());
        assertTrue(new File(storage, "clip.mp4.fvh").exists());
        assertEquals(0, gallery.getAdapter().getItemCount());
        assertEquals(main.get().getString(R.string.hideDone), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // The hidden list is read again when the screen comes back.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView hidden = main.get().findViewById(R.id.recyclerViewHidden);
        assertEquals(1, hidden.getAdapter().getItemCount());
    }

    @Test
    public void hiddenVideoPlaysDeletesAndRestores() throws Exception {
        File folder = new File(storage, "Movies/holiday");
        // The two hidden files sit two folders deep, which checks that the storage walk reaches
        // subfolders.
        folder.mkdirs();
        File first = new File(folder, "a.mp4.fvh");
        File second = new File(folder, "b.mp4.fvh");
        first.createNewFile();
        second.createNewFile();
        MainActivity main = start().get();
        RecyclerView hidden = main.findViewById(R.id.recyclerViewHidden);
        assertEquals(2, hidden.getAdapter().getItemCount());

        tap(hidden, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Which file comes first depends on listing order, so the dialog's name field, a full
        // path, tells which one was tapped.
        File tapped = new File(((TextView) dialog.findViewById(R.id.textName)).getText().toString());
        dialog.findViewById(R.id.fab_play).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The player gets a FileProvider URI made of the authority, the "external" root and the
        // path below storage.
        assertEquals("content://it.gardatro.fvh.provider/external/Movies/holiday/" + tapped.getName(),
                play.getData().toString());
        // The read grant lets the other app open a URI that belongs to this app's provider.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        tap(hidden, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.fab_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tapped.exists());
        assertEquals(1, hidden.getAdapter().getItemCount());

        // The other of the two files is the one left to restore.
        File left = tapped.equals(first) ? second : first;
        tap(hidden, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.fab_restore).performClick();
        assertFalse(left.exists());
        // Restoring drops ".fvh" in the same folder; for example, b.mp4.fvh becomes b.mp4 in
        // Movies/holiday.
        assertTrue(new File(folder, left.getName().replace(".fvh", "")).exists());
        assertEquals(0, hidden.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.restoreDone), ShadowToast.getTextOfLatestToast());
    }
}
