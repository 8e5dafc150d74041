/*
 * Runs a two-step knock-knock joke dialogue. The knock button picks a random joke from a string
 * array, splits it on "~" and shows the reply button. Each press of that button moves Mode from 0
 * to 1 and back, appending lines to the message text and passing them to ttsManager. On start, a
 * background thread reads a remote text file into OnLineVersion, then on the UI thread offers an
 * update dialog if it differs from ThisVersion. The options menu shares, speaks an about line, or
 * replays the whole joke once doneone is 1.
 */
package me.galrafen.knockknock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class MainActivity extends Activity{
	String JKKnock[];
	int k;
	TTSManager ttsManager = null;
	/**
	 * Mode is the reply button's step: 0 reveals the joke's first part, 1 the rest. doneone
	 * becomes 1 only after both steps and gates the repeat menu item.
	 */
	int Mode, doneone = 0;
	/**
	 * The background reader appends every line with no separator, so a file holding "0.2\n" yields
	 * "0.2".
	 */
	public String OnLineVersion="";
	String ThisVersion = "0.1";

	void ShowVersionPopUp(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Because the dialog is not cancelable, the back key does not dismiss it; only Yes or No
		// closes it.
		builder.setMessage("This version = " + ThisVersion + "\nWeb version = " + OnLineVersion + "\n\nWant to update?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id)
		   {
			    Uri uri = Uri.parse("https://www.jokeapps.example/android/knockknock.apk");
			    startActivity(new Intent(Intent.ACTION_VIEW, uri));
		   }
		  })
		  .setNegativeButton("No", new DialogInterface.OnClickListener() 
		  {
		   public void onClick(DialogInterface dialog, int id)
		   {
			    dialog.cancel();
		   }
		  });
		AlertDialog alert = builder.create();
		alert.show();
	}

	void SelectJoke(){
		//****************Create array******************
		String KKnock[] = getResources().getStringArray(R.array.KK);
		//**************Select random Knock Knock Joke*****************
		Random rand = new Random();
		// nextInt(length) returns 0 to length-1, so k runs from 1 to length and k-1 is always a
		// valid index; with 10 jokes, k is 1 to 10.
		k = rand.nextInt(KKnock.length)+1;
		
		//**************Check if enabled****************
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean bUseJoke = sharedPrefs.getBoolean("KK[k-1]",true);
		// When the preference reads false, JKKnock keeps whatever joke it held before.
		if (bUseJoke){
			// The click handlers read indexes 0 to 2, so each entry needs at least three
			// "~"-separated parts.
			JKKnock = KKnock[k-1].split("~");			
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//******Read text file from web
	      new Thread(new Runnable() {
	          public void run() {    
	      try {
	        URL oracle = new URL("http://www.jokeapps.example/android/knockknock.txt");
	        try (BufferedReader in = new BufferedReader(new InputStreamReader(oracle.openStream()))) {
	              String inputLine;
	              while ((inputLine = in.readLine()) != null) {
	              OnLineVersion += inputLine;  
	              }
	        }
	      } catch (MalformedURLException e) { 
	      } catch (IOException e) {
	      }         
	      // The dialog must be built on the UI thread. Read failures are swallowed, so an empty
	      // OnLineVersion means nothing was read, and isDestroyed stops a dialog opening on a
	      // finished activity.
	      runOnUiThread(new Runnable() {
	          public void run() {
			if (! OnLineVersion.equals(ThisVersion) && ! OnLineVersion.equals("") && ! isDestroyed()){
				ShowVersionPopUp();
			} 
	          }
	      });
	          }
	    }).start(); 

		ttsManager = new TTSManager();
		ttsManager.init(MainActivity.this);
		Mode = 0;
		final TextView tvmsg = findViewById(R.id.tvMessage);
		final Button bMessage = findViewById(R.id.btnMessage);
		// The button stays hidden until the knock button runs SelectJoke, so JKKnock is set before
		// the first reply.
		bMessage.setVisibility(View.GONE);
		bMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if (Mode == 0){
					bMessage.setText(JKKnock[1]);
					ttsManager.initQueue(JKKnock[0]);
					tvmsg.setText(tvmsg.getText().toString() + "Who's there?\n" + JKKnock[0]);	
					Mode = 1;
				}
				else if (Mode ==1){
					ttsManager.initQueue(JKKnock[2]);
					tvmsg.setText(tvmsg.getText().toString() + "\n" + JKKnock[1] + "\n" + JKKnock[2]);
					Mode = 0;	
					// Hiding the button ends the joke; only the knock button shows it again.
					bMessage.setVisibility(View.GONE);
					doneone = 1;
				}

			}
		});

		
		ImageButton bKK = findViewById(R.id.btnKnock);
		bKK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				//Speak message
				ttsManager.initQueue("Knock Knock");
				bMessage.setVisibility(View.VISIBLE);
				bMessage.setText("Who's There?");
				SelectJoke();
				tvmsg.setText("Knock Knock\n");
				// Resetting Mode and doneone restarts the dialogue even if the previous joke was
				// left half-way.
				Mode = 0;	
				doneone = 0;
				
			}
		});

		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    
	        case R.id.share:

	            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	            shareIntent.setType("text/plain");
	            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,  "Spoken Knock Knock Jokes App - Have a giggle - http://jokeapps.example");
	            startActivity(Intent.createChooser(shareIntent, "Share using"));
	           break;


	        case R.id.about:
				ttsManager.initQueue("This nifty app is brought to you by joke apps, dot example.");
			break;
	        case R.id.repeat:
				// Only a finished joke is replayed, so JKKnock has been set and fully shown.
				if (doneone == 1){
					ttsManager.initQueue("Knock Knock. Who's there. " + JKKnock[0] + "." + JKKnock[1] + "." + JKKnock[2]);
				}
			break;
	    }

	    // Every item, handled or not, is still passed to the superclass.
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ttsManager created in onCreate.
        ttsManager.shutDown();
    }
}
