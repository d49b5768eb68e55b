/*
 * Lets the user hide or restore one or more videos received by intent. Hiding renames a file by
 * appending ".fvh", and restoring strips that suffix again. onCreate checks the stored password
 * and wires the three buttons. It then turns the intent's single data URI, or its
 * ACTION_SEND_MULTIPLE stream list, into File objects in fileToChange, with sizes in MB kept in
 * length at matching indexes. hide() and restore() both walk fileToChange, stop at the first
 * failed rename through errorFile(), and then ask the media scanner to refresh; any unreadable
 * input also ends in errorFile(), which exits the process.
 */
package it.gardatro.fvh.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.gardatro.fvh.R;
import it.gardatro.fvh.helper.PublicClass;
import it.gardatro.fvh.util.MediaScannerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CriptActivity extends SherlockFragmentActivity{

	private Button hide, play, restore;
	private TextView info;
	private String password;
	private Uri data;
	/**
	 * Filled only from an ACTION_SEND_MULTIPLE intent; the play button reads its first entry when
	 * data is null.
	 */
	private List<Uri> dataList= new ArrayList<Uri>();
	/**
	 * Files to rename, in the same order as the incoming URIs; hide() and restore() both iterate
	 * it.
	 */
	private List<File> fileToChange = new ArrayList<File>();
	private String pathOriginale="";
	private PublicClass pub;
	/**
	 * Sizes in megabytes, one per entry of fileToChange at the same index.
	 */
	private List<Double> length = new ArrayList<Double>();
	private SharedPreferences settings;
	private Boolean isPremium;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme has to come before super.onCreate and setContentView for the theme to take
		// effect.
		setTheme(R.style.Theme_Sherlock);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_cyaan));
        getSupportActionBar().setHomeButtonEnabled(false);
		
		super.onCreate(savedInstanceState);
		
		//competa caricamento UI
		setContentView(R.layout.activity_cript);
		
		//inizializzo preferenze applicazione
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		isPremium = settings.getBoolean("premium", false);
				
		//scarico AdMob
		if(!isPremium)
		{
			// Ads are requested only for non-premium users and only on versions newer than Froyo.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
			{		
				AdView mAdView = (AdView) findViewById(R.id.adViewCrypt);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
		}	
		
		//inizializzo funzioni ausiliare
		pub = new PublicClass();
		
		// A password handed over by the calling screen; when it matches the stored one, no prompt
		// is needed.
		String passKey = getIntent().getStringExtra("myPassword");
		
		//recupero la password per l'applicazione
		password = pub.ottieniPass(this);
		
		// An empty stored password starts SetPasswordActivity, but onCreate does not return here,
		// so the buttons and file list below are still built.
		if(password.equals(""))
		{
			Intent setPasswordIntent = new Intent(getBaseContext(), SetPasswordActivity.class);
			startActivity(setPasswordIntent);
		}
		else
		{
			
			// Any other case, including a missing extra, hands the check to pub.chiediPass.
			if(passKey!=null && passKey.equals(password)) { password=passKey; }
			else
				pub.chiediPass(this);
		}
			//inizializzo i componenti della grafica
			info=(TextView) findViewById(R.id.textViewInfo);
			
			hide = (Button) findViewById(R.id.buttonHide); 
			hide.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					hide();
					}
				});
			
			play = (Button) findViewById(R.id.buttonOpen); 
			play.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							// Uses the single data URI when present, otherwise the first shared
							// stream, so this needs dataList to hold at least one entry.
							intent.setDataAndType(data != null ? data : dataList.get(0), "video/*");
							startActivity(intent);
							}
						});
			
			restore = (Button) findViewById(R.id.buttonRestore); 
			restore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					restore();
					}
				});

			//recupero l'informazione
			Intent intent = getIntent();
			
			//controllo se è stato passato un singolo file
			if(intent.getData()!=null )
			{
				data = getIntent().getData();
				
				//nascondo o visualizzo i bottoni giusti
				if(data.toString().endsWith(".fvh"))
				{
					hide.setVisibility(View.GONE);
					play.setVisibility(View.VISIBLE);
					restore.setVisibility(View.VISIBLE);
					info.setText(R.string.infoRestore);
				}
				else
				{
					hide.setVisibility(View.VISIBLE);
					info.setText(R.string.infoHide);
				}
				
				//ricostruisco il percorso, creo l'oggetto file e lo copio nella lista
				if(data.toString().contains("file://"))
				{
					pathOriginale = data.getPath();
				}
				else
				{
					//recupero il percorso reale
					pathOriginale = getRealPathFromURI(data, this);
				}
				
				// new File(null) throws NullPointerException, so an unresolved path lands in
				// errorFile() here. Size example: 5,242,880 bytes divided by 1,048,576 gives 5.0.
				try{
					fileToChange.add(new File(pathOriginale));
					length.add(fileToChange.get(0).length()/(1024.0*1024.0));
				}
				catch (Exception e) {
					errorFile();
				}
				
			}
			else if(intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE))
			{
				dataList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

				// Button visibility is reset for every URI, so the last one decides the mode
				// shown.
				for(int i=0; i< dataList.size(); i++)
				{
					//nascondo o visualizzo i bottoni giusti
					if(dataList.get(i).toString().endsWith(".fvh"))
					{
						hide.setVisibility(View.GONE);
						play.setVisibility(View.VISIBLE);
						restore.setVisibility(View.VISIBLE);
						info.setText(R.string.infoRestore);
					}
					else
					{
						hide.setVisibility(View.VISIBLE);
						info.setText(R.string.infoHide);
					}
					
					//ricostruisco il percorso, creo l'oggetto file e lo copio nella lista
					if(dataList.get(i).toString().contains("file://"))
					{
						pathOriginale = dataList.get(i).getPath();
					}
					else
					{
						//recupero il percorso reale
						pathOriginale = getRealPathFromURI(dataList.get(i), this);
					}
					
					try{
						fileToChange.add(new File(pathOriginale));
						// Index i matches because each earlier pass added exactly one File; the
						// break stops at the first bad URI.
						length.add(fileToChange.get(i).length()/(1024.0*1024.0));
					}
					catch (Exception e) {
						errorFile();
						break;
					}
				}
				
			}
			else
			{
				// An intent with neither data nor ACTION_SEND_MULTIPLE leaves nothing to work on.
				errorFile();
			}

	
	}
	
	/**
	 * Modal error whose OK button calls System.exit(0), ending the whole process rather than just
	 * this activity.
	 */
	public void errorFile()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle(getString(R.string.alertTitle));
		alertDialog.setMessage(getString(R.string.downloadProblem));		
	    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
	    
	    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

	    	public void onClick(DialogInterface dialog, int which) {

	    		alertDialog.dismiss();				                   	

	    		System.exit(0);
	      }

		});

		alertDialog.show();		
	}

	
	//funzione per il recupero del percorso assoluto del file
	public String getRealPathFromURI(Uri contentUri, Context con) {

	        // Reads the DATA column for the URI through the content resolver. It returns null when
	        // the query gives no cursor, the column is missing or there is no row, and it closes
	        // the cursor whenever one was opened.
	        String[] proj = { MediaStore.Images.Media.DATA };

	        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
	      
	        String s = null;
	        if (cursor != null)
	        {
	        	int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

	        	if(column_index >= 0 && cursor.moveToFirst())
		        {
	        		cursor.moveToFirst(); 
			        s = cursor.getString(column_index);
		        }        	
	        	cursor.close();
	        }
	        return s;	

	    }

	protected void restore() {
		
		// Restores each file by removing ".fvh" from its path.
		for(int i = 0; i < fileToChange.size(); i++)
		{
			File originale = new File(fileToChange.get(i).getPath().replace(".fvh", ""));
			// A failure is when the target already exists (then the rename is not tried) or the
			// rename fails, but only while the source still exists. A failure returns at once,
			// leaving earlier files already restored.
			if((originale.exists() || !fileToChange.get(i).renameTo(originale)) && fileToChange.get(i).exists())
			{
				errorFile();
				return;
			}
		}
		
		// aggiorno la galleria
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
		{
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
		else
		{
			for(int i = 0; i < fileToChange.size(); i++)
			{
				MediaScannerUtils.informFileAdded(this, new File(fileToChange.get(i).getPath().replace(".fvh", "")));
			}
		}
		
		//imposto i bottoni del file non criptato
		info.setText(R.string.infoHide);
		hide.setVisibility(View.VISIBLE);
		play.setVisibility(View.GONE);
		restore.setVisibility(View.GONE);
		
		Toast.makeText(getApplicationContext(),getString(R.string.restoreDone), Toast.LENGTH_SHORT).show();
	}
	
	protected void hide() {
		
		// Appends ".fvh" to each path, using the same failure rule as restore().
		for(int i = 0; i < fileToChange.size(); i++)
		{
			//controllo se il file è già fvh: in tal caso aggiungo alla lista anche il file originale
			if(fileToChange.get(i).getPath().endsWith(".fvh"))
			{
				// An entry already ending in ".fvh" adds its path without the suffix to the list,
				// and since the loop bound is re-read on each pass, that new entry is processed
				// too.
				fileToChange.add(new File(fileToChange.get(i).getPath().replace(".fvh", "")));
			}
			
			//rinomino il file fvh
			String percorso = fileToChange.get(i).getPath();
			File nascosto = new File(percorso+".fvh");
			if((nascosto.exists() || !fileToChange.get(i).renameTo(nascosto)) && fileToChange.get(i).exists())
			{
				errorFile();
				return;
			}
			length.add(length.get(i)/(1024.0*1024.0));
		}
		
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
			{
				// aggiorno la galleria
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
			else
			{
				// The scan targets the paths without ".fvh", so the media store re-examines the
				// locations the videos were moved from.
				for(int i = 0; i < fileToChange.size(); i++)
				{
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(new File(fileToChange.get(i).getPath().replace(".fvh", "")));
			        mediaScanIntent.setData(contentUri);
			        sendBroadcast(mediaScanIntent);
				}
			}
			
			hide.setVisibility(View.GONE);
			
			Toast.makeText(getApplicationContext(), getString(R.string.hideDone), Toast.LENGTH_SHORT).show();
		// After hiding, this screen closes and MainActivity opens, carrying the current password
		// as the myPassword extra.
		finish();
		Intent myIntent = new Intent(this, MainActivity.class);
		myIntent.putExtra("myPassword", password);
		startActivity(myIntent);
	  }
}
