/*
 * Gates the main screen behind the stored password, then lists videos in two places. onCreate
 * compares the "password" preference with the "myPassword" extra. If either check fails, it starts
 * another activity and finishes before any view is set. Otherwise it sets up the two lists.
 * onResume refills both lists every time. The gallery comes from a MediaStore query whose cursor
 * the new adapter keeps. The hidden list comes from a walk of external storage that keeps only
 * ".fvh" files.
 */
package it.gardatro.fvh.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.gardatro.fvh.R;
import it.gardatro.fvh.adapters.RecyclerViewAdapter;
import it.gardatro.fvh.adapters.VideoAdapter;
import it.gardatro.fvh.classes.Video;
import it.gardatro.fvh.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Launcher. Without a stored "password" it opens SetPasswordActivity, without the right
 * "myPassword" extra LoginActivity; otherwise it shows the gallery's videos, which a tap hides,
 * and the hidden ".fvh" videos.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * onResume reads each row by position, so DATA must stay at index 1, TITLE at 2 and SIZE at 3.
     */
    private static final String[] GALLERY_COLUMNS = {MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE};

    private RecyclerView galleryView;
    private RecyclerView hiddenView;
    private RecyclerViewAdapter galleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String password = settings.getString("password", "");
        if (password.equals("")) {
            startActivity(new Intent(this, SetPasswordActivity.class));
            finish();
            return;
        }
        // getStringExtra gives null when the extra is absent, and equals(null) is false, so a
        // launch without the key goes to LoginActivity just as a wrong key does.
        if (!password.equals(getIntent().getStringExtra("myPassword"))) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        galleryView = (RecyclerView) findViewById(R.id.recyclerViewGallery);
        galleryView.setLayoutManager(new GridLayoutManager(this, 2));
        hiddenView = (RecyclerView) findViewById(R.id.recyclerViewHidden);
        hiddenView.setLayoutManager(new LinearLayoutManager(this));
    }

    /** Both lists are read again each time the screen shows, so a change made in one shows in the other. */
    @Override
    protected void onResume() {
        super.onResume();

        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                GALLERY_COLUMNS, null, null, null);
        List<Video> videos = new ArrayList<>();
        // A null cursor leaves the list empty. For a row (1, "/storage/clip.mp4", "clip", 2048),
        // this gives a card titled "clip" whose file and thumbnail are both that path.
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(1);
            videos.add(new Video(cursor.getString(2), path, path, FileUtils.formatSize(this, cursor.getLong(3))));
        }
        if (galleryAdapter != null) {
            // The previous adapter's cursor is taken back and closed before the new one is built.
            // On the first resume there is no adapter yet.
            Cursor oldCursor = galleryAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
        galleryAdapter = new RecyclerViewAdapter(this, videos, new ArrayList<Video>(), cursor);
        galleryView.setAdapter(galleryAdapter);

        List<Video> hidden = new ArrayList<>();
        for (String path : FileUtils.getPathsUnder(Environment.getExternalStorageDirectory())) {
            // Only the last extension counts, compared in lower case, so "a.mp4.fvh" is kept and
            // "a.fvh.mp4" is not.
            if (FileUtils.getExtension(path).equals(".fvh")) {
                File file = new File(path);
                hidden.add(new Video(file.getName(), path, path, FileUtils.formatSize(this, file.length())));
            }
        }
        hiddenView.setAdapter(new VideoAdapter(this, hidden));
    }
}
