package it.gardatro.fvh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import it.gardatro.fvh.activities.LoginActivity;
import it.gardatro.fvh.activities.MainActivity;
import it.gardatro.fvh.activities.SetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherSendsFirstUserToSetPasswordAndWrongKeyToLogin() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(SetPasswordActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("password", "1234").commit();
        MainActivity wrong = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("myPassword", "0000")).create().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(wrong).getNextStartedActivity().getComponent().getClassName());

        MainActivity right = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("myPassword", "1234")).setup().get();
        RecyclerView hidden = right.findViewById(R.id.recyclerViewHidden);
        assertEquals(0, hidden.getAdapter().getItemCount());
    }
}
