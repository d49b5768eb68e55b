/*
 * Drives VideoActivity under Robolectric, and every test launches it through start(). The first
 * test plants an empty .fvh file on external storage and checks the list row it yields and the
 * numApertureList preference. It then restores the file through the row's dialog and expects the
 * activity to finish and start itself again. The second test fills the options menu and checks
 * that its second item leads to SetPasswordActivity.
 */
package it.gardatro.fvh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import it.gardatro.fvh.activities.SetPasswordActivity;
import it.gardatro.fvh.activities.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * The override has to come before setup() so that a task started while the activity is created
     * runs under it; the Intent carries the "myPassword" extra.
     */
    private VideoActivity start() {
        // The search runs where it is posted, so the list is filled once the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("myPassword", "pw")).setup().get();
        // Idling delivers what the search posted back to the main thread; without it the adapter
        // could still be empty when the tests read it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsHiddenVideosAndRestoresOne() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies/holiday");
        folder.mkdirs();
        File hidden = new File(folder, "clip.mp4.fvh");
        hidden.createNewFile();

        VideoActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.videoListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("clip.mp4.fvh", ((TextView) row.findViewById(R.id.listview_path)).getText().toString());
        // The file was created empty, so its size prints as 0.00 MB.
        assertEquals("0.00 MB", ((TextView) row.findViewById(R.id.listview_size)).getText().toString());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("numApertureList", 0));

        // Restoring is expected to drop the .fvh suffix, leaving clip.mp4 in the same folder.
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonRestore).performClick();
        assertFalse(hidden.exists());
        assertTrue(new File(folder, "clip.mp4").exists());
        // After a restore the activity finishes and launches a fresh VideoActivity.
        assertTrue(activity.isFinishing());
        assertEquals(VideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuChangesThePassword() {
        VideoActivity activity = start();
        RoboMenu menu = new RoboMenu(activity);
        // The menu is filled by calling onCreatePanelMenu directly; index 1 is the second item.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(activity.getString(R.string.changeP2), menu.getItem(1).getTitle().toString());
        ((RoboMenuItem) menu.getItem(1)).click();
        assertEquals(SetPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
