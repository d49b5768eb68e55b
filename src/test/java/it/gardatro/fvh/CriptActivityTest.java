/*
 * Drives CriptActivity through the intents other apps send it: a viewed file, a content URI from a
 * provider, and a shared list of videos. Each test first stores "pw" as the password. Intents
 * without the "myPassword" extra meet a password dialog, and the rest go straight to the buttons.
 * The assertions cover several behaviours: hiding appends ".fvh" and restoring drops it. Bad or
 * clashing files show an error alert, and the "numAperture" counter triggers a rating prompt.
 * PublicClass writes a JPEG thumbnail.
 */
package it.gardatro.fvh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import it.gardatro.fvh.activities.CriptActivity;
import it.gardatro.fvh.activities.MainActivity;
import it.gardatro.fvh.activities.SetPasswordActivity;
import it.gardatro.fvh.helper.PublicClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CriptActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Robolectric's external storage folder, where each test makes its files and where hidden and
     * restored copies appear.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void storePassword() {
        settings.edit().putString("password", "pw").commit();
    }

    /** Starts CriptActivity the way Android does: through the manifest's intent filters. */
    private CriptActivity open(Intent intent) {
        // A manifest filter that no longer matches fails here, before the activity is built. setup
        // then runs it through create, start, resume and visible.
        assertEquals(CriptActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(CriptActivity.class, intent).setup().get();
    }

    private File newFile(String name) throws Exception {
        File file = new File(storage, name);
        // The result of createNewFile is ignored, so a file that already has this name is simply
        // reused.
        file.createNewFile();
        return file;
    }

    private static void login(String password) {
        // Types the password into the latest dialog's field and presses button2 to submit it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPassDialog)).setText(password);
        dialog.findViewById(R.id.button2).performClick();
    }

    @Test
    public void videoIsHiddenAfterThePassword() throws Exception {
        File clip = newFile("my clip.mp4");
        CriptActivity activity = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/*"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A wrong password keeps the dialog up. Only the stored one closes it and counts one
        // opening.
        login("wrong");
        assertTrue(dialog.isShowing());
        login("pw");
        assertFalse(dialog.isShowing());
        assertEquals(1, settings.getInt("numAperture", 0));

        activity.findViewById(R.id.buttonHide).performClick();
        assertFalse(clip.exists());
        // The name gains ".fvh" after its own extension, with the space kept: "my clip.mp4"
        // becomes "my clip.mp4.fvh" in the same folder.
        assertTrue(new File(storage, "my clip.mp4.fvh").exists());
        assertEquals(activity.getString(R.string.hideDone), ShadowToast.getTextOfLatestToast());
        // After hiding, the activity hands the password on to MainActivity, whose onCreate needs
        // it to show the lists.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("pw", main.getStringExtra("myPassword"));
    }

    @Test
    public void hiddenVideoIsRestored() throws Exception {
        // A file manager hands the .fvh file in as a content URI of its own provider.
        File hidden = newFile("clip.mp4.fvh");
        // The provider answers any query with a row whose DATA is this path, which is how the
        // activity finds the real file behind the content URI.
        MainActivityTest.MediaProvider.videoPath = hidden.getPath();
        Robolectric.buildContentProvider(MainActivityTest.MediaProvider.class).create("files");
        CriptActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://files/clip.mp4.fvh"))
                .putExtra("myPassword", "pw"));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonHide).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonOpen).getVisibility());

        activity.findViewById(R.id.buttonRestore).performClick();
        assertFalse(hidden.exists());
        // Restoring drops only the trailing ".fvh": "clip.mp4.fvh" comes back as "clip.mp4".
        assertTrue(new File(storage, "clip.mp4").exists());
        assertEquals(activity.getString(R.string.restoreDone), ShadowToast.getTextOfLatestToast());
        // Android 4.4 and up refuse a media-mounted broadcast from an app.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    private CriptActivity share(ArrayList<Uri> shared) {
        // The videos travel as an EXTRA_STREAM list, with the password extra so that no dialog
        // appears.
        return open(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared).putExtra("myPassword", "pw"));
    }

    @Test
    public void sharedVideosAreAllHiddenPlayedAndRestored() throws Exception {
        share(new ArrayList<>(Arrays.asList(Uri.fromFile(newFile("a.mp4")), Uri.fromFile(newFile("b.mp4")))))
                .findViewById(R.id.buttonHide).performClick();
        File a = new File(storage, "a.mp4.fvh");
        File b = new File(storage, "b.mp4.fvh");
        assertTrue(a.exists());
        assertTrue(b.exists());

        // Sharing the two hidden files back gives an activity whose open button plays the first
        // one in the list and whose restore button brings back both.
        CriptActivity activity = share(new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))));
        activity.findViewById(R.id.buttonOpen).performClick();
        assertEquals(Uri.fromFile(a), shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.buttonRestore).performClick();
        assertTrue(new File(storage, "a.mp4").exists());
        assertTrue(new File(storage, "b.mp4").exists());
    }

    /**
     * Dismissing the checked alert makes a stale one read as not showing, so every check needs a
     * fresh alert.
     */
    private void assertErrorShown() {
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.alertTitle), shadowOf(error).getTitle());
        error.dismiss();
    }

    @Test
    public void badFilesShowTheErrorAndNoPasswordOpensSetPassword() throws Exception {
        // No provider holds this authority, so the URI leads to no file and the error alert shows.
        open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://nowhere/video/1"), "video/*")
                .putExtra("myPassword", "pw"));
        assertErrorShown();
        // A FileProvider's rows have no data column.
        open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://it.gardatro.fvh.provider/external/d.mp4"),
                "video/*").putExtra("myPassword", "pw"));
        assertErrorShown();
        share(new ArrayList<>(Arrays.asList(Uri.parse("content://nowhere/video/1"))));
        assertErrorShown();

        // A hidden video of the same name is not overwritten.
        File hidden = newFile("d.mp4.fvh");
        File clip = newFile("d.mp4");
        open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/*")
                .putExtra("myPassword", "pw")).findViewById(R.id.buttonHide).performClick();
        // The existing d.mp4.fvh blocks the hide: the alert shows and neither file changes.
        assertErrorShown();
        assertTrue(clip.exists());
        assertTrue(hidden.exists());

        // With the preferences cleared, the activity sends the user to set a password first.
        settings.edit().clear().commit();
        CriptActivity activity = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(newFile("c.mp4")), "video/*"));
        assertEquals(SetPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fifthOpeningAsksForStars() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(newFile("clip.mp4")), "video/*");
        // Starting the counter at 4 makes this login the fifth opening, which brings up the rating
        // dialog.
        settings.edit().putInt("numAperture", 4).commit();
        CriptActivity activity = open(view);
        login("pw");
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        // Four stars confirmed with Button01 open the app's store page.
        rate.findViewById(R.id.Button01).performClick();
        assertEquals("market://details?id=it.gardatro.fvh", shadowOf(activity).getNextStartedActivity().getDataString());

        settings.edit().putInt("numAperture", 4).commit();
        open(view);
        login("pw");
        // Button02 declines the rating. Starting from 4, the opening and the refusal leave the
        // counter at 11.
        ShadowDialog.getLatestDialog().findViewById(R.id.Button02).performClick();
        assertEquals(11, settings.getInt("numAperture", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createThumbWritesAJpegOfTheVideoFrame() throws Exception {
        String path = new File(storage, "clip.mp4").getPath();
        // The shadow retriever answers for this path only: a 320×240 clip of 2000 ms with one
        // frame registered at 1,000,000 µs, which is 1 s in.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

        new PublicClass().createThumb(7, path);
        // The thumbnail is named by the given id, here 7, under fvh/thumb in external storage. Its
        // first two bytes must be the JPEG start-of-image marker.
        byte[] thumb = Files.readAllBytes(new File(storage, "fvh/thumb/7").toPath());
        assertEquals((byte) 0xFF, thumb[0]);
        assertEquals((byte) 0xD8, thumb[1]);
    }
}
