/*
 * Shows the diary's thoughts as a paged, searchable list backed by the "thoughts" table in
 * thoughts.db, and lets the user change a thought's mood or delete it by swiping its row to the
 * right. onCreate picks a layout from the "firstRun" extra, then handleIntent calls
 * populateThoughts to fill the shared thoughts list and attaches ThoughtsAdapter, whose rows all
 * share one touch listener. That listener measures swipe distance in sixths of the row width and,
 * when the release animation ends, calls setHappy, setSad or removeThought; removeThought opens a
 * confirmation action mode that performs the actual delete. EndlessScrollListener and the search
 * watcher both refill thoughts through populateThoughts, using the shared beginning_elements page
 * counter and the static whereClause. Whenever the first unfiltered page comes back empty, the
 * activity relaunches itself with firstRun set and finishes.
 */
package welsalio.free;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Swipe, deletion and search state are plain fields shared by the listeners and animator callbacks
 * below, so each callback sees the flags the others have just changed.
 */
public class Home extends Activity{
    /**
     * Rows currently shown, in query order (newest id first, page after page); index 0 may hold a
     * placeholder with mood 3 that the adapter draws as the swipe guide. ThoughtsAdapter reads
     * this list directly, so every change must be followed by notifyDataSetChanged.
     */
    private List<Thought> thoughts = new ArrayList<Thought>();
    /**
     * Opened in onCreate and closed in onPause; the confirmed delete goes through this handle,
     * while the other database methods open their own local handles.
     */
    SQLiteDatabase db;
    /**
     * Static, so it is shared by every Home instance; handleIntent replaces it with a new
     * ThoughtsAdapter each time.
     */
    static BaseAdapter adapter;
    ListView l;
    EditText search_bar;
    /**
     * Set by removeThought to the thought awaiting confirmation; the delete itself finds the row
     * through currentThought.
     */
    Thought toDelete;

    /**
     * Row view awaiting delete confirmation; the action mode slides this view out on confirm and
     * back in on undo or dismissal.
     */
    View removableView;
    /**
     * Index into thoughts of the row picked by removeThought, read later by the confirm action; a
     * tap on a row also overwrites it.
     */
    int currentThought;
    /**
     * Outcome chosen when a swipe is released: 1 sets happy, 0 sets sad, 2 leaves the mood alone
     * (both for a short swipe and for a delete, which is told apart by the remove flag).
     */
    int action;
    /**
     * Last row touched; alertBox uses its position to place the banner level with that row.
     */
    View view_in_action;
    /**
     * Coloured strip drawn behind a row while it is swiped; its colour shows which action the
     * current distance would pick.
     */
    View action_helper;
    TextView message_in_list;
    TextView alert_box;
    ImageView action_indicator;
    TextView gotit_button;

    int SWIPE_DURATION = 500;
    /**
     * Milliseconds over which alertBox fades its banner to transparent.
     */
    int MESSAGE_DURATION = 700;
    /**
     * Milliseconds for the add-button, slide-in/out and search-bar animations, and the upper bound
     * of a swipe's release animation.
     */
    int SWIPE_DURATION_QUICK = 200;
    /**
     * Page size and page index: populateThoughts skips beginning_elements*elements_on_one_load
     * rows, so page 2 becomes LIMIT 30,15.
     */
    int elements_on_one_load = 15;
    int beginning_elements = 0;


    /**
     * Set once a rightward move passes the touch slop and cleared when the release animation ends;
     * it decides whether ACTION_UP is a swipe or a tap.
     */
    boolean mSwiping = false;
    /**
     * True from ACTION_DOWN until the gesture ends, so a second finger's down on another row is
     * ignored rather than starting a parallel swipe.
     */
    boolean mItemPressed = false;
    boolean searchBoxShown = false;
    /**
     * Set on every ACTION_UP and cleared when the swipe animation ends; while true, the touch
     * listener rejects new touches.
     */
    private boolean stillAnimating = false;
    /**
     * Becomes true once any loaded thought has mood 0 and is never reset, which stops
     * populateThoughts from adding the guide row again.
     */
    boolean userKnowsAboutSwipe = false;
    /**
     * Text placed between the table name and ORDER BY in the page query; an empty string selects
     * every row. It is static, so onCreate resets it, and a row tap passes it on to paperPost.
     */
    private static String whereClause;
    /**
     * Static and set the first time any query returns rows, so it survives into later Home
     * instances; handleIntent reads it only after its own populateThoughts call.
     */
    private static boolean loadAds = false;
    /**
     * Whether the two mood buttons are currently expanded above the add button.
     */
    boolean addButtonActivvated = false;
    /**
     * Pixel gap between the action indicator and the swiped row's top and left edges.
     */
    float margin_for_icon = 15;
    /**
     * Set whenever this instance shows or redirects to the first-run layout; it silences adapter
     * error toasts and blocks the search toggle.
     */
    boolean freshInstall = false;

    TextView add_button;
    TextView add_happy;
    TextView add_sad;
    FrameLayout guide;
    TextView minus_button;

    /**
     * Exceptions are swallowed because db is never assigned on the first-run layout, so
     * db.isOpen() cannot be relied on here.
     */
    @Override
    protected void onPause(){
        try{
            if(db.isOpen()) {
                db.close();
                Log.v("I", "Closing DB");
            }
        }catch(Exception e){
            //Do Nothing Here
        }
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();

    }

    /**
     * First click reveals the happy and sad buttons, spins and fades the add button, and darkens
     * the guide overlay so that a tap outside collapses them; a second click collapses them
     * through hideButtons. The buttons are made visible and enabled before the branch on every
     * click, so hideButtons has to undo that as well.
     */
    View.OnClickListener addButtonListener = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            Log.v("A", "Click detected on floating button");
            add_happy.setClickable(true);
            add_sad.setClickable(true);

            add_happy.setVisibility(View.VISIBLE);
            add_sad.setVisibility(View.VISIBLE);
            add_happy.setEnabled(true);
            add_sad.setEnabled(true);

            if (!addButtonActivvated){
                guide.setClickable(true);
                addButtonActivvated = true;
                // Rotates to 90 degrees while fading to transparent; hideButtons animates back to
                // 0 and 1 over the same duration.
                v.animate().rotation(90).alpha(0).setDuration(SWIPE_DURATION_QUICK);

                //for emotions
                add_happy.animate().alpha(1).translationY(-10);
                // Click listeners are attached only while expanded, and hideButtons clears them
                // again, so collapsed buttons start nothing.
                add_happy.setOnClickListener(addHappyThoughtListener);
                add_sad.animate().alpha(1).translationY(-20);
                add_sad.setOnClickListener(addSadThoughtListener);
                guide.setBackgroundColor(getResources().getColor(R.color.overlay));
                guide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideButtons();
                    }
                });


            }else{
                hideButtons();
            }
        }
    };

    /**
     * Opens writePost with the mood extra passed as the string "1"; the sad listener passes "0",
     * matching the mood values that setHappy and setSad write.
     */
    View.OnClickListener addHappyThoughtListener = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            Log.v("Launching", "Add Happy activity");
            Intent i = new Intent(getApplicationContext(), writePost.class);
            i.putExtra("mood", "1");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    };

    View.OnClickListener addSadThoughtListener = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            Log.v("Launching", "Add Sad activity");
            Intent i = new Intent(getApplicationContext(), writePost.class);

            i.putExtra("mood", "0");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(i);
        }
    };

    /**
     * Disabling happens at once so that taps during the fade do nothing, but GONE is applied only
     * in add_sad's end action so that both buttons visibly fade out first.
     */
    private void hideButtons(){
        add_happy.setClickable(false);
        add_sad.setClickable(false);
        add_happy.setEnabled(false);
        add_sad.setEnabled(false);

        add_button.animate().rotation(0).alpha(1).setDuration(SWIPE_DURATION_QUICK);
        addButtonActivvated=false;
        //for emotions
        add_happy.animate().alpha(0).translationY(0);
        add_happy.setOnClickListener(null);
        add_sad.animate().alpha(0).translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                add_happy.setVisibility(View.GONE);
                add_sad.setVisibility(View.GONE);
            }
        });
        add_sad.setOnClickListener(null);
        guide.setBackgroundColor(getResources().getColor(R.color.transparent));
        guide.setClickable(false);
    }

    /**
     * Placeholder with mood 3 at index 0; ThoughtsAdapter draws it with the guide layout instead
     * of as a diary entry.
     */
    private void helperGuide(){
        Thought t = new Thought();
        t.mood = MySQLiteHelper.NEUTRAL_CODE;
        thoughts.add(0, t);
    }

    /**
     * Called only from the guide row's button, so the list holds at least that row; the mood check
     * leaves real entries at index 0 untouched.
     */
    private void hideGuide(){
        Thought t = thoughts.get(0);
        if(t.mood==MySQLiteHelper.NEUTRAL_CODE){
            thoughts.remove(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses between the first-run layout and the list layout from the "firstRun" extra, opens
     * the shared db, and then loads the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Boolean firstRun =false;
        // Wrapped in try because getExtras() returns null when the launch had no extras; a missing
        // key yields null instead, which the check below handles.
        try {
            firstRun = (Boolean) extras.get("firstRun");
            Log.v("D", "First Run: "+firstRun);
        }
        catch(Exception e){
            Log.v("D", "Might not be First Run");
        }
        if (firstRun!=null && firstRun){
            Log.v("A", "Setting layout in the beginning itself");
            // The first-run layout gets only the shared views: no search watcher, no database and
            // no list loading.
            setContentView(R.layout.activity_fresh);
            freshInstall = true;
            initializeBasicUI();
        }else{
            try{
                setContentView(R.layout.activity_home);

                getActionBar().setIcon(R.drawable.thoughts_text);
                // Reset because the static field would otherwise keep the search filter from an
                // earlier instance.
                whereClause = "";

                initializeBasicUI();
                search_bar.addTextChangedListener(searchWatcher);
                setTitle("");

                // Flags 0 opens read-write without creating the file, so a missing database throws
                // SQLiteCantOpenDatabaseException and switches to first-run mode below.
                File dbFile = getDatabasePath("thoughts.db");
                db = SQLiteDatabase.openDatabase(dbFile.toString(), null, 0);

            }catch (SQLiteCantOpenDatabaseException e){
                // Relaunches Home with firstRun set and finishes this instance; CLEAR_TOP keeps
                // the new instance from stacking on top of this one.
                freshInstall = true;
                Intent i = new Intent(getApplicationContext(), Home.class);
                i.putExtra("firstRun", true);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return;
            }catch(Exception e){
                alert("Fatal Error");
                alert(e.toString());
            }
            // Runs after the generic catch as well; the first catch has already relaunched, so it
            // returns instead.
            handleIntent(getIntent());
        }
    }

    /**
     * Both layouts must contain add_button, because floatingActionBarInitialize calls a method on
     * it directly.
     */
    private void initializeBasicUI(){
        action_helper = findViewById(R.id.action_helper);
        action_indicator = (ImageView)findViewById(R.id.action_indicator);
        search_bar = (EditText) findViewById(R.id.search_bar);
        message_in_list = (TextView)findViewById(R.id.message_in_list);
        alert_box = (TextView)findViewById(R.id.alert_box);
        floatingActionBarInitialize();
        guide = (FrameLayout)findViewById(R.id.guide);
    }

    /**
     * The intent argument is not read; the method loads the first page, binds a fresh adapter and
     * attaches the endless-scroll listener. populateThoughts may already have relaunched and
     * finished the activity before the list is set up.
     */
    private void handleIntent(Intent intent){
        try{
            populateThoughts();
            adapter = new ThoughtsAdapter();

            l = (ListView)findViewById(R.id.list_hold);
            // l is expected to be missing only after a first-run redirect, so the toast is skipped
            // in that case.
            if (l==null && !freshInstall)alert("Report this to developer: l is null");
            try {
                l.setAdapter(adapter);
                l.setDivider(null);
                l.setOnScrollListener(new EndlessScrollListener());
                l.setTextFilterEnabled(true);
                // loadAds is true once any populateThoughts call has found rows, including the
                // call at the top of this method.
                if(loadAds)loadAds();
                }catch (Exception e){
                if (!freshInstall){
                    alert("Report this to developer: Error in Adapter");
                    alert(e.toString());
                }
            }
        }catch (SQLiteCantOpenDatabaseException e){
            freshInstall=true;
            Intent i = new Intent(getApplicationContext(), Home.class);
            i.putExtra("firstRun", true);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }catch (Exception e){
            alert("Unexpected error. Please report this to the developer: "+e.toString());
        }

    }

    private void floatingActionBarInitialize()
    {

        // minus_button is only looked up; add_button is the only view here that gets a listener.
        add_button = (TextView)findViewById(R.id.add_button);
        add_happy = (TextView)findViewById(R.id.add_happy);
        add_sad = (TextView)findViewById(R.id.add_sad);
        minus_button = (TextView)findViewById(R.id.minus_button);

        add_button.setOnClickListener(addButtonListener);
        Log.v("A",add_button.toString());
        Log.v("A", "Floating action bar initialized");
    }

    /**
     * Finishing in onStop means this instance is never returned to; the next visit builds a new
     * Home through onCreate and reloads from the database.
     */
    @Override
    protected void onStop(){
        super.onStop();
        finish();
    }

    public void alert(String s){
        Toast t= Toast.makeText(getApplicationContext(),s,Toast.LENGTH_SHORT);
        t.show();
    }
    /**
     * Places a coloured banner level with the last touched row and fades it out. It needs
     * view_in_action and l, so it is called only after a row has been touched. The list's
     * translationY is added because the search bar or the end-of-list message can shift the list:
     * a row at y=120 under a 60 px search bar puts the banner at 180.
     */
    private void alertBox(int color, String text){
        alert_box.setY(view_in_action.getY()+l.getTranslationY());
        alert_box.setBackgroundColor(color);
        alert_box.setText(text);
        alert_box.setAlpha(1);
        alert_box.animate().alpha(0).setDuration(MESSAGE_DURATION);
    }

    /**
     * Appends one page to thoughts without clearing it (the search watcher clears first), adds the
     * guide row when needed, and relaunches first-run when the first unfiltered page is empty.
     */
    private void populateThoughts() {

        new MySQLiteHelper(this);
        File dbFile=getDatabasePath("thoughts.db");
        SQLiteDatabase db=SQLiteDatabase.openDatabase(dbFile.toString(), null, 0);

        // Offset is page times page size, so page 0 reads LIMIT 0,15 and page 1 reads LIMIT 15,15;
        // descending _id puts the newest thoughts first.
        String query = "SELECT * FROM thoughts "+whereClause+" ORDER BY _id DESC LIMIT "+beginning_elements*elements_on_one_load+","+elements_on_one_load+" ;";
        Cursor cursor = db.rawQuery(query,null);

        if(cursor.moveToFirst()) {
            loadAds = true;
            do{
                Thought entry=new Thought();
                // Column positions are read directly: 0 is _id, 1 mood, 2 post text, 3 date.
                entry.post = cursor.getString(2);
                entry.mood = cursor.getInt(1);
                if(entry.mood==MySQLiteHelper.NEGATIVE_CODE)userKnowsAboutSwipe=true;
                entry.date = cursor.getString(3);
                entry.id = cursor.getInt(0);
                thoughts.add(entry);
            }while (cursor.moveToNext());
            cursor.close();
            db.close();
            // Adds the guide row at the top of the first page while userKnowsAboutSwipe is false,
            // that is, while no loaded thought has mood 0.
            if(!userKnowsAboutSwipe && beginning_elements==0)helperGuide();
        }else if (beginning_elements!=0 || searchBoxShown) {
            cursor.close();
            db.close();
            // Items might be present but not the selected ones; do not restart the home activity
            return;
        }else{                                            //The activity will be INITIATED if it is the starting load and nothing was found
            // Reached only for an empty first page with the search bar hidden, which means the
            // table has no rows.
            cursor.close();
            db.close();
            freshInstall = true;
            Intent i = new Intent(getApplicationContext(), Home.class);
            i.putExtra("firstRun", true);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            // relaunched once already, so the check below must not start a second Home
            return;
        }
        if(thoughts.size()==0 & beginning_elements==0){//If it was just the beginning element request and the database was empty, start the activity again
            freshInstall = true;
            Intent i = new Intent(getApplicationContext(), Home.class);
            i.putExtra("firstRun", true);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

    }

    /**
     * Loads a banner into the homeAd view; the request names the emulator as a test device.
     */
    private void loadAds() {
        AdView mAdView = (AdView) findViewById(R.id.homeAd);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)       // All emulators
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.context_menu,menu);
        return true;
    }

    /**
     * Search toggles the search bar; read opens paperPost with no extras, and that case falls into
     * default, which only breaks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.action_search:
                searchToggle();
                break;
            case R.id.action_read:
                Intent i = new Intent(getApplicationContext(), paperPost.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            default: break;
        }
        return true;
    }

    /**
     * Finds the list index of the thought with id s and subtracts one when the guide row sits at
     * index 0, so the result counts only real thoughts. For example, with the guide present and
     * the id found at index 3, it returns 2. If no thought matches, it returns 0.
     */
    int getCurrentThoughtFromId(int s) {
        for (int i = 0; i < thoughts.size(); i++) {
            if (s==thoughts.get(i).id) {
                if(thoughts.get(0).mood == MySQLiteHelper.NEUTRAL_CODE)i--;
                return i;
            }
        }
        return 0;
    }

    /**
     * Finds the thought by id, writes mood 0 to its database row and to the in-memory entry, then
     * redraws; if the id is not in the loaded list, it shows a banner and a toast instead.
     */
    void setSad(int thoughtID){
        new MySQLiteHelper(this);
        File dbFile=getDatabasePath("thoughts.db");
        SQLiteDatabase db=SQLiteDatabase.openDatabase(dbFile.toString(), null, 0);

        ContentValues cv = new ContentValues();
        cv.put("mood",MySQLiteHelper.NEGATIVE_CODE);
        boolean idFound=false;
        int currentThought = 0;
        for(int i=0;i<thoughts.size();i++){
            if(thoughts.get(i).id==thoughtID) {
                idFound=true;
                currentThought = i;
                break;
            }
        }
        if(!idFound){
            alertBox(getResources().getColor(R.color.date_color), "Thought not found");
            alert("Thought not found");
        }else {
            try {
                // The id is an int concatenated into the where clause, so only that one row is
                // updated.
                db.update("thoughts", cv, "_id = " + thoughtID, null);
                Thought t =  thoughts.get(currentThought);
                t.mood=MySQLiteHelper.NEGATIVE_CODE;
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                alert(e.toString());
            }
        }
        db.close();
    }

    /**
     * Same as setSad but writes mood 1, which makes the adapter use the happy row layout.
     */
    void setHappy(int thoughtID){
        File dbFile=getDatabasePath("thoughts.db");
        SQLiteDatabase db=SQLiteDatabase.openDatabase(dbFile.toString(), null, 0);
        ContentValues cv = new ContentValues();
        cv.put("mood",MySQLiteHelper.POSITIVE_CODE);
        boolean idFound=false;
        int currentThought = 0;
        for(int i=0;i<thoughts.size();i++){
            if(thoughts.get(i).id==thoughtID) {
                idFound=true;
                currentThought = i;
                break;
            }
        }if(!idFound){
            alertBox(getResources().getColor(R.color.date_color), "Thought not found");
            alert("Thought not found");
        }else {
            try {
                db.update("thoughts", cv, "_id = " + thoughtID, null);
                Thought t =  thoughts.get(currentThought);
                t.mood=MySQLiteHelper.POSITIVE_CODE;
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                alert(e.toString());
            }
        }
        db.close();
    }

    /**
     * Reads the thought id from the row's tag, stores the row and its list index for the
     * action-mode callbacks, and starts the delete confirmation. The list is disabled and
     * deletion_enabled is set, so no other row can start a gesture until the mode ends.
     */
    void removeThought(View view){

        removableView = view;
        int thoughtId = Integer.parseInt(view.getTag().toString());
        currentThought=0;
        boolean idFound=false;
        for(int i=0;i<thoughts.size();i++){
            if(thoughts.get(i).id==thoughtId) {
                idFound=true;
                currentThought = i;
                break;
            }
        }
        if(!idFound){
            currentThought=0;
            alertBox(getResources().getColor(R.color.date_color), "Thought not found");
            alert("Thought not found");
        }else {
            try {
                toDelete = thoughts.get(currentThought);
                startActionMode(deletionActionMode);
                deletion_enabled=true;
                l.setEnabled(false);
            } catch (Exception e) {
                alert(e.toString());
            }
        }
    }

    /**
     * Shared by every list row; mDownX and the slop live in the listener itself, which is why only
     * one row can be tracked at a time (enforced by mItemPressed).
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        private int mSwipeSlop = -1;
        float mDownX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stored before the early returns so the "choose an action" banner appears level with
            // the row that was touched.
            view_in_action = v;
            if (deletion_enabled)
            {
                alertBox(getResources().getColor(R.color.date_color), "Please choose an action first");
                return false;
            }else if(stillAnimating)
            {
                return false;
            }
            // The slop is read lazily on the first touch, because it needs a Context and this
            // initializer runs during field setup.
            if (mSwipeSlop < 0) {
                mSwipeSlop = ViewConfiguration.get(Home.this).getScaledTouchSlop();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mItemPressed) {
                        // Multi-item swipes not handled
                        return true;
                    }
                    mItemPressed = true;
                    mDownX = event.getX();
                    break;
                // A cancelled gesture puts the row back fully opaque at its resting position and
                // frees the listener for the next press.
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1);
                    v.setTranslationX(0);
                    mItemPressed = false;
                    break;
                case MotionEvent.ACTION_UP: {
                    stillAnimating = true;
                    // Places the strip one row-width to the left of the row, so its right edge
                    // lines up with the row's left edge before the release animation moves both.
                    action_helper.setX(v.getX()-v.getWidth());
                    action_helper.setY(v.getY() + l.getTranslationY());

                    action_indicator.setY(v.getY() + margin_for_icon+l.getTranslationY());
                    if (mSwiping) {
                        // The event's X is relative to the row, which has moved with the finger,
                        // so the current translation is added back to get the distance from the
                        // original press.
                        float x = event.getX() + v.getTranslationX();
                        float deltaX = x - mDownX;
                        float deltaXAbs = Math.abs(deltaX);
                        float fractionCovered;
                        float endX;
                        float endAlpha;
                        final boolean remove;
                        l.setEnabled(false);
                        // Bands are sixths of the row width (integer division). For a 600 px row,
                        // under 100 keeps the mood, 100–199 sets happy, 200–299 sets sad, and 300
                        // or more starts a delete.
                        if(deltaXAbs<0){

                            fractionCovered = deltaXAbs / v.getWidth();
                            endX=0;
                            endAlpha=1;
                            remove = false;
                            action = -1;
                        }else if(deltaXAbs<v.getWidth()/6){

                            fractionCovered = deltaXAbs / v.getWidth();
                            endX=0;
                            endAlpha=1;
                            remove = false;
                            action = 2;

                        }else if(deltaXAbs>=v.getWidth()/6 && deltaXAbs<v.getWidth()*2/6) {
                            // Setting Happy
                            fractionCovered = deltaXAbs / v.getWidth();
                            endX=0;
                            endAlpha=1;
                            remove = false;
                            action = 1;

                        }else if(deltaXAbs>=v.getWidth()*2/6 && deltaXAbs<v.getWidth()*3/6) {
                            // Setting Sad
                            fractionCovered = deltaXAbs / v.getWidth();
                            endX=0;
                            endAlpha=1;
                            remove = false;
                            action = 0;
                        }else {
                            // Deleting
                            fractionCovered = 1 - deltaXAbs / v.getWidth();
                            endX = v.getWidth()/5;
                            endAlpha = 0.5f;
                            remove = true;
                            action=2;
                        }




                        // Duration shrinks with the distance still to travel: on a 600 px row, a
                        // happy swipe of 150 gives a fraction of 0.25 and 150 ms, and a delete
                        // swipe of 450 gives 1-0.75=0.25 and also 150 ms.
                        final long duration = (int) ((1 - fractionCovered) * SWIPE_DURATION_QUICK);
                        final ObjectAnimator alphaChange = ObjectAnimator.ofFloat(v, "alpha", endAlpha);
                        final ObjectAnimator xChange = ObjectAnimator.ofFloat(v,"translationX", endX);

                        alphaChange.setDuration(duration);
                        xChange.setDuration(duration);
                        final AnimatorSet alphaToOneSet = new AnimatorSet();
                        // Only the alpha animator has a listener; both animators share the same
                        // duration, so its end marks the end of the whole release.
                        alphaChange.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Flags are cleared before the action runs, so the next touch is
                                // accepted even if the action throws or shows a toast.
                                stillAnimating =false;
                                mItemPressed = false;

                                if (remove) {
                                    mSwiping=false;
                                    l.setEnabled(true);
                                    // removeThought opens the confirmation action mode; the row
                                    // stays at its partly swiped position until the mode slides it
                                    // in or out.
                                    removeThought(v);
                                } else {
                                    if (action == 1) {
                                        alertBox(getResources().getColor(R.color.happy), "Setting Happy");
                                        setHappy(Integer.parseInt(v.getTag().toString()));
                                    } else if (action == 0) {
                                        alertBox(getResources().getColor(R.color.sad), "Setting Sad");
                                        setSad(Integer.parseInt(v.getTag().toString()));
                                    } else {
                                        // no mood change, just redraw the list
                                        adapter.notifyDataSetChanged();
                                    }
                                    mSwiping=false;
                                    l.setEnabled(true);
                                    // After a mood change or a short swipe, the row is returned to
                                    // its resting state directly, without animating back.
                                    v.setAlpha(1);
                                    v.setTranslationX(0);
                                }

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        alphaToOneSet.playTogether(alphaChange,xChange);
                        alphaToOneSet.start();
                        // Moves the strip and icon along with the row so they finish at the row's
                        // final offset.
                        action_helper.animate().setDuration(duration).translationX(endX-v.getWidth());
                        action_indicator.animate().setDuration(duration).translationX(endX-action_indicator.getWidth());
                    } else {

                        // An ACTION_UP without a swipe counts as a tap: it opens paperPost with
                        // the thought's index (guide row excluded) and the current filter, both as
                        // strings inside the "data" bundle.
                        Bundle bundle = new Bundle();
                        currentThought = getCurrentThoughtFromId(Integer.parseInt(v.getTag().toString()));
                        bundle.putString("sequence", "" + currentThought);
                        bundle.putString("whereclause", whereClause);

                        Intent i = new Intent(getApplicationContext(), paperPost.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        i.putExtra("data",bundle);
                        startActivity(i);
                        mItemPressed = false;
                    }
                    break;

                }



                // Drags the row right with the finger once the slop is passed and recolours the
                // strip behind it for the band the distance falls in.
                case MotionEvent.ACTION_MOVE: {

                    float x = event.getX() + v.getTranslationX();
                    float deltaX = x - mDownX;
                    float deltaXAbs = Math.abs(deltaX);
                    // Leftward movement is consumed without moving the row, so only right swipes
                    // are possible.
                    if(deltaX<0)return true;
                    if (!mSwiping) {
                        if (deltaXAbs > mSwipeSlop) {
                            mSwiping = true;
                            // Stops the ListView from taking over the gesture as a vertical scroll
                            // once a horizontal swipe has begun.
                            l.requestDisallowInterceptTouchEvent(true);

                            if(deltaXAbs<v.getWidth()/6){
                            }else if(deltaXAbs>=v.getWidth()/6 && deltaXAbs<v.getWidth()*2/6) {
                            }else if(deltaXAbs>=v.getWidth()*2/6 && deltaXAbs<v.getWidth()*3/6) {
                            }


                        }
                    }
                    if (mSwiping) {
                        // Opacity falls linearly with distance: half the row width gives alpha
                        // 0.5, and the full width gives 0.
                        v.setTranslationX(x - mDownX);
                        v.setAlpha(1 - deltaXAbs / v.getWidth());

                        action_helper.setVisibility(View.VISIBLE);
                        action_indicator.setVisibility(View.VISIBLE);
                        action_helper.setAlpha(1);
                        action_helper.setX(v.getX()-v.getWidth());
                        action_helper.setY(v.getY()+l.getTranslationY());
                        // The strip is stretched to at least the row's height so it fills the gap
                        // behind rows of any text length.
                        action_helper.setMinimumHeight(v.getHeight());

                        action_indicator.setY(v.getY() + margin_for_icon+l.getTranslationY());
                        action_indicator.setX(v.getX()-action_indicator.getWidth()-margin_for_icon);

                        // Same sixths bands as on release, so the colour and icon shown match the
                        // action the release will pick.
                        if(deltaXAbs<v.getWidth()/6){
                            action_helper.setBackgroundColor(getResources().getColor(R.color.light_grey));
                            action_indicator.setImageDrawable(getResources().getDrawable(R.drawable.emo_happy));
                        }else if(deltaXAbs>=v.getWidth()/6 && deltaXAbs<v.getWidth()*2/6) {
                            action_helper.setBackgroundColor(getResources().getColor(R.color.happy));
                            action_indicator.setImageDrawable(getResources().getDrawable(R.drawable.emo_happy));
                        }else if(deltaXAbs>=v.getWidth()*2/6 && deltaXAbs<v.getWidth()*3/6) {
                            action_helper.setBackgroundColor(getResources().getColor(R.color.sad));
                            action_indicator.setImageDrawable(getResources().getDrawable(R.drawable.emo_sad));
                        }else {
                            action_helper.setBackgroundColor(getResources().getColor(R.color.delete));
                            action_indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_discard));
                        }
                    }

                    break;
                }
                // Actions other than down, up, move and cancel are not consumed.
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * True from removeThought until the confirmation mode ends; while set, touches are refused,
     * and onDestroyActionMode knows to restore the row.
     */
    boolean deletion_enabled = false;

    /**
     * Confirmation menu for a pending delete; its buttons either remove the thought from the
     * database and the list, or restore the row.
     */
    private ActionMode.Callback deletionActionMode = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.deletion_menu, menu);
            mode.setTitle("Confirm Deletion");
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            mItemPressed = true;
            switch (item.getItemId()) {
                case R.id.confirm_delete:
                    alertBox(getResources().getColor(R.color.delete), "Deleting");
                    slideOutView(removableView);
                    // Deletes by the id of the thought at currentThought, then removes that entry
                    // from the list, so currentThought must still point at the swiped thought.
                    db.delete("thoughts", "_id = "+thoughts.get(currentThought).id, null);
                    thoughts.remove(currentThought);
                    adapter.notifyDataSetChanged();
                    // Cleared before mode.finish(), because finish calls onDestroyActionMode,
                    // which would otherwise slide the deleted row back in.
                    deletion_enabled =false;
                    mode.finish();
                    l.setEnabled(true);
                    break;
                case R.id.undo_delete:
                    deletion_enabled =false;
                    alertBox(getResources().getColor(R.color.date_color), "Deletion Cancelled");
                    slideInView(removableView);

                    mode.finish();
                    l.setEnabled(true);
                    break;
                default:
                    break;
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Handles the mode being closed without either button, for example by the done button:
            // the pending delete is dropped and the row slides back.
            if (!deletion_enabled)return;
            slideInView(removableView);
            deletion_enabled = false;
        }
    };

    /**
     * On every text change, clears the list, resets to the first page, rebuilds whereClause from
     * the text and reloads; empty text goes back to the unfiltered list.
     */
    TextWatcher searchWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            thoughts.clear();
            adapter.notifyDataSetChanged();
            beginning_elements=0;
            if(s.length()==0)
            {
                whereClause = "";
            }else {
                // double quotes are doubled so the search text stays inside the quoted literal
                String term = s.toString().replace("\"", "\"\"");
                // Typing ab gives WHERE post LIKE "%ab%" OR post LIKE "%ab" OR post LIKE "ab%" as
                // the filter.
                whereClause = "WHERE post LIKE \"%" + term + "%\" OR post LIKE \"%" + term +
                        "\" OR post LIKE \"" + term + "%\"";
            }
            // While the search bar is shown, an empty result makes populateThoughts return early
            // instead of relaunching first-run mode.
            populateThoughts();
            adapter.notifyDataSetChanged();
            l.smoothScrollToPosition(0);
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }

    };

    /**
     * Animates the row back to its resting position and full opacity, and pulls the strip one
     * row-width to the left while fading it out.
     */
    void slideInView(View v){
        v.animate().setDuration(SWIPE_DURATION_QUICK).alpha(1).translationX(0);
        adapter.notifyDataSetChanged();
        mItemPressed = false;
        action_helper.animate().setDuration(SWIPE_DURATION_QUICK).translationX(-v.getWidth()).alpha(0);
        action_indicator.animate().setDuration(SWIPE_DURATION_QUICK).translationX(-v.getWidth()+action_indicator.getWidth());
    }

    /**
     * Slides the row a full width to the right while fading it out; the strip moves to offset 0
     * over the row's slot and fades as well.
     */
    void slideOutView(View v){
        v.animate().setDuration(SWIPE_DURATION_QUICK).alpha(0).translationX(v.getWidth());
        adapter.notifyDataSetChanged();
        mItemPressed = false;
        action_helper.animate().setDuration(SWIPE_DURATION_QUICK).translationX(0).alpha(0);
        action_indicator.animate().setDuration(SWIPE_DURATION_QUICK).translationX(v.getWidth()+action_indicator.getWidth());
    }

    /**
     * Runs only while the search bar is hidden. At the bottom, with nothing left to load, it shows
     * the end-of-list message and lifts the list 50 px if it overflows the screen; otherwise it
     * hides the message and, once the bottom is reached with more rows left in the table, loads the
     * next page.
     */
    class EndlessScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){

            if (!searchBoxShown) {
                // The count query ignores whereClause; for example, 40 rows in the table against 15
                // listed means more pages remain. The table is counted only at the bottom, once.
                boolean atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
                boolean more = atBottom && moreItemsPresent(totalItemCount);
                if (atBottom && !more) {
                    message_in_list.setVisibility(View.VISIBLE);
                    if (visibleItemCount < totalItemCount) {
                        l.animate().translationY(-50);
                    }
                } else {

                    if (!searchBoxShown) {
                        message_in_list.setVisibility(View.INVISIBLE);
                        l.animate().translationY(0);
                    }
                    if (more) {
                        // The first load triggered by scrolling fetches page 1 without the
                        // "Loading..." toast; later pages show it.
                        if (beginning_elements!=0) {
                            alert("Loading...");
                        }
                        // Incremented before loading, so page 1 is fetched with offset 15 and page
                        // 2 with offset 30.
                        beginning_elements++;
                        populateThoughts();
                        adapter.notifyDataSetChanged();

                    }
                    try {
                        // Keeps the strip lined up with the row awaiting deletion while the list
                        // scrolls.
                        if (deletion_enabled) {
                            action_helper.setY(removableView.getY());
                        }
                    } catch (Exception e) {
                        Log.v("E", "Caught Home.java");
                    }
                }

            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }



    }

    /**
     * A ListView subclass with only the context constructor; as an inner class, each instance also
     * holds a reference to its Home.
     */
    class ThoughtsListView extends ListView {
        public ThoughtsListView(Context context){
            super(context);
        }
    }

    /**
     * Opens its own handle and counts every row in the table, whatever the search filter; returns
     * true only when that count exceeds the number passed in, less the guide row when it is listed.
     */
    boolean moreItemsPresent(int totalItemsInList){
        new MySQLiteHelper(this);
        File dbFile=getDatabasePath("thoughts.db");
        SQLiteDatabase db=SQLiteDatabase.openDatabase(dbFile.toString(), null, 0);

        String query = "SELECT COUNT(*) FROM thoughts ;";
        Cursor cursor = db.rawQuery(query,null);

        if(cursor.moveToFirst()) {
            int itemsInDB = cursor.getInt(0);
            cursor.close();
            db.close();
            if(!thoughts.isEmpty() && thoughts.get(0).mood == MySQLiteHelper.NEUTRAL_CODE)totalItemsInList--;
            if(itemsInDB>totalItemsInList)return true;
        }
        return false;
    }


    /**
     * Builds a new row view on every getView call, ignoring the recycled view; a thought's id
     * doubles as its item id.
     */
    private class ThoughtsAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return thoughts.size();
        }

        @Override
        public Object getItem(int position) {

            return thoughts.get(position);
        }
        @Override
        public long getItemId(int position) {
            return thoughts.get(position).id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Thought thisThought = thoughts.get(position);
            View newView;

            // The guide row gets no tag and no touch listener, so it can neither be swiped nor
            // tapped open; only its got-it button responds.
            if(thisThought.mood == MySQLiteHelper.NEUTRAL_CODE){
                newView = getLayoutInflater().inflate(R.layout.guideliststyle, null, false);
                gotit_button = (TextView)newView.findViewById(R.id.gotit_button);

                gotit_button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        hideGuide();
                    }

                });

            }else {
                // Mood 0 uses the sad layout; every other real mood uses the happy layout.
                if (thisThought.mood == MySQLiteHelper.NEGATIVE_CODE) {
                    newView = getLayoutInflater().inflate(R.layout.liststyle, parent, false);
                } else {
                    newView = getLayoutInflater().inflate(R.layout.happyliststyle, parent, false);
                }

                TextView thought, thought_date;
                thought = (TextView) newView.findViewById(R.id.thought_content);
                thought_date = (TextView) newView.findViewById(R.id.thought_date);
                // The id is stored as an Integer tag; the touch handlers and removeThought read it
                // back through toString and parseInt.
                newView.setTag(Integer.valueOf(thisThought.id));
                thought.setText(thisThought.post);
                thought_date.setText(thisThought.date);
                newView.setOnTouchListener(mTouchListener);
            }

            return newView;

        }

    }

    /**
     * Showing the bar pushes the list down by the bar's height, fades the bar in, then focuses it
     * and forces the keyboard open; hiding reverses this and closes the keyboard. searchBoxShown
     * flips only when the fade ends, so a second call during the fade takes the same branch again.
     */
    void searchToggle(){

        // First-run mode has no list or search watcher to filter, so the toggle is refused.
        if(freshInstall){
            alert("You need to add posts first");
            return;
        }
        if (searchBoxShown){
            l.animate().translationY(0).setDuration(SWIPE_DURATION_QUICK);
            search_bar.setVisibility(View.INVISIBLE);
            adapter.notifyDataSetChanged();
            final ObjectAnimator alphaChange = ObjectAnimator.ofFloat(search_bar, "alpha", 0);
            alphaChange.setDuration(SWIPE_DURATION_QUICK);
            final AnimatorSet alphaToOneSet = new AnimatorSet();
            alphaChange.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    searchBoxShown = !searchBoxShown;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_bar.getWindowToken(), 0);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            alphaToOneSet.play(alphaChange);
            alphaToOneSet.start();
        }else{
            l.animate().translationY(search_bar.getHeight()).setDuration(SWIPE_DURATION_QUICK);
            search_bar.setVisibility(View.VISIBLE);
            final ObjectAnimator alphaChange = ObjectAnimator.ofFloat(search_bar, "alpha", 1);
            alphaChange.setDuration(SWIPE_DURATION_QUICK);
            final AnimatorSet alphaToOneSet = new AnimatorSet();
            alphaChange.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    searchBoxShown = !searchBoxShown;
                    search_bar.requestFocus();
                    InputMethodManager imgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            alphaToOneSet.play(alphaChange);
            alphaToOneSet.start();
        }
    }

    /**
     * Back closes the search bar if it is open; otherwise it finishes the activity. Every other
     * key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchBoxShown){
                searchToggle();
                return false;
            }
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
