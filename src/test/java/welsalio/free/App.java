package welsalio.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Test helper: drives the app's activities the way the app itself joins them. */
final class App {
    private static final int[] DIGITS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
            R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    static pin launch() {
        return Robolectric.buildActivity(pin.class).setup().get();
    }

    static void type(pin screen, String digits) {
        for (char c : digits.toCharArray()) screen.findViewById(DIGITS[c - '0']).performClick();
    }

    /** Sets a PIN on the lock screen and returns the Home intent that it starts. */
    static Intent setPin(String digits) {
        pin screen = launch();
        type(screen, digits);
        type(screen, digits);
        return shadowOf(screen).getNextStartedActivity();
    }

    static String storedPin(Activity activity) {
        SQLiteDatabase db = new MySQLiteHelper(activity).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT pin FROM pin", null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the next activity that this one asked for. */
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Writes a thought in writePost, opened as Home's mood buttons open it, and saves it. */
    static Intent write(String mood, String text) throws ClassNotFoundException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), writePost.class);
        intent.putExtra("mood", mood);
        writePost screen = start(intent);
        ((EditText) screen.findViewById(R.id.edit_text)).setText(text);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Sets a PIN, writes the thoughts ("mood:text", oldest first) and opens Home as writePost does. */
    static Home homeWith(String... thoughts) throws ClassNotFoundException {
        Intent home = setPin("1234");
        for (String thought : thoughts) home = write(thought.substring(0, 1), thought.substring(2));
        return start(home);
    }

    static ListView list(Home home) {
        return home.findViewById(R.id.list_hold);
    }

    static void touch(View row, int action, float x) {
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /** Drags a list row right by dx pixels and lets go, as a finger would. */
    static void swipe(View row, float dx) {
        touch(row, MotionEvent.ACTION_DOWN, 10);
        touch(row, MotionEvent.ACTION_MOVE, 10 + dx);
        // the row has moved with the finger, so the release lands at the same spot on the row
        touch(row, MotionEvent.ACTION_UP, 10 + dx - row.getTranslationX());
        idle(1000);
    }

    static void tap(View row) {
        touch(row, MotionEvent.ACTION_DOWN, 10);
        touch(row, MotionEvent.ACTION_UP, 10);
    }

    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
