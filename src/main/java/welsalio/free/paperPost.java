/*
 * Full-screen pager that shows diary entries one per page, newest first, with a cover page before
 * them and a "-Diary Ends-" page after. The page count is fixed at startup from a COUNT(*) of the
 * thoughts table under the optional whereClause filter. The rows themselves are loaded lazily into
 * the thoughts list by populateNextThoughts as the adapter asks for pages. Index 0 of that list
 * holds the cover, so list index and pager position match, and getThoughtBundle turns a position
 * into the string arguments that ScreenSlidePageFragment parses.
 */
package welsalio.free;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class paperPost extends FragmentActivity {
	
	
	
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	ArrayList<Thought> thoughts = new ArrayList<Thought>();
	/**
	 * Row count plus two: one page for the cover and one for the end page.
	 */
	private int NUM_PAGES;
	/**
	 * Shared with populateNextThoughts so that onKeyDown can close whatever the last load left
	 * open.
	 */
	Cursor cursor;
	SQLiteDatabase db;
	TextView helper_text;
	RelativeLayout diarypage_holder;
	/**
	 * Raw SQL appended after the table name in both queries, so it must be empty or a complete
	 * WHERE clause.
	 */
	private static String whereClause = "";
	boolean pageNumberReceived = false;
	int pageNumber = 0;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		goFullScreen();
		
		setContentView(R.layout.activity_screen_slide);
		// Fading help text and transition
		helper_text = (TextView) findViewById(R.id.helper_text);
		diarypage_holder = (RelativeLayout) findViewById(R.id.diarypage_holder);
		
		helper_text.animate().alpha(0.0f).translationX(-40.0f).setDuration(3000);
		
		//initial database fetch; the static filter is reset, so only a row tap's filter applies
		whereClause = "";
		try {
			Intent intent = getIntent();
		    Bundle gift = intent.getExtras().getBundle("data");
		    pageNumberReceived = true;
		    // An exception anywhere before whereClause is assigned is swallowed, which leaves the
		    // filter as cleared above.
		    pageNumber = Integer.parseInt(gift.getString("sequence"));
		    whereClause = gift.getString("whereclause");
		} catch (Exception e) {
		}
		
		// Counted after the filter is read so that the pages match the rows that can load: 5
		// matching rows give 7 pages, positions 0 to 6.
		NUM_PAGES = this.getThoughtCount() + 2;
		
		
		
	    mPager = (ViewPager) findViewById(R.id.pager);
	    
	    mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
	    
	    mPager.setPageTransformer(true, new DepthPageTransformer());
	    mPager.setAdapter(mPagerAdapter);
	    
	    getActionBar().hide();
	    
	    Thought first_page = new Thought();
	    
	    first_page.id = -1;
	    first_page.mood = MySQLiteHelper.NEUTRAL_CODE;
	    first_page.date = "";
	    first_page.post = "-Your Thoughts Diary-";
	    thoughts.add(first_page);
	    
	    if (pageNumberReceived) {
	    	// The +1 skips the cover at position 0, so sequence 0 opens the first entry.
	    	mPager.setCurrentItem(pageNumber + 1);
	    } else {	    
	    	// With only the cover loaded, this asks for LIMIT 0,5 and fills positions 1 to 5
	    	// before the pager requests them.
	    	populateNextThoughts(4);
	    	mPager.setCurrentItem(0);
	    }
	}
	
//////////////////////////////////////////////////////////	
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop means that returning to this screen always starts a new activity with
		// a fresh list and query.
		finish();
	}
//////////////////////////////////////////////////////////
	
	public int getThoughtCount() {
		// These local handles shadow the fields, so onKeyDown never sees this query's cursor or
		// database.
		Cursor cursor;
		SQLiteDatabase db;
		int i = 0;
		
		try {
			File dbFile = getDatabasePath("thoughts.db");
            db = SQLiteDatabase.openDatabase(dbFile.toString(),null, SQLiteDatabase.OPEN_READWRITE);
            String query = "SELECT COUNT(*) FROM thoughts" + " " +whereClause + " ;";
			cursor = db.rawQuery(query,null);
			if (cursor.moveToFirst()) {
				i = cursor.getInt(0);
				cursor.close();
				db.close();
			} else {
				alert("You have deleted all your posts");
			}
		} catch (SQLiteCantOpenDatabaseException e) {
			// A database that can't be opened counts as zero rows, which leaves just the cover and
			// end pages.
			alert("No Posts Yet");
		}
		
		return i;
	}
	
//////////////////////////////////////////////////////////	
	
	public boolean populateNextThoughts(int position) {
		
		boolean status = false;
		
		
		
		try {
			new MySQLiteHelper(this);
			File dbFile = getDatabasePath("thoughts.db");
            db = SQLiteDatabase.openDatabase(dbFile.toString(),null, SQLiteDatabase.OPEN_READWRITE);
            // The offset is the number of rows already loaded (list size minus the cover), and the
            // count makes the list reach index position + 1: with size 3 and position 4, LIMIT 2,3
            // appends rows for indices 3, 4 and 5. When position + 1 is already loaded, the count
            // is zero or negative; SQLite returns nothing for 0 and treats a negative count as no
            // limit, which appends every remaining row.
            String query = "SELECT * FROM thoughts" + " " + whereClause + " " + "ORDER BY _id DESC LIMIT " + (thoughts.size() - 1) + "," + (position - thoughts.size() + 2) + " ;";
			cursor = db.rawQuery(query,null);
			if (cursor.moveToFirst()) {
				status = true;
				do {
					Thought thought = new Thought();
					// Columns are read by index as _id, mood, post, date, so the table's column
					// order must stay as it is.
					thought.post 		= cursor.getString(2);
					thought.mood 		= cursor.getInt(1);
					thought.date 		= cursor.getString(3);
					thought.id 			= cursor.getInt(0);
					thoughts.add(thought);
					
				} while (cursor.moveToNext());
				   cursor.close();
				   db.close();
				try {
					mPagerAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					alert(e.toString());
				}
				  
			} else {
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			alert(e.toString() + " in DB");
		}
		// True only when at least one row was appended.
		return status;
	}
	
//////////////////////////////////////////////////////////
	private Bundle getThoughtBundle(int position) {
		// Starts as the end page, so a position past the rows, a load that finds nothing, or an
		// index still out of range after loading (the exception is caught) all yield "-Diary
		// Ends-".
		Bundle thoughtBundle = new Bundle();
		thoughtBundle.putString("post", "-Diary Ends-");
		thoughtBundle.putString("mood", "3");
		thoughtBundle.putString("date", "");
		// Page is position + 1; ScreenSlidePageFragment subtracts one again for display.
		thoughtBundle.putString("page", "" + (position + 1));
		
		try {
			if (position >= thoughts.size()) {
					if (populateNextThoughts(position)) {
						thoughtBundle.putString("post", thoughts.get(position).post);
						thoughtBundle.putString("mood", "" + thoughts.get(position).mood);
						thoughtBundle.putString("date", thoughts.get(position).date);
						thoughtBundle.putString("page", "" + (position + 1));
					}
			} else {
				thoughtBundle.putString("post", thoughts.get(position).post);
				thoughtBundle.putString("mood", "" + thoughts.get(position).mood);
				thoughtBundle.putString("date", thoughts.get(position).date);
				thoughtBundle.putString("page", "" + (position + 1));
			}
		} catch (Exception e) {
			alert(e.toString() + " in getThoughtBundle");
		}
	
		return thoughtBundle;
	}
	
//////////////////////////////////////////////////////////	
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	    public ScreenSlidePagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	ScreenSlidePageFragment screenslide = new ScreenSlidePageFragment();
	    	Bundle thoughtBundle = getThoughtBundle(position);
	    	screenslide.setArguments(thoughtBundle);
	    	// Prefetches so that the next position's row is already in the list when the pager
	    	// asks for it.
	    	populateNextThoughts(position + 1);
	    	return screenslide;
	    }

	    @Override
	    public int getCount() {
	        // Fixed at creation; rows loaded later never change it.
	        return NUM_PAGES;
	    }
	}	
	
//////////////////////////////////////////////////////////	
	
	public void alert(String s) {
		  Toast t = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
		  t.show();
		}
	
	private void goFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
//////////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyStatus = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(getApplicationContext(),Home.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("from", "write");
			startActivity(i);
			// Closes the handles left open by the last populateNextThoughts before finishing.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
            finish();
            keyStatus = true;
		}
		return keyStatus;
	}
	
}
