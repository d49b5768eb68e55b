/*
 * Shows a numeric PIN pad and lets the user into MainActivity only when the typed digits match the
 * password saved in the default shared preferences. onCreate binds the views, wires the close
 * button, loads the stored password and then wires the digit, delete and next buttons. Each digit
 * or delete tap changes mListPin, and conditioningPinButton rebuilds the text view from that list,
 * so the shown text is the value Next compares. On a match the activity finishes and starts
 * MainActivity with the entered PIN as an extra; otherwise a short toast appears and the entry is
 * kept.
 */
package it.gardatro.fvh.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.gardatro.fvh.R;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity {

    private SharedPreferences sharedPreferences;

    /**
     * Value read by ottieniPass in onCreate; the Next button compares the displayed PIN text
     * against it.
     */
    private String password;

    private TextView tvYourPIN;

    /**
     * Digits entered so far, one string per tap, in entry order; created in setPin and turned back
     * into the display after every change.
     */
    private List<String> mListPin;

    private FrameLayout mFrameCloseKeyboard;
    private FrameLayout mFrameNumber1;
    private FrameLayout mFrameNumber2;
    private FrameLayout mFrameNumber3;
    private FrameLayout mFrameNumber4;
    private FrameLayout mFrameNumber5;
    private FrameLayout mFrameNumber6;
    private FrameLayout mFrameNumber7;
    private FrameLayout mFrameNumber8;
    private FrameLayout mFrameNumber9;
    private FrameLayout mFrameNumber0;
    private FrameLayout mFrameNumberDeleteSpace;
    private FrameLayout mFrameNumberNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        /** Funzione che inizializza i componenti grafici **/
        initComponent();
        // initComponent must run first, because this call and setPin both call setOnClickListener
        // on the frame fields it fills from the layout.
        onClickListener();
        /** Funzione che estrae la password impoststat **/
        password = ottieniPass(getApplicationContext());
        setPin();

    }

    /** Funzione che inizializza i componenti **/
    private void initComponent() {
        mFrameCloseKeyboard = (FrameLayout) findViewById(R.id.frameLayout_close_keyboard);
        mFrameNumber1 = (FrameLayout) findViewById(R.id.frameLayout_number1);
        mFrameNumber2 = (FrameLayout) findViewById(R.id.frameLayout_number2);
        mFrameNumber3 = (FrameLayout) findViewById(R.id.frameLayout_number3);
        mFrameNumber4 = (FrameLayout) findViewById(R.id.frameLayout_number4);
        mFrameNumber5 = (FrameLayout) findViewById(R.id.frameLayout_number5);
        mFrameNumber6 = (FrameLayout) findViewById(R.id.frameLayout_number6);
        mFrameNumber7 = (FrameLayout) findViewById(R.id.frameLayout_number7);
        mFrameNumber8 = (FrameLayout) findViewById(R.id.frameLayout_number8);
        mFrameNumber9 = (FrameLayout) findViewById(R.id.frameLayout_number9);
        mFrameNumber0 = (FrameLayout) findViewById(R.id.frameLayout_number0);
        mFrameNumberDeleteSpace = (FrameLayout) findViewById(R.id.frameLayout_deletePin);
        mFrameNumberNext = (FrameLayout) findViewById(R.id.frameLayout_next);
        tvYourPIN = (TextView) findViewById(R.id.textview_your_pin);
    }

    /**
     *  Funzione che definisce i labmda di ogni bottone
     * **/

    private void onClickListener() {
        mFrameCloseKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // finish alone only closes this activity; System.exit(0) then ends the whole
                // process.
                System.exit(0);
            }
        });
    }
    /**
     *  Funzione che assegna il valore al bottone una volta premuto
     * **/
    private void conditioningPinButton() {

        // Concatenates the digits in order, e.g. taps 4, 7, 1 give the list ["4","7","1"] and the
        // text "471"; an empty list gives empty text.
        String pin = "";
        for (int i = 0; i < mListPin.size(); i++) {
            pin += mListPin.get(i);
        }
        tvYourPIN.setText(pin);
    }

    /** Funzione che definisce il comportamento dei bottoni della PIN*/
    private void setPin(){
        // A fresh list on each call; every listener registered below shares this one list.
        mListPin = new ArrayList<>();
        // Each digit listener appends its own digit and refreshes the display; nothing limits how
        // many digits can be entered.
        mFrameNumber1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListPin.add("1");
                conditioningPinButton();
            }
        });

        mFrameNumber2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListPin.add("2");
                conditioningPinButton();
            }
        });

        mFrameNumber3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListPin.add("3");
                conditioningPinButton();
            }
        });

        mFrameNumber4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListPin.add("4");
                conditioningPinButton();
            }
        });

        mFrameNumber5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListPin.add("5");
                conditioningPinButton();
            }
        });

        mFrameNumber6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListPin.add("6");
                conditioningPinButton();
            }
        });

        mFrameNumber7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListPin.add("7");
                conditioningPinButton();
            }
        });

        mFrameNumber8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListPin.add("8");
                conditioningPinButton();
            }
        });

        mFrameNumber9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListPin.add("9");
                conditioningPinButton();
            }
        });
        mFrameNumber0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListPin.add("0");
                conditioningPinButton();
            }
        });

        mFrameNumberDeleteSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps remove from being called with index -1 on an empty list;
                // otherwise the last digit goes, e.g. "471" becomes "47".
                if (!mListPin.isEmpty()) {
                    mListPin.remove(mListPin.size() - 1);
                    conditioningPinButton();
                }
            }
        });

        mFrameNumberNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Funzione che compara la password immessa con quella impostata **/
                if (tvYourPIN.getText().toString().equals(password)) {
                    // The match is exact string equality with the stored value, so "0471" and
                    // "471" differ. finish runs before startActivity, so going back from
                    // MainActivity does not return to this PIN pad.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // MainActivity receives the entered PIN under the extra key "myPassword".
                    intent.putExtra("myPassword", tvYourPIN.getText().toString());
                    startActivity(intent);

                } else {
                    // On a mismatch the entered digits stay in place, so the user can correct them
                    // with the delete button.
                    Toast.makeText(getApplicationContext(), getString(R.string.passErr2), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /** Funzione che recupera la password impostata*/
    public String ottieniPass(Context context) {
        // Reads the app's default preferences; the value under key "password" is stored in the
        // field and also returned.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        password = sharedPreferences.getString("password", "");

        return password;

    }
}
