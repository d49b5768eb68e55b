/*
 * Lists every ".fvh" file found under external storage and lets the user play, restore or delete
 * one. onCreate starts SearchTask, which walks the storage tree on a background thread through
 * searchFile() and fills videoList with one map per file; onPostExecute then binds that list to
 * the ListView through LazyAdapter. Tapping a row opens selectedDialog(), whose actions rename or
 * delete the file and restart this activity with the same passKey to rebuild the list. For
 * non-premium users it loads AdMob, sets up Vungle, and counts openings in preferences so that
 * every third one plays a Vungle ad.
 */
package it.gardatro.fvh.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VunglePub;

import it.gardatro.fvh.R;
import it.gardatro.fvh.helper.LazyAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoActivity extends SherlockFragmentActivity{
	/**
	 * Keys for each row map. PATH holds only the file name, SIZE the formatted megabytes, and
	 * THUMB the full path, which is also what play, restore and delete act on.
	 */
	public static final String PATH = "path";
    public static final String SIZE = "size";
    public static final String THUMB = "thumb";
    private int  					sdkVersion;
    private Bitmap 					bmThumbnailAlert;
    /**
     * Root of the recursive search.
     */
    private final File				mFile = Environment.getExternalStorageDirectory();
    private Intent 					intent;
    private DecimalFormat 			formatter;
    private ArrayList<HashMap<String, String>> videoList;
    LazyAdapter adapter;
    ListView list;
    private String passKey;
	private SharedPreferences settings;
	private Boolean isPremium;
	/**
	 * Opening count, loaded and incremented by controllaVisita() and tested in onPostExecute.
	 */
	private int numeroAperture;
	
	final VunglePub vunglePub = VunglePub.getInstance();
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	// Shows the help text in a dialog that only its close button dismisses.
    	MenuItem menuItem = menu.add(getString(R.string.help1));
    	menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {

			

				AlertDialog.Builder alertbox = new AlertDialog.Builder(VideoActivity.this);
				alertbox.setCancelable(false);
                alertbox.setMessage(getString(R.string.aiuto));
               
                alertbox.setTitle("Tutorial");
	                
                alertbox.setPositiveButton(getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {
                                  }
                    });
               
             alertbox.show();
			
			// Returning false leaves the click unconsumed, so normal menu dispatch continues; the
			// same holds for each item below.
			return false;

			}
    	});
    	
    	menuItem = menu.add(getString(R.string.changeP2));
    	menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
			
				// Opens SetPasswordActivity on top of this screen to change the password.
				intent = new Intent(getBaseContext(), SetPasswordActivity.class);
				startActivity(intent);
				
				return false;

			}
    	});
    	
    	menuItem = menu.add(getString(R.string.altri1));
    	menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
			
				// Opens a Play Store search by publisher.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Acme Apps"));
				startActivity(intent);
				
				return false;

			}
    	});
    	
    	menuItem = menu.add(getString(R.string.rate1));
    	menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
			
				// The market: scheme needs a store app; without one, ActivityNotFoundException
				// falls back to the web page.
				try 
				{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=it.gardatro.fvh"));
					startActivity(intent);
				}
				catch (android.content.ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=it.gardatro.fvh"));
					startActivity(intent);
				}				
				return false;

			}
    	});
    	

        return true;
    }
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// The action bar icon acts as back here, since the home button is enabled in onCreate.
		case android.R.id.home:
			finish();
			
			return true;
			}
			return super.onOptionsItemSelected(item);

			}
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// setTheme has to precede super.onCreate for the theme to apply.
    	setTheme(R.style.Theme_Sherlock);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("");
         getSupportActionBar().setIcon(R.drawable.backward);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_cyaan));
        getSupportActionBar().setHomeButtonEnabled(true);
    	
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_main_video);
		
		//inizializzo preferenze
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		isPremium = settings.getBoolean("premium", false);

		//scarico AdMob
		if(!isPremium)
		{
			// Vungle is initialized only in this branch, with sound turned off for all its ads.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) 
			{		
				 AdView mAdView = (AdView) findViewById(R.id.adViewList);
				 AdRequest adRequest = new AdRequest.Builder().build();
				 mAdView.loadAd(adRequest);
				 
          	   //inizializzo la Pub-ID di Vungle
          	   vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
          	   AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
          	   globalAdConfig.setSoundEnabled(false);
			}
		}         
                      
        //recupero la passkey
        passKey = getIntent().getStringExtra("myPassword");
		
        sdkVersion = android.os.Build.VERSION.SDK_INT;
		formatter = new DecimalFormat("#0.00");
        // The task fills this list in the background; it is bound to the list view only when the
        // task finishes.
        videoList = new ArrayList<HashMap<String,String>>();
        
        //esegue la ricerca del video con un processo Asyncrono
        new SearchTask().execute(videoList);
        
        //recupera il layout
        list=(ListView)findViewById(R.id.videoListView);
        
        //listener quando si seleziona un item
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position indexes videoList, in the same order the adapter was built from.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				selectedDialog(position,
						videoList.get(position).get(PATH),
						videoList.get(position).get(SIZE),
						videoList.get(position).get(THUMB));
			}
		});
        controllaVisita();
    }
	/**
	 * Reads, increments and saves the opening counter. For example, a stored 2 becomes 3, and
	 * onPostExecute plays a Vungle ad because 3 % 3 is 0; the first opening stores 1 and shows
	 * none.
	 */
	private void controllaVisita() {
		
		numeroAperture = settings.getInt("numApertureList", 0);
        Log.d("numAperture-----------> ", ""+numeroAperture);
        numeroAperture++;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("numApertureList", numeroAperture);
        editor.commit();
        
		
	}
	
	/**
	 * metodo che ripristina il video originale
	 */
	protected void restore(File file) {
		
		// Strips ".fvh" to get the target, and returns silently, without a toast, when that target
		// exists or the rename fails.
		File originale = new File(file.getPath().replace(".fvh", ""));
		if(originale.exists() || !file.renameTo(originale))
		{
			return;
		}
		
		// aggiorno la galleria
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(new File(file.getPath().replace(".fvh", "")));
	        mediaScanIntent.setData(contentUri);
	        sendBroadcast(mediaScanIntent);
		}
		else
		{
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
		
		Toast.makeText(getApplicationContext(),getString(R.string.restoreDone), Toast.LENGTH_SHORT).show();
		// Restarting this activity reruns the search, so the restored file drops out of the list.
		finish();
		intent = new Intent(getBaseContext(), VideoActivity.class);
		intent.putExtra("myPassword", passKey);
		startActivity(intent);
	}

	/**
	 * metodo per gestire il menu di selezione
	 * @param position posizione nella lista
	 * @param selectedPath percorso del video selezionato
	 * @param selectedSize dimensione del video selezionato
	 * @param selectedThumb thumbnail del video relativo all'item selezionato
	 */
	private void selectedDialog(int position, String selectedPath, String selectedSize, String selectedThumb)
	{
		
		// Built from THUMB, the full path; every dialog action works on this file.
		final File selectedFile = new File(selectedThumb);
		
		//ottengo la thumbnail dell'item
		//prende la thumbnail dall'api Values SDK 8(FROYO)
		if(sdkVersion >= Build.VERSION_CODES.FROYO){
			try{
					bmThumbnailAlert = ThumbnailUtils.createVideoThumbnail(selectedThumb, MediaStore.Video.Thumbnails.MINI_KIND);		
				}
			catch(Exception e){Log.e("error", e.getMessage());}
		}
		else{bmThumbnailAlert = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.video); }
		
		//crea il dialogo
		final Dialog actiondialog = new Dialog(this);
		actiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		actiondialog.setContentView(R.layout.dialog_item_action);
		
		//costruisce gli item del dialogo
		ImageView thumb = (ImageView) actiondialog.findViewById(R.id.imagedialog);
		thumb.setImageBitmap(bmThumbnailAlert);
		Button play = (Button) actiondialog.findViewById(R.id.buttonPlay);
		play.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
						
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The file is shared through the FileProvider authority with a read grant, so an
				// external player can open it without direct file access.
				intent.setDataAndType(FileProvider.getUriForFile(VideoActivity.this, "it.gardatro.fvh.provider", selectedFile), "video/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
				actiondialog.cancel();
				
			}
		});
		Button restore = (Button) actiondialog.findViewById(R.id.buttonRestore);
		restore.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
						
				// Restore runs only if the file still exists; the dialog closes either way.
				if(selectedFile.exists()){
					restore(selectedFile);
				}
				actiondialog.cancel();
			}
		});
		
		Button delete = (Button) actiondialog.findViewById(R.id.buttonDelete);
		delete.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Asks for confirmation first, and only Yes deletes.
				new AlertDialog.Builder(VideoActivity.this)
				.setMessage(getText(R.string.confirmDelete))
				.setCancelable(false)
				.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {

					  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					  {
						  Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						  Uri contentUri = Uri.fromFile(selectedFile);
				          mediaScanIntent.setData(contentUri);
				          sendBroadcast(mediaScanIntent);
					  }
					  else
					  {
					  		// aggiorno la galleria
						  	sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, 
						  		Uri.parse("file://" + Environment.getExternalStorageDirectory())));
					  }
					  
					  // The restart after deletion reruns the search, so the deleted file no
					  // longer appears.
					  selectedFile.delete();
					  finish();
					  intent = new Intent(getBaseContext(), VideoActivity.class);
					  intent.putExtra("myPassword", passKey);
					  startActivity(intent);
					  	  
				  }
				})
				.setNegativeButton(getText(R.string.no),new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
				  }
				}).show();
				
				// The action dialog closes as soon as the confirmation appears, whichever answer
				// is then given.
				actiondialog.dismiss();
			}
		});
		actiondialog.show();		
	}
	
	/**
	 * funzione per la ricerca ricorsiva dei files fvh
	 * @param f cartella in cui ricercare i video
	 * @param videoList lista in cui aggiungere i video trovati
	 */
	public void searchFile(File f,ArrayList<HashMap<String, String>> videoList) 
	{

		// listFiles returns null for an unreadable folder, which is then skipped.
		File[] files = f.listFiles();

		if (files != null)
		{
			for (File ff : files) 
			{
				if (ff.isDirectory() != true) 
				{
					String filename = ff.getName();
					// The extension is everything after the last dot; a name without a dot yields
					// the whole name, e.g. "clip" gives "clip".
					String ext = filename.substring(filename.lastIndexOf('.') + 1, filename.length());

					HashMap<String, String> map = new HashMap<String, String>();
					if (ext.equals("fvh")) 
					{
						// Size in MB, e.g. 1,572,864 bytes gives 1.5, shown as "1.50 MB".
						double length = ff.length()/(1024.0*1024.0);
						
						
						map.put(PATH, ff.getName());
						map.put(SIZE, formatter.format(length)+" MB");
						map.put(THUMB, ff.getPath());
						videoList.add(map);
					}
				}
				else
				{
					// Recurses into subfolders depth first, adding matches in listing order.
					searchFile(ff,videoList);
				}
			}
		}
	}
	
	/**
	 * Class per la costruzione di un AsyncTask, responsabile della ricerca dei video fvh nel device
	 */
    class SearchTask extends AsyncTask<ArrayList<HashMap<String,String>>, Void, Void> {
    	
    	/**
    	 * Progress dialog that cannot be cancelled, shown while the search runs.
    	 */
    	ProgressDialog pDialog;

        @Override
        protected void onPreExecute() { //setta la grafica inziale
          super.onPreExecute();

          pDialog = new ProgressDialog(VideoActivity.this);
          pDialog.setMessage("Loading...");
          pDialog.setCancelable(false);
          pDialog.show();

        }

        @Override
        protected Void doInBackground(ArrayList<HashMap<String, String>>... params) {
        	// Fills the videoList field directly; the parameter passed to execute is that same
        	// list.
        	searchFile(mFile, videoList);
          return null;

        }

        @Override
        protected void onPostExecute(Void result) {
          super.onPostExecute(result);
          
          // The adapter is set only while the progress dialog is still showing.
          if (pDialog != null && pDialog.isShowing()) {
          pDialog.dismiss();
         
      	 // set list adapter
      	adapter=new LazyAdapter(VideoActivity.this, videoList);
      	list.setAdapter(adapter);
      	adapter.notifyDataSetChanged();
          }
          
          // Plays a Vungle ad on every third opening for non-premium users, using the count from
          // controllaVisita().
          if( (numeroAperture%3 == 0) && !isPremium){
        	  
                	//vengono mostrati gli addVungle
                	vunglePub.playAd();
          }
        }
    }
	@Override
	protected void onPause() {
		// Forwards the pause to the Vungle SDK.
		super.onPause();
		//notifica la pausa al Vungle-SDK
				vunglePub.onPause();
	}
	@Override
	protected void onResume() {
		// Forwards the resume to the Vungle SDK.
		super.onResume();
		//notifica la ripresa al Vungle-SDK
				vunglePub.onResume();
	}
}
