/*
 * Robolectric tests of the pin activity's keypad. On first use a PIN is typed twice and stored
 * only when both entries match. Once a PIN is stored, typing it starts Home. App.type clicks one
 * digit button per character, and message reads the prompt from pin_message.
 */
package welsalio.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private static String message(pin screen) {
        return ((TextView) screen.findViewById(R.id.pin_message)).getText().toString();
    }

    @Test
    public void firstUseAsksForAPinTwiceAndStoresIt() {
        pin screen = App.launch();
        assertEquals("Set a 4-digit PIN", message(screen));

        App.type(screen, "1234");
        assertEquals(screen.getString(R.string.once_more), message(screen));
        // The first entry only asks again; nothing is started yet.
        assertNull(shadowOf(screen).getNextStartedActivity());

        App.type(screen, "1234");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals("1234", App.storedPin(screen));
    }

    @Test
    public void mismatchedPinsStartOver() {
        pin screen = App.launch();
        App.type(screen, "1234");
        App.type(screen, "4321");
        assertEquals(screen.getString(R.string.pin_no_match), message(screen));
        // A mismatch stores nothing, and the next four digits count as a new first entry.
        assertNull(App.storedPin(screen));

        App.type(screen, "5678");
        assertEquals(screen.getString(R.string.once_more), message(screen));
        App.type(screen, "5678");
        assertEquals("5678", App.storedPin(screen));
    }

    @Test
    public void storedPinUnlocksAndAWrongOneIsRefused() {
        // App.setPin stores 2468 through a separate launch, so this launch finds a stored PIN.
        App.setPin("2468");
        pin screen = App.launch();
        assertEquals("Enter your PIN", message(screen));

        // A wrong PIN shows a retry message and starts nothing.
        App.type(screen, "1111");
        assertEquals("Wrong PIN. Please retry", message(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());

        App.type(screen, "2468");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deleteKeyTakesBackADigit() {
        App.setPin("2468");
        pin screen = App.launch();
        App.type(screen, "25");
        // Delete removes the 5 of "25", so one dot stays shown and three digits remain.
        screen.findViewById(R.id.button_del).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pin_1).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.pin_2).getVisibility());
        assertEquals(screen.getString(R.string.three_more), message(screen));

        // The kept "2" plus "468" completes the stored 2468.
        App.type(screen, "468");
        assertEquals(Home.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingEveryDigitShowsThePromptAgain() {
        pin screen = App.launch();
        App.type(screen, "7");
        screen.findViewById(R.id.button_del).performClick();
        // Deleting the only digit hides the first dot and brings back the set prompt.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.pin_1).getVisibility());
        assertEquals("Set a 4-digit PIN", message(screen));
    }
}
