/*
 * Robolectric tests of Home's row swipes, its delete confirmation and its search bar. Each test
 * builds its state with App.homeWith, which sets PIN 1234 and saves the given thoughts oldest
 * first. It then checks both the screen and, through storedMood, the thoughts table. The tests
 * take ids to follow write order, so the first thought written is _id 1. App.swipe idles the main
 * looper for a second after release, so row animations have ended before anything is read.
 */
package welsalio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HomeSwipeTest {

    /** The stored mood of a thought, or null once it is deleted. */
    private static Integer storedMood(Home home, int id) {
        // Opens its own helper on Home's context, so it reads what Home wrote to the table, not
        // what the adapter holds; the id goes in as a bound argument.
        try (Cursor cursor = new MySQLiteHelper(home).getReadableDatabase()
                .rawQuery("SELECT mood FROM thoughts WHERE _id = ?", new String[] {"" + id})) {
            // A missing row gives null, which is how deletion shows; callers unbox with (int) only
            // where the row must still exist.
            return cursor.moveToFirst() ? cursor.getInt(0) : null;
        }
    }

    /**
     * Looks only at laid-out child views, so a row scrolled off screen is not found; children
     * without a thought_content view are skipped, and the first exact match wins.
     */
    private static View rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.thought_content);
            if (content != null && content.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The confirmation action mode's button with this title, as the action bar shows it. */
    private static View modeButton(View view, String title) {
        // Depth-first search matching a TextView's text exactly, so action buttons are found by
        // their shown title; null means none is on screen.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(title)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = modeButton(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(ListView list) {
        StringBuilder shown = new StringBuilder();
        // Reads the adapter rather than child views, each post followed by '|'; an empty adapter
        // gives "", as the no-match search checks.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(((Thought) list.getAdapter().getItem(i)).post).append('|');
        }
        return shown.toString();
    }

    @Test
    public void swipeBandsSetTheMoodAndAShortSwipeChangesNothing() throws Exception {
        Home home = App.homeWith("1:one", "1:two");
        ListView list = App.list(home);
        // Child 1, since with only happy thoughts child 0 is the guide row, as HomeTest shows; the
        // 320 px width fixes the band edges below.
        int width = list.getChildAt(1).getWidth();
        assertEquals(320, width);

        // sixths of 320 are 53 px wide: under 53 keeps the mood, 53 to 105 happy, 106 to 159 sad
        App.swipe(rowOf(list, "two"), 52);
        assertEquals(1, (int) storedMood(home, 2));
        App.swipe(rowOf(list, "two"), 106);
        assertEquals(0, (int) storedMood(home, 2));
        assertEquals(home.getColor(R.color.sad_light), App.background(rowOf(list, "two")));
        assertEquals(1, (int) storedMood(home, 1));

        // 53 is the lowest happy value, so the row goes back from sad to happy: a swipe sets its
        // band's mood rather than toggling.
        App.swipe(rowOf(list, "two"), 53);
        assertEquals(1, (int) storedMood(home, 2));
        // 159 is the last sad pixel; 160, half of 320, asks to delete instead, as the next test
        // shows.
        App.swipe(rowOf(list, "one"), 159);
        assertEquals(0, (int) storedMood(home, 1));
        assertEquals(home.getColor(R.color.sad_light), App.background(rowOf(list, "one")));
        assertEquals(0f, rowOf(list, "one").getTranslationX(), 0f);
    }

    @Test
    public void swipePastHalfAsksToConfirmAndConfirmDeletes() throws Exception {
        Home home = App.homeWith("0:one", "0:two", "0:three");
        ListView list = App.list(home);
        App.swipe(rowOf(list, "two"), 160);
        View decor = home.getWindow().getDecorView();
        assertNotNull(modeButton(decor, "Confirm Deletion"));
        // the red strip behind the row is as tall as the row, not the rest of the screen
        assertEquals(rowOf(list, "two").getHeight(), home.findViewById(R.id.action_helper).getHeight());
        assertFalse(list.isEnabled());

        // the list refuses other rows until an action is chosen
        App.swipe(rowOf(list, "one"), 80);
        // 80 px lies in the happy band, so an accepted swipe would have stored 1.
        assertEquals(0, (int) storedMood(home, 1));

        modeButton(decor, "Delete").performClick();
        // the list is told at once, or its next layout finds the adapter changed behind its back
        assertEquals(2, list.getCount());
        // Lets the removal animation end; "two" is gone and the rest stay newest first.
        App.idle(1000);
        assertNull(storedMood(home, 2));
        assertEquals("three|one|", texts(list));
        assertTrue(list.isEnabled());
    }

    @Test
    public void undoKeepsTheThoughtAndSlidesTheRowBack() throws Exception {
        Home home = App.homeWith("0:one", "0:two");
        ListView list = App.list(home);
        View row = rowOf(list, "one");
        // 200 px is past half, so the confirmation opens and the row waits at half alpha.
        App.swipe(row, 200);
        assertEquals(0.5f, row.getAlpha(), 0.01f);

        modeButton(home.getWindow().getDecorView(), "Undo").performClick();
        // After Undo the thought keeps mood 0 and its place, and the same row view returns to
        // translation 0 and full alpha.
        App.idle(1000);
        assertEquals(0, (int) storedMood(home, 1));
        assertEquals("two|one|", texts(list));
        assertEquals(0f, row.getTranslationX(), 0f);
        assertEquals(1f, row.getAlpha(), 0f);
    }

    @Test
    public void searchFiltersTheListAndBackClosesTheBar() throws Exception {
        Home home = App.homeWith("0:said \"hi\" to her", "0:hill walk", "0:calm");
        ListView list = App.list(home);
        EditText bar = home.findViewById(R.id.search_bar);
        // Idles so the bar's reveal completes before its visibility is read.
        Shadows.shadowOf(home).clickMenuItem(R.id.action_search);
        App.idle(1000);
        assertEquals(View.VISIBLE, bar.getVisibility());

        bar.setText("hi");
        // Matching is by substring, so "hi" also finds "hill walk"; results stay newest first.
        assertEquals("hill walk|said \"hi\" to her|", texts(list));
        // the list itself counts the matches, not only its adapter
        assertEquals(2, list.getCount());
        // Double quotes in the query match literally, leaving only the thought that contains them.
        bar.setText("\"hi\"");
        assertEquals("said \"hi\" to her|", texts(list));
        // no match leaves the list empty instead of relaunching first-run mode
        bar.setText("zebra");
        assertEquals("", texts(list));
        assertFalse(home.isFinishing());
        bar.setText("");
        assertEquals("calm|hill walk|said \"hi\" to her|", texts(list));

        // The first Back only hides the bar; the second finishes Home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        App.idle(1000);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
