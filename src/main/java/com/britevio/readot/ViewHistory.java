/*
 * Shows the saved texts from the local text_data table as a searchable list and lets the user
 * delete, speak, share or save each one as an audio file. onCreate opens the database, loads every
 * row into allItems and a working copy items, and binds the RecyclerView; search input then
 * refills items from allItems through filterItems. Row buttons call the public methods with the
 * row id in the view's tag, and loadText or the delete statements use that id to reach the table.
 * One TextToSpeech engine serves both playback and file synthesis, and whichever of listenNow or
 * SaveAudioTask ran last owns its utterance listener.
 */
package com.britevio.readot;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements OnInitListener so that the engine created in onCreate reports back to onInit once it
 * is ready or has failed to start.
 */
public class ViewHistory extends AppCompatActivity implements TextToSpeech.OnInitListener{
    RecyclerView historyList;
    HistoryAdapter adapter;
    TextView noItemsView;
    Button deleteAllButton;
    SearchView searchView;
    NotificationManager notificationManager;
    RelativeLayout searchTop;
    RelativeLayout searchLayout;
    /**
     * Rows currently shown. The adapter is built on this list, and filterItems and the reload
     * paths clear and refill it in place.
     */
    ArrayList<HistoryItem> items = new ArrayList<>();
    /**
     * Unfiltered copy of every row and the source that filterItems searches. It is rebuilt after
     * each delete so that searches see the current table.
     */
    ArrayList<HistoryItem> allItems = new ArrayList<>();
    /**
     * True only when both the /Readot and /Readot/Audio folder steps succeed. saveAudio resets it
     * and checks it before starting synthesis.
     */
    boolean audioFolderReady = false;
    private AdView adView;
    private TextToSpeech tts;
    private SQLiteDatabase database;
    /**
     * The play icon tapped last. The utterance callbacks reset this view's icon when speaking
     * ends.
     */
    View speakingView = null;
    /**
     * 0 means idle and 1 means speaking. listenNow raises it to 1, and a second tap or the end of
     * the utterance sets it back to 0.
     */
    int speakState = 0;
    /**
     * Row id captured by saveAudio for SaveAudioTask to read in the background, because the task
     * itself takes no parameters.
     */
    String savingTag = "";

    /**
     * Builds the folder path under external storage and falls back to the system root directory if
     * getting the external path throws. It returns true when the folder already exists or mkdirs
     * creates it, and false only when mkdirs fails. For example, createFolder("/Readot/Audio")
     * also creates a missing /Readot, because mkdirs makes parent folders.
     */
    public static boolean createFolder(String name){
        boolean created = true;
        File folder;
        try
        {
            folder = new File (Environment.getExternalStorageDirectory().getPath() + name);
        }
        catch(Exception e){
            folder = new File (Environment.getRootDirectory().getPath() + name);
        }
        if (!folder.exists())
        {
            // mkdirs returns false on failure, which is logged and passed back to the caller. A
            // folder that already exists skips this step and counts as created.
            if(!folder.mkdirs()){
                Log.e("ReadotFolder","Problem creating data folder");
                created = false;
            }
        }
        return created;
    }

    /**
     * Runtime check used only on API 23 and above, where onCreate and saveAudio branch on it.
     */
    private boolean hasStoragePermission(){
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // When Android reports that a rationale should be shown, only a toast appears and no
        // prompt is raised. Otherwise the system prompt opens with request code 1, which
        // onRequestPermissionsResult matches.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ViewHistory.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(ViewHistory.this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(ViewHistory.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Appends rows to the items field itself and returns that same list, so callers must clear
     * items first or rows would appear twice.
     */
    private ArrayList<HistoryItem> loadItems(){
        // Newest first: ids come from AUTOINCREMENT and only grow, so sorting by id descending
        // puts the latest saved text on top.
        Cursor cursor = database.rawQuery("SELECT * FROM text_data order by id desc",null);
        if(cursor.moveToFirst()) {
            do {
                // Columns follow the CREATE TABLE order, so index 0 is id (turned into a string),
                // 1 is text and 2 is stamp.
                items.add(new HistoryItem("" + cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Refills items from allItems rather than from the table, so no query runs per keystroke. An
     * empty query restores every row. Otherwise matching is case-insensitive on both the text and
     * the stamp, so "HeLLo" matches a row whose text holds "hello world".
     */
    public void filterItems(String s){
        items.clear();
        if(s.isEmpty()){
            items.addAll(allItems);
        }
        else{
            s = s.toLowerCase();
            String text;
            for(HistoryItem item : allItems){
                text = item.getData().toLowerCase();
                if(text.contains(s) || item.getStamp().toLowerCase().contains(s)){
                    items.add(item);
                }
            }
        }
        // With no matches, the list and the delete-all button are hidden and the empty message
        // shows instead.
        if (items.size() <= 0) {
            noItemsView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            deleteAllButton.setVisibility(View.GONE);
        }
        else{
            noItemsView.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.VISIBLE);
            // A new adapter and layout manager are set on each call, and the query string is
            // passed along with the filtered rows.
            adapter = new HistoryAdapter(items,s);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            historyList.setLayoutManager(linearLayoutManager);
            historyList.setItemAnimator(new DefaultItemAnimator());
            historyList.setAdapter(adapter);
        }
    }

    /**
     * Returns the text of the row with this id, or an empty string when no row matches. id is the
     * primary key, so the loop sees at most one row.
     */
    public String loadText(String id){
        // The id is bound as a parameter rather than joined into the SQL text.
        Cursor cursor = database.rawQuery("SELECT text FROM text_data where id=?", new String[]{id});
        String value = "";
        if(cursor.moveToFirst()) {
            do {
                value = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return value;
    }

    /**
     * Asks for confirmation before clearing the table. Only Yes starts DeleteAllTask; No just
     * closes the dialog.
     */
    public void deleteAll(View view){
        new AlertDialog.Builder(ViewHistory.this)
                .setTitle("Delete All")
                .setMessage("Do you really want to delete all ?")
                .setIcon(android.R.drawable.ic_menu_delete)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteAllTask().execute();
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * After the user confirms, deletes the single row whose id is held in the tapped view's tag,
     * then reloads both lists from the table.
     */
    public void deleteRow(final View view){
        new AlertDialog.Builder(ViewHistory.this)
                .setTitle("Delete")
                .setMessage("Do you really want to delete ?")
                .setIcon(android.R.drawable.ic_menu_delete)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SQLiteStatement statement = database.compileStatement("delete from text_data where id=?");
                        statement.bindString(1,view.getTag()+"");
                        statement.executeUpdateDelete();
                        // Both lists are cleared before reloading because loadItems appends to
                        // items. The result is the full table, so an active search filter no
                        // longer applies to what is shown.
                        items.clear();
                        allItems.clear();
                        items = loadItems();
                        allItems.addAll(items);
                        if (items.size() <= 0) {
                            noItemsView.setVisibility(View.VISIBLE);
                            historyList.setVisibility(View.GONE);
                            deleteAllButton.setVisibility(View.GONE);
                        }
                        else{
                            noItemsView.setVisibility(View.GONE);
                            historyList.setVisibility(View.VISIBLE);
                            deleteAllButton.setVisibility(View.VISIBLE);
                            // Built with the one-argument constructor, so no query string is
                            // passed here, unlike in filterItems.
                            adapter = new HistoryAdapter(items);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                            historyList.setLayoutManager(linearLayoutManager);
                            historyList.setItemAnimator(new DefaultItemAnimator());
                            historyList.setAdapter(adapter);
                        }
                        Toast.makeText(ViewHistory.this,"Item deleted Successfully !",Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Runs the full-table delete off the UI thread while a progress dialog covers the screen, then
     * refreshes the list on the UI thread.
     */
    private class DeleteAllTask extends AsyncTask<Void,Void,Void>{
        ProgressDialog progressDialog = new ProgressDialog(ViewHistory.this);
        @Override
        protected Void doInBackground(Void... params) {
            // Removes every row but keeps the table, so later inserts and loads still find it.
            database.execSQL("delete from text_data");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // With the table emptied, loadItems normally returns no rows, which takes the empty
            // branch and hides the list and the delete-all button. The lists are cleared first
            // because loadItems appends.
            allItems.clear();
            items.clear();
            items = loadItems();
            allItems.addAll(items);
            if (items.size() <= 0) {
                noItemsView.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
            }
            else{
                noItemsView.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
                deleteAllButton.setVisibility(View.VISIBLE);
                adapter = new HistoryAdapter(items);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                historyList.setLayoutManager(linearLayoutManager);
                historyList.setItemAnimator(new DefaultItemAnimator());
                historyList.setAdapter(adapter);
            }
            // The dialog is dismissed only after the list has been refreshed from the table.
            progressDialog.dismiss();
            Toast.makeText(ViewHistory.this,"Deleted all items Successfully !",Toast.LENGTH_SHORT).show();

            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts. The dialog object itself was
            // created together with the task.
            progressDialog.setMessage("Deleting all data...");
            progressDialog.setTitle("Please Wait");
            progressDialog.show();
            super.onPreExecute();
        }
    }

    public void goBack(View view){
        finish();
    }

    /**
     * Opens or creates the private database file and makes sure text_data exists. onCreate calls
     * this before loadItems, which needs the database open.
     */
    protected void initDatabase(){
        database = openOrCreateDatabase("dataDB", Context.MODE_PRIVATE, null);
        // IF NOT EXISTS lets this run on every launch without touching existing rows.
        database.execSQL("CREATE TABLE IF NOT EXISTS text_data(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,text TEXT,stamp VARCHAR);");
    }

    /**
     * Toggles playback for the row whose id is in the tapped view's tag and switches its icon
     * between play and stop.
     */
    public void listenNow(View view){
        speakingView = view;
        // a second tap while speaking stops playback
        if(speakState == 1){
            // Resets the state and the icon right away instead of waiting for an utterance
            // callback.
            tts.stop();
            speakState = 0;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                ((ImageView)view).setImageDrawable(getDrawable(R.drawable.movie));
            }
            else{
                ((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.movie));
            }
        }
        else {
            // Moves from 0 to 1. The callbacks below or the next tap set it back to 0.
            speakState++;
            String text = loadText(view.getTag() + "");
            SharedPreferences speedPref = getSharedPreferences("Rspeedx", MODE_PRIVATE);
            // The stored speed is a string that must parse as a float. The default "1" gives the
            // normal rate.
            String speed = speedPref.getString("Rvaluex", "1");
            tts.setSpeechRate(Float.parseFloat(speed));
            SharedPreferences frequencyPref = getSharedPreferences("Rfreqx", Context.MODE_PRIVATE);
            // The stored pitch value is an int that defaults to 50 when nothing has been saved.
            int frequency = frequencyPref.getInt("Rprogressx", 50);
            SharedPreferences languagePref = getSharedPreferences("Rpreferencex", Context.MODE_PRIVATE);
            String locale = languagePref.getString("Rlanguagecodex", Locale.US.toString());
            // Tries the stored language first and the device default second. If both throw, the
            // engine keeps its current language.
            try {
                tts.setLanguage(new Locale(locale));
            } catch (Exception e) {
                try {
                    tts.setLanguage(new Locale(Locale.getDefault().toString()));
                } catch (Exception e1) {
                    Log.e("Home", "None of locale worked\n" + e1);
                }
            }
            // Dividing by 50 maps the stored int onto the engine's pitch scale: 50 gives 1.0, 75
            // gives 1.5 and 25 gives 0.5.
            tts.setPitch((float) frequency / 50);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                ((ImageView)view).setImageDrawable(getDrawable(R.drawable.movie_stop));
            }
            else{
                ((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.movie_stop));
            }
            // Engines below Lollipop take the utterance id through this map. Without it, no
            // completion callback would name SpeakingBot.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SpeakingBot");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // QUEUE_FLUSH discards whatever the engine still had queued before it starts
                    // this text.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "SpeakingBot");
                } else {
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                }
            } catch (Exception e) {
                // A failure here only logs and shows a toast. speakState stays 1 and the icon
                // stays on stop until the next tap.
                Log.e("History", "Cannot speak\n" + e);
                Toast.makeText(ViewHistory.this, "Cannot speak at the moment!", Toast.LENGTH_SHORT).show();
            }
            // The listener is reinstalled on every play because SaveAudioTask replaces it with its
            // own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {

                    }

                    @Override
                    public void onDone(String utteranceId) {
                        // Ignores other utterance ids, such as the ReadotId used by SaveAudioTask.
                        if(utteranceId.equals("SpeakingBot")){
                            Log.e("Speaking","Done...");
                            // Callbacks arrive on an engine thread, so the state and view changes
                            // are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakState = 0;
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                        ((ImageView)speakingView).setImageDrawable(getDrawable(R.drawable.movie));
                                    }
                                    else{
                                        ((ImageView)speakingView).setImageDrawable(getResources().getDrawable(R.drawable.movie));
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        // An error ends playback the same way a finished utterance does: idle
                        // state and play icon.
                        if(utteranceId.equals("SpeakingBot")){
                            Log.e("Speaking","Done...");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakState = 0;
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                        ((ImageView)speakingView).setImageDrawable(getDrawable(R.drawable.movie));
                                    }
                                    else{
                                        ((ImageView)speakingView).setImageDrawable(getResources().getDrawable(R.drawable.movie));
                                    }
                                }
                            });
                        }
                    }
                });
            }
            else {
                // Older API levels have only this completion callback, which has no separate error
                // case.
                tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        if (utteranceId.equals("SpeakingBot")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakState = 0;
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                        ((ImageView)speakingView).setImageDrawable(getDrawable(R.drawable.movie));
                                    }
                                    else{
                                        ((ImageView)speakingView).setImageDrawable(getResources().getDrawable(R.drawable.movie));
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Wires up the views, starts the speech engine, opens the database, shows the saved rows,
     * prepares the audio folders and hooks up search, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_history);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
        historyList = (RecyclerView) findViewById(R.id.historyItems);
        noItemsView = (TextView) findViewById(R.id.noItems);
        deleteAllButton = (Button) findViewById(R.id.deleteAllBtn);
        searchView = (SearchView) findViewById(R.id.searchHistory);
        // Tapping the search view flips it between its collapsed and expanded states.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchView.isIconified()){
                    searchView.setIconified(false);
                }
                else{
                    searchView.setIconified(true);
                }
            }
        });
        searchTop = (RelativeLayout) findViewById(R.id.searchTop);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        // The top bar shows or hides the whole search area, and hiding it also collapses the
        // search view.
        searchTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchLayout.getVisibility() != View.VISIBLE){
                    searchLayout.setVisibility(View.VISIBLE);
                }
                else{
                    searchLayout.setVisibility(View.GONE);
                    searchView.setIconified(true);
                }
            }
        });
        // Kept for SaveAudioTask, which posts its saved-audio notification through it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        noItemsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.homepage_bold));
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // Creation is asynchronous, and onInit runs later with the result.
        tts = new TextToSpeech(ViewHistory.this,ViewHistory.this);
        // The database has to be open before loadItems runs its query.
        initDatabase();
        items = loadItems();
        // allItems gets its own copy of the rows, so clearing items during a search leaves it
        // intact.
        allItems.addAll(items);
        if (items.size() <= 0) {
            noItemsView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            deleteAllButton.setVisibility(View.GONE);
        }
        else{
            noItemsView.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.VISIBLE);
            adapter = new HistoryAdapter(items);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            historyList.setLayoutManager(linearLayoutManager);
            historyList.setItemAnimator(new DefaultItemAnimator());
            historyList.setAdapter(adapter);
        }
        // From API 23 on, the storage permission is granted at runtime, so folders are created
        // only when it is held. Otherwise the user is asked, and the folders wait for saveAudio.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(hasStoragePermission()){
                // createFolder has already made the folder. The extra mkdirs returns false for an
                // existing folder and leaves it as it is.
                if (createFolder("/Readot")) {
                    try
                    {
                        new File(Environment.getExternalStorageDirectory().getPath() + "/Readot").mkdirs();
                    }
                    catch(Exception e){
                        new File(Environment.getRootDirectory().getPath() + "/Readot").mkdirs();
                    }
                    if(createFolder("/Readot/Audio")){
                        try
                        {
                            new File(Environment.getExternalStorageDirectory().getPath() + "/Readot/Audio").mkdirs();
                            // Set only after both folder steps have succeeded.
                            audioFolderReady = true;
                        }
                        catch(Exception e){
                            new File(Environment.getRootDirectory().getPath() + "/Readot/Audio").mkdirs();
                            audioFolderReady = true;
                        }
                    }
                }
            }
            else{
                requestStoragePermission();
            }
        }
        else {
            // Below API 23, the permission comes from the manifest, so the folders are made
            // without a check.
            if (createFolder("/Readot")) {
                try
                {
                    new File(Environment.getExternalStorageDirectory().getPath() + "/Readot").mkdirs();
                }
                catch(Exception e){
                    new File(Environment.getRootDirectory().getPath() + "/Readot").mkdirs();
                }
                if(createFolder("/Readot/Audio")){
                    try
                    {
                        new File(Environment.getExternalStorageDirectory().getPath() + "/Readot/Audio").mkdirs();
                        audioFolderReady = true;
                    }
                    catch(Exception e){
                        new File(Environment.getRootDirectory().getPath() + "/Readot/Audio").mkdirs();
                        audioFolderReady = true;
                    }
                }
            }
        }
        // Filters on every change as well as on submit, so the list follows each keystroke, and
        // clearing the box restores all rows.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterItems(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterItems(newText);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the speech engine and the database when the activity goes away. Shutdown is
        // called only if the engine was created.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // The database opened in onCreate is closed here, once per activity lifetime.
        database.close();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        try {
            // Language handling runs only when the engine started; a failed start is just logged.
            if (status == TextToSpeech.SUCCESS) {
                SharedPreferences sharedPref = getSharedPreferences("Rpreferencex", Context.MODE_PRIVATE);
                String locale = sharedPref.getString("Rlanguagecodex", Locale.US.toString());
                // The result stays -1 if both setLanguage attempts throw. -1 is LANG_MISSING_DATA,
                // so in that case the install prompt appears as well.
                int result = -1;
                try {
                    result = tts.setLanguage(new Locale(locale));
                } catch (Exception e) {
                    try {
                        result = tts.setLanguage(new Locale(Locale.getDefault().toString()));
                    } catch (Exception e1) {
                        Log.e("Home", "None of locale worked\n" + e1);
                    }
                }
                // A missing or unsupported language sends the user to the engine's voice-data
                // installer.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    try {
                        Toast.makeText(ViewHistory.this, "Kindly install the preferred language from TTS", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        startActivity(intent);
                    } catch (Exception e) {
                        // startActivity throws when no activity handles the install intent, and a
                        // dialog then asks the user to install Google TTS instead.
                        AlertDialog alertDialog = new AlertDialog.Builder(ViewHistory.this).create();
                        alertDialog.setTitle("Google TTS not Installed");
                        alertDialog.setMessage("Kindly install Google TTS to enjoy this App.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                    Log.e("TTS", "This Language is not supported");
                }
            } else {
                Log.e("TTS", "Initilization Failed!");
            }
        }
        catch (Exception e){
            // Any other exception during setup is logged instead of being rethrown.
            Log.e("Home",e+"");
        }
    }

    /**
     * Pauses the ad while the activity is in the background; onResume resumes it.
     */
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one used by requestStoragePermission. The result is only logged,
        // and the folders are created the next time saveAudio runs.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");

                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * Re-applies the stored language each time the activity comes to the foreground, so a changed
     * preference applies to the next play or save. It also closes the search area.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences languagePref = getSharedPreferences("Rpreferencex", Context.MODE_PRIVATE);
        String locale = languagePref.getString("Rlanguagecodex", Locale.US.toString());
        try {
            tts.setLanguage(new Locale(locale));
        } catch (Exception e) {
            try {
                tts.setLanguage(new Locale(Locale.getDefault().toString()));
            } catch (Exception e1) {
                Log.e("Home", "None of locale worked\n" + e1);
            }
        }
        // The search area is always hidden and collapsed on return, while the list keeps whatever
        // filter was last applied.
        searchLayout.setVisibility(View.GONE);
        searchView.setIconified(true);
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Saves the row in the tapped view's tag as a WAV file. It re-runs the folder setup on each
     * call, since the permission may have been granted after onCreate. SaveAudioTask starts only
     * if the folders exist and StorageUtil.isReadWritable returns true.
     */
    public void saveAudio(final View view){
        try {
            // make sure the output folder exists before synthesizing
            audioFolderReady = false;
            // Same folder steps as onCreate. Without the permission, the request is shown and the
            // flag stays false, so the save stops at the check below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (hasStoragePermission()) {
                    if (createFolder("/Readot")) {
                        try
                        {
                            new File(Environment.getExternalStorageDirectory().getPath() + "/Readot").mkdirs();
                        }
                        catch(Exception e){
                            new File(Environment.getRootDirectory().getPath() + "/Readot").mkdirs();
                        }
                        if(createFolder("/Readot/Audio")){
                            try
                            {
                                new File(Environment.getExternalStorageDirectory().getPath() + "/Readot/Audio").mkdirs();
                                audioFolderReady = true;
                            }
                            catch(Exception e){
                                new File(Environment.getRootDirectory().getPath() + "/Readot/Audio").mkdirs();
                                audioFolderReady = true;
                            }
                        }
                    }
                } else {
                    requestStoragePermission();
                }
            } else {
                if (createFolder("/Readot")) {
                    try
                    {
                        new File(Environment.getExternalStorageDirectory().getPath() + "/Readot").mkdirs();
                    }
                    catch(Exception e){
                        new File(Environment.getRootDirectory().getPath() + "/Readot").mkdirs();
                    }
                    if(createFolder("/Readot/Audio")){
                        try
                        {
                            new File(Environment.getExternalStorageDirectory().getPath() + "/Readot/Audio").mkdirs();
                            audioFolderReady = true;
                        }
                        catch(Exception e){
                            new File(Environment.getRootDirectory().getPath() + "/Readot/Audio").mkdirs();
                            audioFolderReady = true;
                        }
                    }
                }
            }
            // The two checks give separate messages: one when folder creation failed, one when
            // storage is unavailable.
            if (!audioFolderReady) {
                Toast.makeText(ViewHistory.this, "Your phone did not allow to create a folder to save audio.", Toast.LENGTH_SHORT).show();
            } else {
                if(!StorageUtil.isReadWritable()){
                    Toast.makeText(ViewHistory.this, "The storage is not available to save the file.", Toast.LENGTH_SHORT).show();
                }
                else {
                    try {
                        Toast.makeText(ViewHistory.this, "Saving audio file...", Toast.LENGTH_SHORT).show();
                        // Stored in the field before the task starts, because doInBackground reads
                        // it and execute passes no arguments.
                        savingTag = view.getTag() + "";
                        SharedPreferences speedPref = getSharedPreferences("Rspeedx", MODE_PRIVATE);
                        String speed = speedPref.getString("Rvaluex", "1");
                        // Speed, pitch and language are set on the shared engine, so the file uses
                        // the same voice settings as playback.
                        tts.setSpeechRate(Float.parseFloat(speed));
                        SharedPreferences frequencyPref = getSharedPreferences("Rfreqx", Context.MODE_PRIVATE);
                        int frequency = frequencyPref.getInt("Rprogressx", 50);
                        SharedPreferences languagePref = getSharedPreferences("Rpreferencex", Context.MODE_PRIVATE);
                        String locale = languagePref.getString("Rlanguagecodex", Locale.US.toString());
                        try {
                            tts.setLanguage(new Locale(locale));
                        } catch (Exception e) {
                            try {
                                tts.setLanguage(new Locale(Locale.getDefault().toString()));
                            } catch (Exception e1) {
                                Log.e("Home", "None of locale worked\n" + e1);
                            }
                        }
                        // Same mapping as in listenNow: a stored 50 becomes pitch 1.0.
                        tts.setPitch((float) frequency / 50);
                        // execute returns at once, and the work continues in SaveAudioTask.
                        new SaveAudioTask().execute();
                    } catch (Exception e) {
                        Log.e("SaveAudioFile", "" + e);
                        Toast.makeText(ViewHistory.this, "Your phone is not allowing Readot to save Audio!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        catch (Exception e){
            // Any other failure in the setup above ends with a log entry and a generic toast.
            Log.e("SaveAudio",""+e);
            Toast.makeText(ViewHistory.this, "Cannot Save file at the moment!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Synthesizes the text of the row in savingTag into Readot-<currentTimeMillis>.wav. The
     * millisecond stamp keeps repeated saves from overwriting each other. saved records that
     * synthesizeToFile did not throw and the engine reported no error, not that the file was
     * finished.
     */
    class SaveAudioTask extends AsyncTask<Void,Void,Void>{
        /**
         * Created in onPreExecute and closed from the utterance callbacks, not from onPostExecute.
         */
        ProgressDialog progressDialog;
        boolean saved = false;
        /**
         * Directory part of the output path, set together with fileName.
         */
        String outputDir = "";
        /**
         * Bare file name, shown as the notification text.
         */
        String fileName = "";
        /**
         * Reads the row text and asks the engine to write it to a new file. It returns as soon as
         * the request is queued, before the audio has been written.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String text = loadText(savingTag);
                // Collapses runs of whitespace, including line breaks, into single spaces, so "
                // Hi\n\n there " becomes "Hi there".
                text = text.trim().replaceAll("\\s+", " ");
                Log.e("GotText", "Text: " + text);
                File file;
                String name = "Readot-"+System.currentTimeMillis()+".wav";
                // Uses the same external-then-root fallback as createFolder, so the file lands in
                // the folder created earlier.
                try {
                    file = new File(Environment.getExternalStorageDirectory().getPath() + "/Readot/Audio/" + name);
                    outputDir = Environment.getExternalStorageDirectory().getPath() + "/Readot/Audio/";
                }
                catch(Exception e){
                    file = new File(Environment.getRootDirectory().getPath() + "/Readot/Audio/" + name);
                    outputDir = Environment.getRootDirectory().getPath() + "/Readot/Audio/";
                }
                fileName = name;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The id "ReadotId" must match the checks in the listeners set in
                    // onPreExecute. saved is set first, so an error the engine reports at once
                    // clears it.
                    saved = true;
                    tts.synthesizeToFile(text, null, file, "ReadotId");
                }
                else{
                    // Engines below Lollipop get the utterance id through this map and take a path
                    // string instead of a File.
                    HashMap<String, String> synthesisParams = new HashMap<String, String>();
                    synthesisParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "ReadotId");
                    saved = true;
                    tts.synthesizeToFile(text, synthesisParams, file.getPath());
                }

            } catch (Exception e) {
                // An exception before or during queueing clears saved, and the logged exception is
                // the only record of the cause.
                Log.e("AudioAsync",""+e);
                saved = false;
            }
            return null;
        }

        /**
         * Does nothing extra: completion is signalled by the utterance callbacks, because
         * doInBackground ends before synthesis finishes.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * Runs on the UI thread before doInBackground. It shows a progress dialog the user cannot
         * cancel and installs the completion listener.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ViewHistory.this);
            // Not cancelable, so back presses do not close it, and the dismiss listener runs only
            // after an engine callback dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.e("AudioDialog", "In dialog dismiss");
                    // saved was set by doInBackground and may have been cleared by onError before
                    // this runs.
                    if(saved) {
                        Toast.makeText(ViewHistory.this, "Saved Audio Successfully!", Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(ViewHistory.this, "Something went wrong while saving audio!", Toast.LENGTH_SHORT).show();
                    }
                    // The notification is posted whichever toast was shown, and id 1 replaces any
                    // earlier notification posted from this screen.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ViewHistory.this);
                    builder.setSmallIcon(R.drawable.logo_outline_small)
                            .setContentTitle("Audio Saved")
                            .setContentText(fileName)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_VIBRATE)
                            .setDefaults(Notification.DEFAULT_LIGHTS)
                            .setPriority(Notification.PRIORITY_MAX);
                    Notification notification = builder.build();
                    notificationManager.notify(1, notification);
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // A short 200 ms vibration accompanies the notification.
                    v.vibrate(200);
                    Log.e("SaveAudio", "Audio Saved Notified");
                }
            });
            progressDialog.setTitle("Processing Audio");
            progressDialog.setMessage("Please Wait while the Audio is being processed...\n\nIt may take some time considering the length of the text.\n\nThe file will be saved in /Readot/Audio folder.");
            progressDialog.show();
            // The completion listener is attached before synthesis is queued, so a fast engine's
            // report reaches it. It replaces the speaking listener from listenNow until the next
            // play attaches that one again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {

                    }

                    @Override
                    public void onDone(String utteranceId) {
                        // On newer API levels, completion or an error dismisses the dialog.
                        // Because the dialog is not cancelable, it stays open if neither callback
                        // comes.
                        if(utteranceId.equals("ReadotId")){
                            Log.e("GotText","Completed");
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        if(utteranceId.equals("ReadotId")){
                            // Clearing saved before dismissing makes the dismiss listener show the
                            // failure toast.
                            saved = false;
                            progressDialog.dismiss();
                        }
                    }
                });
            }
            else {
                tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        if(utteranceId.equals("ReadotId")){
                            Log.e("GotText","Completed");
                            // On older API levels this callback arrives off the UI thread, so the
                            // toast is posted there. It comes before the dialog dismissal, and the
                            // dismiss listener then shows its own toast as well.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(saved) {
                                        Toast.makeText(ViewHistory.this, "Saved Audio Successfully!", Toast.LENGTH_LONG).show();
                                    }
                                    else{
                                        Toast.makeText(ViewHistory.this, "Something went wrong while saving audio!", Toast.LENGTH_SHORT).show();
                                    }
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the row's text to any app that accepts plain text through a chooser titled with the
     * share_using string. A footer naming the app is appended after a blank line.
     */
    public void shareNow(View view){
        String text = loadText(view.getTag()+"");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Readot");
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n\n-Shared via Readot App");
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_using)));
    }
}
