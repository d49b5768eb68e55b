/*
 * Lets the user set the app password. Both fields must be non-empty and equal; the value is then
 * saved under "password" in the default shared preferences, and MainActivity is opened with it as
 * the myPassword extra. Pressing back exits the process instead of returning.
 */
package it.gardatro.fvh.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import it.gardatro.fvh.R;

public class SetPasswordActivity extends Activity {

	private EditText pass1,pass2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);

		Button confirm = (Button) findViewById(R.id.buttonConfirm); 
		
		pass1 = (EditText) findViewById(R.id.editText1);
		pass2 = (EditText) findViewById(R.id.editText2);
		
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SetPasswordActivity.this);
				String p1 = pass1.getText().toString();
				String p2 = pass2.getText().toString();
				// Either field empty shows passErr1; two different values show passErr2.
				if( p1.equals("") || p2.equals(""))
		        {
		        	
		        	Toast.makeText(getApplicationContext(),getString(R.string.passErr1), Toast.LENGTH_SHORT).show();
		        	
		        }
				else if(pass1.getText().toString().equals(pass2.getText().toString()))
				{
					
		        	 SharedPreferences.Editor editor = settings.edit();
		        	 editor.putString("password", pass1.getText().toString());
		        	 // commit() writes synchronously, so the new value is stored before
		        	 // MainActivity starts.
		        	 editor.commit();
		        	 
		        	 //chiudo questa activity
		        	 finish();
		        	 
		        	 //invio l'intent
		        	 Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
		        	 myIntent.putExtra("myPassword", pass1.getText().toString());
		        	 startActivity(myIntent);
				}
				else
				{
			          
					Toast.makeText(getApplicationContext(), getString(R.string.passErr2), Toast.LENGTH_SHORT).show();

				}

			}
		});
	}
  @Override
  public void onBackPressed() {
	// System.exit(0) ends the whole process instead of returning to the previous activity.
	System.exit(0);
  }

  
}
