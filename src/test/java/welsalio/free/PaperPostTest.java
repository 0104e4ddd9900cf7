/*
 * Robolectric tests of paperPost, the diary pager that Home opens from its read action or from a
 * tapped row. The pager holds a cover, one page per thought newest first, and an end page, so n
 * thoughts give n + 2 pages and the k-th thought sits at page k. shown finds the current page by
 * matching a fragment view's left edge to the pager's scroll offset. turnTo jumps without smooth
 * scrolling and idles so pages are laid out before they are read.
 */
package welsalio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
public class PaperPostTest {

    /**
     * Idles after the start so the pager's fragments attach before any page is read.
     */
    private static paperPost read(Home home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.action_read);
        paperPost diary = App.next(home);
        App.idle(100);
        return diary;
    }

    private static ViewPager pager(paperPost diary) {
        return diary.findViewById(R.id.pager);
    }

    /** The page that the pager shows now. */
    private static View shown(paperPost diary) {
        ViewPager pager = pager(diary);
        for (Fragment page : diary.getSupportFragmentManager().getFragments()) {
            // Pages sit side by side, so the shown one has its left edge at the pager's scrollX;
            // AssertionError if none does.
            if (page != null && page.getView() != null && page.getView().getLeft() == pager.getScrollX()) {
                return page.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static View turnTo(paperPost diary, int position) {
        pager(diary).setCurrentItem(position, false);
        App.idle(100);
        return shown(diary);
    }

    @Test
    public void readOpensAtTheCoverThenOnePagePerThoughtNewestFirstThenTheEnd() throws Exception {
        Home home = App.homeWith("0:first", "1:second");
        paperPost diary = read(home);
        assertEquals(2 + 2, pager(diary).getAdapter().getCount());
        // The pager opens at page 0, the cover.
        assertEquals("-Your Thoughts Diary-", text(shown(diary), R.id.page_text));

        View page = turnTo(diary, 1);
        assertEquals("second", text(page, R.id.page_text));
        assertEquals("1", text(page, R.id.page_no));
        assertTrue(text(page, R.id.date_container).endsWith(new java.text.SimpleDateFormat("yyyy").format(new java.util.Date())));
        // Drawables loaded from the same resource share a constant state, which is how the mood
        // background is compared.
        assertEquals(diary.getDrawable(R.drawable.happy_solid).getConstantState(), page.getBackground().getConstantState());

        page = turnTo(diary, 2);
        assertEquals("first", text(page, R.id.page_text));
        assertEquals("2", text(page, R.id.page_no));
        assertEquals(diary.getDrawable(R.drawable.sad_solid).getConstantState(), page.getBackground().getConstantState());
        // DepthPageTransformer keeps the next page faded out below this one
        float nextAlpha = -1;
        // Seen from page 2, the end page is at position 1, so DepthPageTransformer sets its alpha
        // to 1 - 1 = 0.
        for (int i = 0; i < pager(diary).getChildCount(); i++) {
            View other = pager(diary).getChildAt(i);
            if (text(other, R.id.page_text).equals("-Diary Ends-")) nextAlpha = other.getAlpha();
        }
        assertEquals(0f, nextAlpha, 0f);

        assertEquals("-Diary Ends-", text(turnTo(diary, 3), R.id.page_text));
        // the look-ahead past the last thought finds no row and still closes its handles
        assertFalse(diary.db.isOpen());
    }

    @Test
    public void tappingARowOpensThatThoughtsPageWithTheGuideRowNotCounted() throws Exception {
        Home home = App.homeWith("1:first", "1:second", "1:third");
        ListView list = App.list(home);
        // Child 0 is the guide row since all thoughts are happy, so child 2 is "second", which the
        // pager opens at page 2.
        App.tap(list.getChildAt(2));
        paperPost diary = App.next(home);
        App.idle(100);
        assertEquals(2, pager(diary).getCurrentItem());
        assertEquals("second", text(shown(diary), R.id.page_text));
        assertEquals("2", text(shown(diary), R.id.page_no));
    }

    @Test
    public void aTappedRowKeepsTheSearchFilterButReadShowsAll() throws Exception {
        Home home = App.homeWith("0:apple", "0:banana", "0:apricot");
        shadowOf(home).clickMenuItem(R.id.action_search);
        App.idle(1000);
        ((EditText) home.findViewById(R.id.search_bar)).setText("ap");
        App.idle(100);
        // With "ap" the list shows apricot then apple, with no guide row since every thought is
        // sad; child 1 is apple.
        App.tap(App.list(home).getChildAt(1));
        paperPost diary = App.next(home);
        App.idle(100);
        // The diary holds only the two filtered thoughts.
        assertEquals(2 + 2, pager(diary).getAdapter().getCount());
        assertEquals("apple", text(shown(diary), R.id.page_text));
        assertEquals("-Diary Ends-", text(turnTo(diary, 3), R.id.page_text));

        diary.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Home back = App.next(diary);
        // Read from the returned Home pages all three thoughts again, plus cover and end.
        assertEquals(3 + 2, pager(read(back)).getAdapter().getCount());
    }

    @Test
    public void longPressOnAPageCopiesItsText() throws Exception {
        paperPost diary = read(App.homeWith("1:copy me"));
        // Page 1 is the only thought's page.
        turnTo(diary, 1).findViewById(R.id.page_text).performLongClick();
        assertEquals("Text Copied to clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) diary.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backReturnsHome() throws Exception {
        paperPost diary = read(App.homeWith("1:something"));
        diary.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(diary.isFinishing());
        assertEquals(Home.class.getName(), shadowOf(diary).getNextStartedActivity().getComponent().getClassName());
    }
}
