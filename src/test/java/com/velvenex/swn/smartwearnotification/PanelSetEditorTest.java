/*
 * Robolectric tests drive the panel-set editor fragment inside PhoneActivity. Each flow clicks the
 * editor's views, then builds whatever activity the app started last through PhoneUi.start, and
 * checks the result in two places: the "ItemPageSet1" string pref and the Data extras captured
 * from local "SendMessageService" broadcasts. The pref is checked by substring on its
 * "::key::value::" markers and is never parsed. openEditor must run its steps in order: prefs
 * first, then the receiver, then the activity and a fragment refresh, and finally it clears the
 * capture list, so each test counts only the messages its own steps cause.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velvenex.swn.smartwearnotification.PhoneUi.idle;
import static com.velvenex.swn.smartwearnotification.PhoneUi.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.velvenex.swn.link.Receivers.PeerMessages;
import com.velvenex.swn.link.model.IconItem;
import com.velvenex.swn.link.model.PairList;
import com.velvenex.swn.link.store.WearMessage;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The watch panel-set editor, hosted by PhoneActivity as the program shows it: a widget picked
 * through EditIconActivity and the face picker, saving and loading a set, the background, a
 * reset. The stored set is "ItemPageSet1"; what goes to the watch passes "SendMessageService".
 */
@RunWith(RobolectricTestRunner.class)
public class PanelSetEditorTest {

    /**
     * Robolectric application, used as the context for every pref read and for the local broadcast
     * manager.
     */
    private Application app;
    private PanelSetFragment editor;
    /**
     * Raw Data extras in arrival order; after openEditor clears it, index 0 is the first message a
     * test's own steps send.
     */
    private final List<String> sentToWatch = new ArrayList<String>();
    /**
     * Keeps the Data string undecoded; tests wrap it in WearMessage themselves when they need the
     * message body.
     */
    private final BroadcastReceiver watchLink = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sentToWatch.add(intent.getStringExtra("Data"));
        }
    };

    /** Tasker's task list, as its content provider gives it. */
    public static class TaskerProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores uri, projection, selection and order and always returns the same single row, so
         * the face picker's first item is this task and its name must later appear in the stored
         * set.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"name", "project_name"});
            cursor.addRow(new Object[]{"swsfaceClassic", "Faces"});
            return cursor;
        }
        /**
         * The write methods do nothing and return null or 0; only query is used.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void openEditor() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PeerMessages is reset before the activity is built and settled in tearDown, bracketing
        // every test.
        PeerMessages.reset();
        // state after the first sync with a connected watch
        AppUtils.putBooleanPref(app, "sendInitDatatoWeardone", true);
        AppUtils.putBooleanPref(app, "isWatchConnected", true);
        // Registered before PhoneActivity is built so startup messages are caught too; the clear
        // at the end of setup then drops them.
        LocalBroadcastManager.getInstance(app).registerReceiver(watchLink, new IntentFilter("SendMessageService"));
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        // After the refresh and idle, fragment_content is expected to hold a PanelSetFragment,
        // which the cast below relies on.
        AppUtils.sendLocal(app, "PhoneActivity", "Message", "refreshfragment");
        idle();
        editor = (PanelSetFragment) phone.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Without this clear, startup messages would break counts such as exactly one message
        // after a sync.
        sentToWatch.clear();
    }

    // the screen is drawn each frame, as on a device, so the pager's scrolls settle
    private void showFor(int seconds) {
        View screen = editor.getView();
        // The bitmap takes the fragment view's laid-out size; a view of zero width or height would
        // make createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty frames per second, each followed by 50 ms of main-looper time, so showFor(5)
        // draws 100 frames over 5 simulated seconds.
        for (int frame = 0; frame < seconds * 20; frame++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }


    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
    }

    @Test
    public void widgetPickedForAPageIsStoredAndSynced() {
        // Registers the one-row provider under that authority so the face picker lists exactly one
        // task.
        Robolectric.setupContentProvider(TaskerProvider.class, "net.dinglisch.android.tasker");
        // Opens the editor for page "1;0;1", which the stored set must later hold between its
        // ::ref:: markers.
        PhoneActivity.onIconClicked(editor.panelSet.findPage("1;0;1"));
        idle();
        EditIconActivity chooser = start(EditIconActivity.class);
        GridView types = (GridView) chooser.findViewById(R.id.mGridView);
        // Clicks every type whose subtitle is "Face"; if none matches, nothing starts and the
        // class check in start fails.
        for (int i = 0; i < types.getCount(); i++) {
            if (((IconItem) types.getItemAtPosition(i)).getSubtitle().equals("Face")) {
                types.performItemClick(null, i, i);
            }
        }
        ShortcutPickerActivity faces = start(ShortcutPickerActivity.class);
        ((GridView) faces.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        idle();

        String stored = AppUtils.getStringPref(app, "ItemPageSet1", "");
        assertTrue(stored.contains("::ref::1;0;1::ref::") && stored.contains("swsfaceClassic"));
        // A sync must send exactly one message, counted from the empty list left by openEditor.
        editor.getView().findViewById(R.id.sync).performClick();
        idle();
        assertEquals(1, sentToWatch.size());
        // a page set is longer than one message: its first part goes, the watch asks for the others
        String whole = MyApp.findMessagePart(new PairList(new WearMessage(app, sentToWatch.get(0)).getMessageData()).getValueAt(0)).getContent();
        assertTrue(whole.contains("newItemPageSet") && whole.contains("swsfaceClassic"));
    }

    @Test
    public void savedSetIsSavedWithItsPagesAndLoadedAgain() {
        editor.getView().findViewById(R.id.savefile).performClick();
        // Five seconds of drawn frames give the pager time to scroll through the pages so each
        // one's screenshot is written.
        showFor(5);
        // Save folder is external storage plus the panelsetsavespath string plus the name returned
        // by getFirstSave.
        File saved = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.panelsetsavespath) + editor.panelSet.getFirstSave());
        // Pages 0 to 2 must each have a non-empty screenshot file.
        for (int page = 0; page < 3; page++) {
            assertTrue(new File(saved, "screenshot_" + page + ".png").length() > 0);
        }
        // Alpha is changed to 40 after saving, so reading 100 after the load proves the saved set
        // replaced the current one.
        PhoneUi.setAlpha(editor, 40);
        assertTrue(AppUtils.getStringPref(app, "ItemPageSet1", "").contains("::alphabackground::40::"));

        // Built directly, the list must show exactly one entry: the save just made.
        SaveListActivity saves = Robolectric.buildActivity(SaveListActivity.class).setup().get();
        assertEquals(1, saves.getListView().getCount());
        saves.getListView().performItemClick(null, 0, 0);
        PanelSetSaveActivity save = start(PanelSetSaveActivity.class);
        save.findViewById(R.id.open).performClick();
        // Loading only happens once the confirmation dialog's positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(AppUtils.getStringPref(app, "ItemPageSet1", "").contains("::alphabackground::100::"));
        // Loading closes both the save screen and the list it was opened from.
        assertTrue(save.isFinishing() && saves.isFinishing());
    }

    @Test
    public void backgroundPickedAndAlphaAreStoredAndSent() {
        // The background button is expected to start SwapBackgroundActivity, which start checks by
        // class name.
        editor.getView().findViewById(R.id.swapppng).performClick();
        SwapBackgroundActivity picker = start(SwapBackgroundActivity.class);
        ((GridView) picker.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        idle();
        String background = AppUtils.getStringPref(app, "panelbackground1", "");
        // Picking item 1 must store a non-empty panelbackground1, and that same value must sit
        // between ::background:: markers in the set.
        assertFalse(background.equals(""));
        assertTrue(AppUtils.getStringPref(app, "ItemPageSet1", "").contains("::background::" + background + "::background::"));

        PhoneUi.setAlpha(editor, 40);
        assertTrue(AppUtils.getStringPref(app, "ItemPageSet1", "").contains("::alphabackground::40::"));
        // Two messages in total since setup; the second, sent after the alpha change, is an update
        // rather than a new set.
        assertEquals(2, sentToWatch.size());
        assertTrue(sentToWatch.get(1).contains("updateItemPageSet"));
    }

    @Test
    public void clockFaceChosenFromFacerIsStored() {
        // The Round folder is created before the refresh so the face list built by the new
        // fragment can include it.
        new File(Environment.getExternalStorageDirectory(), "Facer/Round").mkdirs();
        AppUtils.sendLocal(app, "PhoneActivity", "Message", "refreshfragment");
        idle();
        // The refresh replaces the fragment, so editor is looked up again through the activity
        // PhoneActivity.activeActivity holds.
        editor = (PanelSetFragment) ((PhoneActivity) PhoneActivity.activeActivity).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        editor.getView().findViewById(R.id.clockface).performClick();
        // Confirms the dialog the clock-face button shows before the face picker starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WatchFaceActivity faces = start(WatchFaceActivity.class);
        ((GridView) faces.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        idle();
        // The first face in the picker is Round, stored between ::face:: markers and followed by
        // an update message.
        assertTrue(AppUtils.getStringPref(app, "ItemPageSet1", "").contains("::face::Round::face::"));
        assertTrue(sentToWatch.get(sentToWatch.size() - 1).contains("updateItemPageSet"));
    }

    @Test
    public void resetRestoresTheDefaultSet() {
        // the slider touched and let go without a move keeps the stored alpha
        editor.onStopTrackingTouch((SeekBar) editor.getView().findViewById(R.id.alphavalue));
        idle();
        assertTrue(AppUtils.getStringPref(app, "ItemPageSet1", "").contains("::alphabackground::100::"));
        // Alpha moved to 40 so each reset outcome can be told apart from the default.
        PhoneUi.setAlpha(editor, 40);
        editor.getView().findViewById(R.id.reset).performClick();
        // The negative button cancels the reset and the stored alpha stays 40.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppUtils.getStringPref(app, "ItemPageSet1", "").contains("::alphabackground::40::"));

        editor.getView().findViewById(R.id.reset).performClick();
        // Confirming restores alpha 100 and sends a whole new set, not an update.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppUtils.getStringPref(app, "ItemPageSet1", "").contains("::alphabackground::100::"));
        assertTrue(sentToWatch.get(sentToWatch.size() - 1).contains("newItemPageSet"));
    }
}
