/*
 * Robolectric tests of Home: its relaunch into first-run mode when no thoughts exist, the add
 * button's mood menu, the round trip through writePost, and the list's order, guide row and
 * paging. They also check the ad banner. Tests reach Home as the app does, through a set PIN.
 * Where the screen alone would not show what was stored, they count rows in the thoughts table
 * directly.
 */
package welsalio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * COUNT(*) always yields exactly one row, so moveToFirst needs no check; every thought counts,
     * whatever its mood.
     */
    private static int storedThoughts(Home home) {
        try (Cursor cursor = new MySQLiteHelper(home).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM thoughts", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * With a PIN but no thoughts, Home finishes itself and starts itself again with firstRun true;
     * the helper checks both and returns the second Home.
     */
    private static Home firstRunHome() throws Exception {
        Home empty = App.start(App.setPin("1234"));
        assertTrue(empty.isFinishing());
        Intent relaunch = shadowOf(empty).getNextStartedActivity();
        assertTrue(relaunch.getBooleanExtra("firstRun", false));
        return App.start(relaunch);
    }

    @Test
    public void withNoThoughtsHomeRelaunchesAsFirstRunWhereSearchIsRefused() throws Exception {
        Home fresh = firstRunHome();
        // The first-run layout has no list_hold, only the add button.
        assertNull(App.list(fresh));
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.add_button).getVisibility());

        shadowOf(fresh).clickMenuItem(R.id.action_search);
        assertEquals("You need to add posts first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addButtonOpensTheMoodButtonsAndASecondTapOrTheOverlayClosesThem() throws Exception {
        Home fresh = firstRunHome();
        View add = fresh.findViewById(R.id.add_button);
        View happy = fresh.findViewById(R.id.add_happy);
        View sad = fresh.findViewById(R.id.add_sad);

        // Idles after each tap so the buttons' show and hide animations finish.
        add.performClick();
        App.idle(1000);
        assertEquals(View.VISIBLE, happy.getVisibility());
        assertEquals(View.VISIBLE, sad.getVisibility());
        // each mood button stands whole at its own height above +
        assertTrue(sad.getBottom() <= happy.getTop() && happy.getBottom() <= add.getTop());
        add.performClick();
        App.idle(1000);
        assertEquals(View.GONE, happy.getVisibility());
        assertEquals(View.GONE, sad.getVisibility());

        add.performClick();
        App.idle(1000);
        // Tapping the guide overlay closes the menu just as a second tap on + does.
        fresh.findViewById(R.id.guide).performClick();
        App.idle(1000);
        assertEquals(View.GONE, happy.getVisibility());
        // performClick returns false only when no click listener is set, so closing also leaves
        // the sad button without one.
        assertFalse(sad.performClick());
    }

    @Test
    public void moodButtonsOpenWritePostAndSavingListsTheThoughtFirst() throws Exception {
        Home fresh = firstRunHome();
        fresh.findViewById(R.id.add_button).performClick();
        App.idle(1000);
        fresh.findViewById(R.id.add_sad).performClick();
        Intent write = shadowOf(fresh).getNextStartedActivity();
        assertEquals("0", write.getStringExtra("mood"));
        // The happy button still answers while the menu is open, giving mood "1"; only the earlier
        // sad intent is started below.
        fresh.findViewById(R.id.add_happy).performClick();
        assertEquals("1", shadowOf(fresh).getNextStartedActivity().getStringExtra("mood"));

        writePost screen = App.start(write);
        ((EditText) screen.findViewById(R.id.edit_text)).setText("rainy day");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Home home = App.next(screen);

        // Index 0 holds a Thought because the stored thought is sad, so no guide row comes first.
        Thought first = (Thought) App.list(home).getAdapter().getItem(0);
        assertEquals("rainy day", first.post);
        assertEquals(0, first.mood);
        assertFalse(first.date.isEmpty());
        assertEquals(1, storedThoughts(home));
    }

    @Test
    public void backKeySavesButEmptyTextAndCancelStoreNothing() throws Exception {
        Home home = App.homeWith("1:kept");
        writePost screen = App.start(new Intent(home, writePost.class).putExtra("mood", "1"));
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("Empty thought not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.edit_text)).setText("not kept");
        // Cancel finishes writePost without storing the typed text, so the count stays at the one
        // kept thought.
        shadowOf(screen).clickMenuItem(R.id.action_cancel);
        assertTrue(screen.isFinishing());
        assertEquals(1, storedThoughts(home));

        screen = App.start(new Intent(home, writePost.class).putExtra("mood", "1"));
        ((EditText) screen.findViewById(R.id.edit_text)).setText("by back key");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Index 1 because both thoughts are happy, so the guide row holds index 0 and the newest
        // thought follows it.
        assertEquals("by back key", ((Thought) App.list(App.next(screen)).getAdapter().getItem(1)).post);
    }

    @Test
    public void listShowsNewestFirstInTheMoodsLayoutsWithTheGuideUntilASadThoughtExists() throws Exception {
        Home home = App.homeWith("1:old happy", "1:new happy");
        ListView list = App.list(home);
        // Two thoughts plus the guide row.
        assertEquals(3, list.getAdapter().getCount());
        TextView guide = list.getChildAt(0).findViewById(R.id.gotit_button);
        assertEquals("new happy", ((TextView) list.getChildAt(1).findViewById(R.id.thought_content)).getText());
        assertEquals(home.getColor(R.color.happy_light), App.background(list.getChildAt(1)));

        // Got it removes the guide row from the adapter, leaving the newest thought at index 0.
        guide.performClick();
        App.idle(100);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("new happy", ((Thought) list.getAdapter().getItem(0)).post);

        // Once a sad thought exists the reopened list has no guide row: three thoughts, the new
        // sad one first.
        list = App.list(App.start(App.write("0", "sad")));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(home.getColor(R.color.sad_light), App.background(list.getChildAt(0)));
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPageThenShowsTheEndMessage() throws Exception {
        String[] thoughts = new String[16];
        for (int i = 0; i < thoughts.length; i++) thoughts[i] = "1:thought " + i;
        Home home = App.homeWith(thoughts);
        ListView list = App.list(home);
        // The first page holds 15 thoughts, plus the guide row since all are happy.
        assertEquals(15 + 1, list.getAdapter().getCount());

        list.setSelection(list.getAdapter().getCount() - 1);
        App.idle(500);
        // the guide row is not counted as a thought, so the sixteenth one still loads
        assertEquals(16 + 1, list.getAdapter().getCount());
        // The page loaded last holds the oldest thought, id 1.
        assertEquals("thought 0", ((Thought) list.getAdapter().getItem(16)).post);
        assertEquals(1, ((Thought) list.getAdapter().getItem(16)).id);

        // With all 16 loaded, a second scroll to the bottom adds nothing and shows the end
        // message.
        list.setSelection(list.getAdapter().getCount() - 1);
        App.idle(500);
        assertEquals(16 + 1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.message_in_list).getVisibility());
    }

    @Test
    public void homeWithThoughtsHandsItsAdViewARequest() throws Exception {
        // AdView.loadAd sets "Test ad" only when the request names a test device, so this checks
        // that Home's request names one.
        Home home = App.homeWith("1:something");
        assertEquals("Test ad", ((TextView) home.findViewById(R.id.homeAd)).getText().toString());
    }
}
