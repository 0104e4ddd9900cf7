/*
 * Screen for writing a new diary entry, tinted by a mood passed in the launching intent. Saving
 * from the menu or the back key runs savePost, which rejects empty text, stamps the current date
 * and inserts post, date and mood into the thoughts table before returning to Home. Cancel returns
 * to Home without saving.
 */
package welsalio.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class writePost extends Activity {

  EditText edit_text;
  /**
   * Defaults to "1" and is stored unchanged as the row's mood.
   */
  String mood = "1";

  
  
  
  //animation
  int ANIMATION_DURATION = 300;
  
  @Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    this.setContentView(R.layout.activity_write);
    
    
    edit_text = (EditText) findViewById(R.id.edit_text);
    
    Bundle extras = getIntent().getExtras();
    
    
    // If the intent has no extras, the exception is swallowed and mood stays "1"; values other
    // than "1" and "0" keep the layout's own text colours.
    try {
    	mood = extras.getString("mood");
        if (mood.equals("1")) {
        	edit_text.setTextColor(getResources().getColor(R.color.happy_subtle));
        	edit_text.setHighlightColor(getResources().getColor(R.color.happy_light));
      }
      if (mood.equals("0")) {
    	  edit_text.setTextColor(getResources().getColor(R.color.sad_subtle));
        edit_text.setHighlightColor(getResources().getColor(R.color.sad_light));
      }
    } catch (Exception e) {
	  
	}
    
    getActionBar().setIcon(getResources().getDrawable(R.drawable.thoughts_text));
  }
  
  public void savePost() {
	 
	  
	   String str = edit_text.getText().toString();

	   
	   // Empty text only shows a message; the screen stays open and nothing is inserted.
	   if (str.equals("")) {
		   alert("Empty thought not saved");
	   } else {
		   // Day and month names come from the default locale and are then upper-cased.
		   DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy"); 	   
		   Calendar cal = Calendar.getInstance();
		   String date = dateFormat.format(cal.getTime());
		   
		   
		   date = date.toUpperCase();
		   
		   
		   
		   try {
			  
				alert("Saving...");
				
			   MySQLiteHelper helper = new MySQLiteHelper(this);
		    		SQLiteDatabase db = helper.getWritableDatabase();		    		
		    		ContentValues con=new ContentValues();
		    		
		    		con.put("post", str);
		    		con.put("date", date);
		    		con.put("mood", mood);
		    		
				    // insertOrThrow turns a failed insert into an exception, which is caught below
				    // so that the user sees a message.
				    db.insertOrThrow("thoughts", "", con);
				    db.close();
			   
		   } catch (Exception e) {
			   alert("Could not Save Data.");
		   }
		   
		   // Home is opened whether or not the insert succeeded.
		   Intent i = new Intent(getApplicationContext(),Home.class);
		   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   startActivity(i);
		   finish();
		   
	   }
   }
  
  
  public void alert(String s) {
	  Toast t = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG);
	  t.show();
	}
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		try {
			getMenuInflater().inflate(R.menu.write_menu, menu);
		} catch (Exception e) {
			alert(e.toString());
		}
		return true;
	}
	
	
		
	//checking for option item selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			
		// Cancel leaves without saving, so the typed text is discarded.
		case R.id.action_cancel:
		    Intent i = new Intent(getApplicationContext(),Home.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		
		case R.id.action_save:
			this.savePost();
			break;
			
		default:
			break;
		}
		// Every item, known or not, is reported as handled.
		return true;
		
	}
	
	
	//for physical back button
		  
		  @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		   
		    boolean keyStatus = false;
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	// Back always tries to save. For non-empty text, savePost has already started Home
		    	// and finished, so Home is started a second time here; for empty text, the lines
		    	// below are what leave the screen.
		    	this.savePost();
		    	Intent i = new Intent(getApplicationContext(),Home.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
		    	
		        keyStatus = true;
		    }
		    return keyStatus;
		  }
  
  
}
