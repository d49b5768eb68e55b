/*
 * Keeps the app behind a password dialog, counts correct logins in the default shared preferences
 * and asks for a rating on the fifth one; it also saves JPEG thumbnails of videos to external
 * storage. chiediPass loads the saved password through ottieniPass, shows a modal dialog, and on a
 * matching entry calls controllaVisita, which bumps the counter and may open the rating dialog.
 * The settings and con fields are filled by chiediPass and ottieniPass, so those must run before
 * controllaVisita or rating. createThumb stands alone and uses neither field.
 */
package it.gardatro.fvh.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import it.gardatro.fvh.R;

import java.io.File;
import java.io.FileOutputStream;

public class PublicClass extends Activity {
	
	//Variabili
	private String password;
	/**
	 * Set by chiediPass; rating uses it both to build its dialog and to start the store intent.
	 */
	private Context con;
	/**
	 * Assigned only inside ottieniPass; controllaVisita and rating read it without reloading it.
	 */
	private SharedPreferences settings;
	
	
	
	/**Metodo che ritorna la password salvata dall'utente **/
	public String ottieniPass(Context con) {
		//Inzializzo la sharedPrefreneces
       settings = PreferenceManager.getDefaultSharedPreferences(con);
       //Ritorno la password
       this.password=settings.getString("password",""); 
       
       // Cached in the field so the confirm listener compares against the value read when the
       // dialog opened.
       return this.password;
	}
	
	
	
	
	/***Metodo per la richiesta della password**/
	public void chiediPass(Context cont){
    		
    	this.con=cont;
    	//Lancio la dialog 
       
 		final Dialog dialog = new Dialog(con);
 		
 		// Android requires window features to be requested before setContentView, so these two
 		// lines must stay in this order.
 		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		dialog.setContentView(R.layout.dialog_login);
 		
 		LayoutParams lp = dialog.getWindow().getAttributes();
		// At 1.0, together with FLAG_DIM_BEHIND below, the content behind the dialog is fully
		// darkened.
		lp.dimAmount=1.0f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
 		
 		// The back key cannot close it, so only the exit button or a correct password leaves the
 		// dialog.
 		dialog.setCancelable(false);
 		
 		this.password=ottieniPass(con);
 		
 		//Recupero elementi della UI
 		final EditText passDialog = (EditText)dialog.findViewById(R.id.editTextPassDialog); //password inserita
 		Button exit =(Button)dialog.findViewById(R.id.button1);//pulsante exit
		exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                   dialog.cancel();
                   // Ends the whole process, not just this activity.
                   System.exit(0);
            }
		});
 		 		
 		Button confirm = (Button)dialog.findViewById(R.id.button2);//pulsante conferma login
 		confirm.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	//Controllo se la password inserita è corretta
	            	if (passDialog.getText().toString().equals(password)) {
	            		dialog.cancel();
	            		controllaVisita();
	                }

	            }
    	});
 		 
 		
        dialog.show();
	}
	
	
	
	
	/***Verifico se è la quinta apertura
	 * **/
	
	private void controllaVisita(){
		// Counts only correct logins, since this runs only from the confirm button.
		int numeroAperture=settings.getInt("numAperture",0); // Recupero apertura dell'app
		numeroAperture++;
		
		//Salvataggio numero apertura
		Editor editor = settings.edit();
		editor.putInt("numAperture",numeroAperture);
		editor.commit();
		
		// Exact equality shows the prompt once: going from 4 to 5 opens it, and later values 6, 7,
		// and so on never match again.
		if(numeroAperture==5){
			//E' la quinta apertura
			rating();
		}
		
		
	}

	
	
	
	/***Metodo per la richiesta del voto;**/
	
	private void rating(){
		final Dialog dialog = new Dialog(con);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_rate);
		dialog.setCancelable(false);
		
		// Copies the current window attributes so only the width and height change; they are
		// applied after show at the end.
		final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		
		final RatingBar rating = (RatingBar)dialog.findViewById(R.id.ratingBar);
		
		Button button = (Button)dialog.findViewById(R.id.Button01); //Pulsante rate
		Button buttonCancel = (Button)dialog.findViewById(R.id.Button02); //Pulsante no grazie
		
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				float valutoScelto=rating.getRating(); // memorizzo voto scelto
				
				//Se il voto è maggiore di 2 lancio il play store
				if(valutoScelto>2){
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=it.gardatro.fvh"));
					con.startActivity(i);
				}
				
				dialog.dismiss();
			}
		});
		
		buttonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				//Salvo nelle preferenze che gli ho fatto la richiesta
				Editor editor = settings.edit();
				// Moves the counter past 5, so the equality check can never fire again.
				editor.putInt("numAperture",11);
				editor.commit();
				
				dialog.dismiss();
			}
		});
		
		dialog.show();
		dialog.getWindow().setAttributes(layoutParams);
		 		
	}
	
	
	
	/**Creo la thumb nell'apposita cartella fvh/thumb/
	 * @param id --> id del video
	 * @param path --> percorso del video 
	 **/	
	
	public void createThumb(long id,String path){
		
		//Controllo se le cartelle esistono già
		File fvhDirectory = new File(Environment.getExternalStorageDirectory()+File.separator+"fvh");
		File thumbDirectory = new File(Environment.getExternalStorageDirectory()+File.separator+"fvh"+File.separator+"thumb");
		
		// mkdir makes a single level, so fvh is created before thumb.
		if(!fvhDirectory.exists()){
			 fvhDirectory.mkdir();
			 thumbDirectory.mkdir();
		}else{
			//Controllo se esiste sottocartella thumb
			if(!thumbDirectory.exists()){
				thumbDirectory.mkdir();
			}
		}

		 String mFilePath = "";
	     
	     //Creo thumb
	     Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND); 
	     // The call returns null when no frame can be taken from the video, and then no file is
	     // written.
	     if(thumb == null){
	    	 return;
	     }
	     
	     //Salvo thumb
	     try {
	    	 	
		    	// The file is named only by the id, with no extension, so a second call with the
		    	// same id overwrites it.
		    	mFilePath=Environment.getExternalStorageDirectory()+File.separator+"fvh"+File.separator+"thumb"+File.separator+id;
		    	FileOutputStream stream = new FileOutputStream(mFilePath);
		    	// JPEG at quality 70 out of 100.
		    	thumb.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		    	stream.flush();
		    	stream.close();
	     } catch (Exception e) {
	     	// Any failure while writing is only logged, and the method returns normally.
	     	Log.e("Could not save", e.toString());
	     }
		
	}
	
}
