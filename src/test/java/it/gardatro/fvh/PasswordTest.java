/*
 * Tests the two ways into MainActivity. SetPasswordActivity stores a new password once both fields
 * match. LoginActivity's PIN pad compares the typed PIN with the stored one. Both must start
 * MainActivity with the entered value in "myPassword". assertOpensMain checks that this intent
 * really passes MainActivity's gate.
 */
package it.gardatro.fvh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import it.gardatro.fvh.activities.LoginActivity;
import it.gardatro.fvh.activities.MainActivity;
import it.gardatro.fvh.activities.SetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /** The started MainActivity must show its lists for the key it was handed. */
    private static void assertOpensMain(Intent started) {
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Building MainActivity from the started intent replays the handoff. A wrong or missing
        // key would make it finish in onCreate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).create().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void setPasswordStoresItAndOpensMain() {
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        EditText pass1 = activity.findViewById(R.id.editText1);
        EditText pass2 = activity.findViewById(R.id.editText2);

        // With only the first field filled, the check fails with passErr1. Two different texts
        // give passErr2 and start nothing.
        pass1.setText("secret");
        activity.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(activity.getString(R.string.passErr1), ShadowToast.getTextOfLatestToast());

        pass2.setText("other");
        activity.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(activity.getString(R.string.passErr2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        pass2.setText("secret");
        activity.findViewById(R.id.buttonConfirm).performClick();
        // A match stores the text as "password" and starts MainActivity with it.
        assertEquals("secret", PreferenceManager.getDefaultSharedPreferences(activity).getString("password", ""));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("secret", started.getStringExtra("myPassword"));
        assertOpensMain(started);
    }

    @Test
    public void pinKeysBuildThePinAndNextChecksIt() {
        // The PIN pad compares what is typed with this stored value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("password", "1234").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView pin = activity.findViewById(R.id.textview_your_pin);

        // Deleting on an empty PIN is tried first and leaves it empty, so the digits below give
        // exactly "1235".
        activity.findViewById(R.id.frameLayout_deletePin).performClick();
        for (int key : new int[] {R.id.frameLayout_number1, R.id.frameLayout_number2,
                R.id.frameLayout_number3, R.id.frameLayout_number5}) {
            activity.findViewById(key).performClick();
        }
        assertEquals("1235", pin.getText().toString());
        activity.findViewById(R.id.frameLayout_next).performClick();
        assertEquals(activity.getString(R.string.passErr2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Delete removes only the last digit: "1235" becomes "123", and key 4 then makes "1234".
        activity.findViewById(R.id.frameLayout_deletePin).performClick();
        activity.findViewById(R.id.frameLayout_number4).performClick();
        assertEquals("1234", pin.getText().toString());
        activity.findViewById(R.id.frameLayout_next).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The matching PIN is handed on as the key MainActivity checks.
        assertEquals("1234", started.getStringExtra("myPassword"));
        assertOpensMain(started);
    }
}
