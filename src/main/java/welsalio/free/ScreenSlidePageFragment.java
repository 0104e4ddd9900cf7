/*
 * Builds one page of the diary pager from string arguments: post text, date, mood and page number
 * are parsed into a Thought, and the mood picks the page background. A mood equal to
 * MySQLiteHelper.NEUTRAL_CODE gets a plain white page with grey text and a blank page number and
 * date, and is returned early. Every other mood gets the text, the date, a page number and a
 * long-press handler that copies the text to the clipboard. The SDK check only decides which
 * background setter is used.
 */
package welsalio.free;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

// Instances of this class are fragments representing a single
//object in our collection.

public class ScreenSlidePageFragment extends Fragment {

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	     
		Thought currentThought = new Thought();
		
		currentThought.post 		= getArguments().getString("post");
		currentThought.date 		= getArguments().getString("date");
		// mood and page arrive as strings, and a missing or non-numeric value makes parseInt
		// throw, so the host must always supply both as digits.
		currentThought.mood = Integer.parseInt(getArguments().getString("mood"));
		int sdk = android.os.Build.VERSION.SDK_INT;
		int pageNo = Integer.parseInt(getArguments().getString("page"));
		ViewGroup rootView = (ViewGroup) inflater			
				.inflate(R.layout.activity_paper_post, container, false);
		
		TextView post = (TextView) rootView.findViewById(R.id.page_text);
		
		TextView page_no = (TextView) rootView.findViewById(R.id.page_no);
		TextView date_view = (TextView) rootView.findViewById(R.id.date_container);
		TextView mood_strip = (TextView) rootView.findViewById(R.id.post_mood_fullscreen_strip);
		
		post.setMovementMethod(new ScrollingMovementMethod());
		
		
		// setBackground exists only from Jelly Bean on, so older devices use
		// setBackgroundDrawable; the two branches otherwise do the same work.
		if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
		    
		    rootView.setTag(currentThought.id);
		    
		    switch(currentThought.mood) {
		    case MySQLiteHelper.NEGATIVE_CODE:
		    	rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sad_solid));
		        break;
		    case MySQLiteHelper.POSITIVE_CODE:
		        rootView.setBackgroundDrawable(getResources().getDrawable(R.drawable.happy_solid));
		        break;
		    // A mood of 2 keeps the layout's own background and goes on to the normal page below.
		    case 2:
		        break;
		    // The cover page that paperPost builds uses this mood, so it shows only its title.
		    case MySQLiteHelper.NEUTRAL_CODE:
		        
		        rootView.setBackgroundColor(getResources().getColor(R.color.white));
		        post.setTextColor(getResources().getColor(R.color.light_grey));
		        post.setText(currentThought.post);
		        page_no.setText("");
				date_view.setText("");
		        return rootView;
		        
		    default:
		        break;
		    }
		} else {
		    
		    rootView.setTag(currentThought.id);
		    
		    switch(currentThought.mood) {
		    case MySQLiteHelper.NEGATIVE_CODE:
		    	rootView.setBackground(getResources().getDrawable(R.drawable.sad_solid));
		        break;
		    case MySQLiteHelper.POSITIVE_CODE:
		        rootView.setBackground(getResources().getDrawable(R.drawable.happy_solid));
		        break;
		    case 2:
		        break;
		    case MySQLiteHelper.NEUTRAL_CODE:
		        rootView.setBackgroundColor(getResources().getColor(R.color.white));
		        post.setTextColor(getResources().getColor(R.color.light_grey));
		        post.setText(currentThought.post);
		        page_no.setText("");
				date_view.setText("");
				
		        return rootView;
		        
		    default:
		        break;
		    }
		}
		
		
		
		
		post.setText(currentThought.post);
		
		// The page argument is the pager position plus one, so subtracting one shows the position
		// itself: position 3 arrives as "4" and displays 3, which numbers the first entry after
		// the cover as 1.
		page_no.setText("" + (pageNo - 1));
		date_view.setText(currentThought.date);
		
		if (currentThought.mood != MySQLiteHelper.NEUTRAL_CODE) 
		{
		
		
		post.setOnLongClickListener(new View.OnLongClickListener() {

		    @Override
		    public boolean onLongClick(View view) {
		    	Context context = getActivity().getApplicationContext();
		    	ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		    	TextView tv = (TextView) view;
		    	clipboard.setText(tv.getText());
		    	
		        alert("Text Copied to clipboard");
		        // Returning false leaves the long press unconsumed, so the TextView's own
		        // long-press handling still runs after the copy.
		        return false;
		    }
		});
		
		}
		
		return rootView;
	}
	
	/**
	 * Goes through getActivity, so this must only be called while the fragment is attached.
	 */
	public void alert(String s) {
		  Toast t = Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT);
		  t.show();
		}
	
	
}
