/*
 * Four-digit PIN screen that either sets up a PIN on first use or checks the entered PIN before
 * opening Home. Digit buttons append to pin_entered through pushToInput, and the dots and prompt
 * text follow its length. On the fourth digit, handlePinEntry takes over and the entry is cleared.
 * getPin, run once from init, decides the mode: no row in the pin table, or any database error,
 * sets first_run, after which the PIN must be typed twice and a matching pair is inserted by
 * runSetup. Otherwise, authenticate compares the entry with the first column of the stored row as
 * strings.
 */
package welsalio.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class pin extends Activity {
	
	Button button_1, button_2, button_3, button_4, button_5, button_6, button_7, button_8, button_9, button_del, button_0;
	/**
	 * Digits typed so far, as text; pushToInput resets it to empty after every fourth digit.
	 */
	private String pin_entered = "";
	private int stored_pin;
	TextView pin_message;
	View pin_1, pin_2, pin_3, pin_4;
	/**
	 * Set only by getPin, once, when the screen is created.
	 */
	boolean first_run = false;
	/**
	 * Holds the first of the two setup entries; empty means the next four digits count as the
	 * first entry.
	 */
	CharSequence firstPin = "";
	RelativeLayout whole_view;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		init();
		notification();
	}


	@Override
	protected void onResume() {
	    super.onResume();

	    InputMethodManager imm = (InputMethodManager)getSystemService(
	            Context.INPUT_METHOD_SERVICE);
	    // Hides the soft keyboard so that only the on-screen keypad is used.
	    imm.hideSoftInputFromWindow(pin_message.getWindowToken(), 0);
	    // Outside setup, each return to this screen, for example back from Home after a correct
	    // PIN, starts a fresh entry; during setup, partly typed digits are kept.
	    if (first_run == false) {
	    	instructions(getResources().getString(R.string.enter_pin));
	    	pin_entered = "";
	    	getColoredDots("");
	    }
	}
	
	
	private void notification() {
		
	}
	
	
	private void init() {
		getActionBar().hide();
		whole_view = (RelativeLayout) findViewById(R.id.whole_view);
		pin_message = (TextView) findViewById(R.id.pin_message);
		pin_1 = findViewById(R.id.pin_1); pin_2 = findViewById(R.id.pin_2); pin_3 = findViewById(R.id.pin_3); pin_4 = findViewById(R.id.pin_4); 
		callButtonListeners();
		// Must run after the views are found, because getPin may write the set-PIN prompt into
		// pin_message.
		stored_pin = getPin();
	}
	
	
	View.OnClickListener buttonListener = new View.OnClickListener() {
		   @Override
		   public void onClick(View view) {
		        // Each digit button's tag is its Integer digit, so toString gives the character to
		        // append.
		        pushToInput(view.getTag().toString());
		   }
	};
	
	
	View.OnClickListener deleteListener = new View.OnClickListener() {
		   @Override
		   public void onClick(View view) {
		        // Delete on an empty entry does nothing; when the last digit is removed, the
		        // prompt goes back to the one for the current mode.
		        if (!pin_entered.equals("")) {
		        	pin_entered = pin_entered.substring(0, pin_entered.length() - 1);
		        	getColoredDots(pin_entered);	
		        	if (pin_entered.equals("")) {
			        	if (first_run) {
			        		instructions(getResources().getString(R.string.set_pin));
			        	} else {
			        		instructions(getResources().getString(R.string.enter_pin));
			        	}
		        	}
		        }
		   }
	};	
	


	/**
	 * Shows one dot per typed digit; lengths 1 to 3 also set a countdown prompt, while 0 and 4
	 * leave the prompt alone so that callers can set their own.
	 */
	void getColoredDots(CharSequence entered) {
		switch(entered.length()) {
		case 0:
			pin_1.setVisibility(View.INVISIBLE); pin_2.setVisibility(View.INVISIBLE); pin_3.setVisibility(View.INVISIBLE); pin_4.setVisibility(View.INVISIBLE);
			break;
		case 1:
			pin_1.setVisibility(View.VISIBLE); pin_2.setVisibility(View.INVISIBLE); pin_3.setVisibility(View.INVISIBLE); pin_4.setVisibility(View.INVISIBLE);
			instructions(getResources().getString(R.string.three_more));
			break;
		case 2:
			pin_1.setVisibility(View.VISIBLE); pin_2.setVisibility(View.VISIBLE); pin_3.setVisibility(View.INVISIBLE); pin_4.setVisibility(View.INVISIBLE);
			instructions(getResources().getString(R.string.two_more));
			break;
		case 3:
			pin_1.setVisibility(View.VISIBLE); pin_2.setVisibility(View.VISIBLE); pin_3.setVisibility(View.VISIBLE); pin_4.setVisibility(View.INVISIBLE);
			instructions(getResources().getString(R.string.one_more));	
			break;
		case 4:
			pin_1.setVisibility(View.VISIBLE); pin_2.setVisibility(View.VISIBLE); pin_3.setVisibility(View.VISIBLE); pin_4.setVisibility(View.VISIBLE);
			break;
		default:
			alert("Only 4-digit PIN allowed");
			break;
		}
	}
	
	
	
	void handlePinEntry(CharSequence entered) {
		if (first_run) {
			if(firstPin.toString().equals("")) {
				firstPin = entered;
				instructions(getResources().getString(R.string.once_more));
				// Length 0 leaves the prompt unchanged, so the once-more message set just above
				// stays visible.
				getColoredDots("");
			} else {
				if(firstPin.toString().equals(entered.toString())) {
					instructions(getResources().getString(R.string.setting_up));
					runSetup(firstPin.toString());
					Log.v("D", "PIN confirmed");
				} else {
					// A mismatch throws away the first entry, so the next four digits start setup
					// over.
					firstPin = "";
					instructions(getResources().getString(R.string.pin_no_match));
					getColoredDots("");
				}
			}
		} else {
			authenticate(entered);
		}
	}

	void runSetup(String new_pin) {
		MySQLiteHelper helper = new MySQLiteHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();		
		ContentValues con = new ContentValues();
		Log.v("D", "Entering PIN in DB");
		
		con.put("pin", "" + new_pin);
		
			try {
				// Only a successful insert leaves for Home with CLEAR_TOP and finishes; on failure
				// the user stays here with a toast, and firstPin is kept.
				db.insertOrThrow("pin", "", con);
				Intent i = new Intent(getApplicationContext(),Home.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} catch(Exception e) {
				alert("Something went wrong. Please close and reopen the application");
			}
			helper.close();
	}
	
	void authenticate(CharSequence entered) {
		instructions("Authenticating...");
		MySQLiteHelper helper = new MySQLiteHelper(this);
		
		SQLiteDatabase db;
		File dbFile = getDatabasePath("thoughts.db");
		db = SQLiteDatabase.openDatabase(dbFile.toString(),null, SQLiteDatabase.OPEN_READWRITE);
        
        String query = "SELECT * FROM " + "pin";
	    Cursor cursor = db.rawQuery(query, null);
	
        // With no stored row, nothing happens beyond the Authenticating prompt.
        if (cursor.moveToFirst()) {        
               // Only the first row's first column is checked, and the comparison is on strings,
               // so the four typed characters must match it exactly.
               String actualPin = cursor.getString(0);
               Log.v("D", "Stored PIN read");
               Log.v("D", "Checking entered PIN");
               
               if (actualPin.equals(entered.toString())) {
            	   Intent i = new Intent(getApplicationContext(),Home.class);
            	   // Starts Home without finishing, so this screen stays beneath it and onResume
            	   // clears the entry on return.
            	   startActivity(i);
               } else {
            	   instructions("Wrong PIN. Please retry");
            	   getColoredDots("");
               }
               cursor.close();
        }
        cursor.close();
        db.close();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pin, menu);
		return true;
	}
	
	
	private void instructions(String message) {
			pin_message.setText(message);
	}
	
	
	private int getPin() {
		int pin;

		try {
			new MySQLiteHelper(this);
			File dbFile = getDatabasePath("thoughts.db");
            SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.toString(),null, SQLiteDatabase.OPEN_READWRITE);
            String query = "SELECT * from " + "pin" + ";";
		    Cursor cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				// Parsed to int only for stored_pin; a non-numeric stored value throws and is
				// handled like having no PIN, which puts the screen into setup mode.
				pin = Integer.parseInt(cursor.getString(0));
			} else {
				instructions(getResources().getString(R.string.set_pin));
				first_run = true;
				pin = 0;
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			instructions(getResources().getString(R.string.set_pin));
			first_run = true;
			pin = 0;
		}
		return pin;
	}

	

	private void callButtonListeners() {
		button_0 = (Button) findViewById(R.id.button_0);
		button_1 = (Button) findViewById(R.id.button_1);
		button_2 = (Button) findViewById(R.id.button_2);
		button_3 = (Button) findViewById(R.id.button_3);
		button_4 = (Button) findViewById(R.id.button_4);
		button_5 = (Button) findViewById(R.id.button_5);
		button_6 = (Button) findViewById(R.id.button_6);
		button_7 = (Button) findViewById(R.id.button_7);
		button_8 = (Button) findViewById(R.id.button_8);
		button_9 = (Button) findViewById(R.id.button_9);
		button_del = (Button) findViewById(R.id.button_del);
		
		// Tags carry the digit each button adds; button_del gets no tag because it has its own
		// listener.
		button_0.setTag(0); button_1.setTag(1); button_2.setTag(2); button_3.setTag(3); button_4.setTag(4); button_5.setTag(5); button_6.setTag(6); button_7.setTag(7); button_8.setTag(8); button_9.setTag(9); 
		button_0.setOnClickListener(buttonListener); button_1.setOnClickListener(buttonListener); button_2.setOnClickListener(buttonListener); button_3.setOnClickListener(buttonListener); button_4.setOnClickListener(buttonListener); button_5.setOnClickListener(buttonListener); button_6.setOnClickListener(buttonListener); button_7.setOnClickListener(buttonListener); button_8.setOnClickListener(buttonListener); button_9.setOnClickListener(buttonListener); button_del.setOnClickListener(deleteListener);
	}
	
	
	private void pushToInput(String num) {
		pin_entered = pin_entered + num;
		getColoredDots(pin_entered);
		// At four digits, the entry is handed off and cleared, so getColoredDots never receives
		// more than four characters from here.
		if (pin_entered.length() >= 4) {
			handlePinEntry(pin_entered);
			pin_entered = "";
		}
	}
	
	
	public void alert(String s) {
		Toast t = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
		t.show();
	}
	

}
