/*
 * Each test opens PhoneActivity in the state after the first sync, then drives its fragments by
 * clicks and local messages, idling after each step. Follow-up activities are taken from
 * PhoneUi.start. Results are checked in two places: the preferences, read back through AppUtils,
 * and the Data extras of SendMessageService broadcasts, which toWatch decodes into "text/data".
 * shown() is read anew after every navigation, because the fragment in fragment_content changes.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velvenex.swn.smartwearnotification.PhoneUi.idle;
import static com.velvenex.swn.smartwearnotification.PhoneUi.start;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.kyleduo.switchbutton.SwitchButton;
import com.velvenex.swn.link.Receivers.PeerMessages;
import com.velvenex.swn.link.model.IconItem;
import com.velvenex.swn.link.model.ItemTouchArea;
import com.velvenex.swn.link.model.LayoutSettings;
import com.velvenex.swn.link.model.PairList;
import com.velvenex.swn.link.model.PanelSet;
import com.velvenex.swn.link.model.ShortCut;
import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.link.store.WearMessage;

import java.io.File;
import java.io.FileOutputStream;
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
 * The phone's editors of what the watch overlays show: widget groups, smart groups, touch areas
 * and the app grid, hosted by PhoneActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchEditorsTest {

    private Application app;
    private PhoneActivity phone;
    /**
     * Holds the Data extra of every SendMessageService broadcast, oldest first. So
     * toWatch(sentToWatch.size() - 1) is the latest message.
     */
    private final List<String> sentToWatch = new ArrayList<String>();

    @Before
    public void openPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PeerMessages.reset();
        // state after the first sync with the watch
        AppUtils.putBooleanPref(app, "sendInitDatatoWeardone", true);
        AppUtils.putBooleanPref(app, "isWatchConnected", true);
        // Registered before the activity is set up, so messages sent while it starts are captured
        // too.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sentToWatch.add(intent.getStringExtra("Data"));
            }
        }, new IntentFilter("SendMessageService"));
        phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
    }

    @Test
    public void widgetGroupMadeFromAPresetAndEdited() {
        tell("PhoneActivity", "showsetwidgetgroups");
        // After the fab, the first row of the list is clicked, and exactly one group must exist
        // afterwards.
        shown().getView().findViewById(R.id.fab).performClick();
        idle();
        ((RecyclerView) shown().getView().findViewById(R.id.TouchrecyclerView)).getChildAt(0).performClick();
        idle();
        List<String> groups = AppUtils.loadStringList(app, "widgetgroup");
        assertEquals(1, groups.size());
        // The first captured message must announce the new group: text newItemPageSet, with data
        // starting with its ref and a colon.
        assertTrue(toWatch(0).startsWith("newItemPageSet/" + groups.get(0) + ":"));

        // a widget added on the group's page is stored in the group and sent to the watch
        Robolectric.setupContentProvider(PanelSetEditorTest.TaskerProvider.class, "net.dinglisch.android.tasker");
        // The slot ref is the group ref plus ";1".
        PhoneActivity.onIconClicked(((PanelSetFragment) shown()).panelSet.findPage(groups.get(0) + ";1"));
        idle();
        // The Face choice leads to the shortcut picker, whose first entry stores swsfaceClassic in
        // the group.
        pick(start(EditIconActivity.class), "Face");
        ((GridView) start(ShortcutPickerActivity.class).findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        idle();
        assertTrue(AppUtils.getStringPref(app, "ItemPageSet" + groups.get(0), "").contains("swsfaceClassic"));
        // Pressing sync sends the whole edited set, so the latest message must still be a
        // newItemPageSet that carries the widget.
        shown().getView().findViewById(R.id.sync).performClick();
        idle();
        String sent = toWatch(sentToWatch.size() - 1);
        assertTrue(sent.startsWith("newItemPageSet/" + groups.get(0) + ":") && sent.contains("swsfaceClassic"));

        // A second group saved directly, so the list reopened next shows two rows.
        new PanelSet(app, "-1;7", "::ref::-1;7::ref::").saveToDevice(app, true, false);
        tell("PhoneActivity", "showsetwidgetgroups");
        RecyclerView list = (RecyclerView) shown().getView().findViewById(R.id.TouchrecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Relies on rows being in the same order as the stored widgetgroup list.
        list.getChildAt(AppUtils.loadStringList(app, "widgetgroup").indexOf("-1;7")).performClick();
        idle();
        // An alpha of 60 must be stored as "::alphabackground::60::". Because the group already
        // exists, it is sent as updateItemPageSet rather than newItemPageSet.
        PhoneUi.setAlpha((PanelSetFragment) shown(), 60);
        assertTrue(AppUtils.getStringPref(app, "ItemPageSet-1;7", "").contains("::alphabackground::60::"));
        assertTrue(toWatch(sentToWatch.size() - 1).startsWith("updateItemPageSet/-1;7:"));
    }

    @Test
    public void shortcutToAnotherGroupGivenAPictureIsStoredDrawnAndSynced() {
        // The target group is saved first, so the group picker below has it to offer.
        new PanelSet(app, "-1;7", "::ref::-1;7::ref::").saveToDevice(app, true, false);
        tell("PhoneActivity", "showsetwidgetgroups");
        shown().getView().findViewById(R.id.fab).performClick();
        idle();
        ((RecyclerView) shown().getView().findViewById(R.id.TouchrecyclerView)).getChildAt(0).performClick();
        idle();
        PanelSetFragment editor = (PanelSetFragment) shown();
        String slot = editor.panelSet.getRef() + ";1";
        PhoneActivity.onIconClicked(editor.panelSet.findPage(slot));
        idle();
        pick(start(EditIconActivity.class), "WidgetGroup");
        GridView groups = (GridView) start(SelectWidgetGroupActivity.class).findViewById(R.id.gridView);
        // Clicks every entry equal to "-1;7", with no break.
        for (int i = 0; i < groups.getCount(); i++) {
            if (groups.getItemAtPosition(i).equals("-1;7")) groups.performItemClick(null, i, i);
        }
        GridView pictures = (GridView) start(SelectIconActivity.class).findViewById(R.id.gridView);
        // The second picture in the grid is chosen, and its name is kept to compare with the
        // stored icon.
        String picture = (String) pictures.getItemAtPosition(1);
        pictures.performItemClick(null, 1, 1);
        idle();

        WidgetIcon stored = AppUtils.loadPanelSet(app, editor.panelSet.getRef(), true).findPage(slot);
        assertEquals("-1;7", stored.getShortcut().getRef());
        assertEquals(picture, stored.getShortcut().getIcon());
        // drawn in the slot's preview, and by an icon not laid out (page pictures)
        ImageView preview = (ImageView) editor.getView().findViewById(R.id.widgetsettinglayout).findViewById(R.id.p);
        Bitmap drawn = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        Bitmap asset = AppUtils.loadAssetBitmap(app, "icons/" + picture);
        // The centre pixel of the preview must match the asset's centre pixel. This works whatever
        // the scaling, as long as the middle keeps its colour.
        assertEquals(asset.getPixel(asset.getWidth() / 2, asset.getHeight() / 2), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        assertTrue(stored.getBitmap(app).getWidth() > 0);
        editor.getView().findViewById(R.id.sync).performClick();
        idle();
        // The sent set must carry the picture name between icone markers.
        assertTrue(toWatch(sentToWatch.size() - 1).contains("::icone::" + picture + "::icone::"));
    }

    @Test
    public void aBrightnessFavouriteWithAPictureIsDrawnAtItsSize() {
        ShortCut favourite = new ShortCut("::type::brighfav::type::::ref::b1::ref::::icone::general/icon01.png::icone::");
        ImageView picture = (ImageView) favourite.buildView(app, 48, Color.WHITE).findViewById(R.id.smallimage);
        // The size passed to buildView, 48, must be the width of the drawn picture.
        assertEquals(48, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void smartGroupMadeFilledAndRemoved() throws Exception {
        Robolectric.setupContentProvider(PanelSetEditorTest.TaskerProvider.class, "net.dinglisch.android.tasker");
        // An 8x8 JPEG named Classic is written under external storage before the picker opens. The
        // face chosen later is swsfaceClassic.
        File preview = new File(Environment.getExternalStorageDirectory(), "BeautifulWatches/preview/Classic.jpg");
        preview.getParentFile().mkdirs();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(preview));
        tell("PhoneActivity", "SelectSmartGroupFragment");
        shown().getView().findViewById(R.id.fab).performClick();
        idle();
        // The editor stores the new group's ref in currentSmartGroup. Smart groups start with
        // "-2;", unlike the "-1;" widget groups.
        String ref = AppUtils.getStringPref(app, "currentSmartGroup", "");
        assertTrue(ref.startsWith("-2;") && shown() instanceof SetSmartGroupFragment);

        SmartGroupFacePickerActivity picker = start(SmartGroupFacePickerActivity.class);
        RecyclerView faces = (RecyclerView) picker.findViewById(R.id.recyclerView);
        faces.getChildAt(0).findViewById(R.id.image).performClick();
        // The first face is selected, and the fab confirms it.
        picker.findViewById(R.id.fab).performClick();
        idle();
        PanelSet group = AppUtils.loadPanelSet(app, ref, true);
        assertEquals("swsfaceClassic", group.getFirstPanelItems().get(0).getTasker().getTask());
        assertTrue(toWatch(sentToWatch.size() - 1).startsWith("newItemPageSet/" + ref + ":"));

        shown().getView().findViewById(R.id.set).performClick();
        idle();
        RecyclerView groups = (RecyclerView) shown().getView().findViewById(R.id.TouchrecyclerView);
        assertEquals(1, groups.getAdapter().getItemCount());
        groups.getChildAt(0).findViewById(R.id.delete).performClick();
        idle();
        // Deleting asks first. Only the positive button removes the row and empties the group's
        // preference.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, groups.getAdapter().getItemCount());
        assertEquals("", AppUtils.getStringPref(app, "ItemPageSet" + ref, ""));
    }

    @Test
    public void touchAreaAddedMovedDeletedAndRestored() {
        show(new SwipeAreaSettingsFragment());
        shown().getView().findViewById(R.id.fab).performClick();
        SelectDefTouchAreaType location = start(SelectDefTouchAreaType.class);
        // Tells the location picker to select type "1:2", the type the stored area must then have.
        AppUtils.sendActivityMessage(location, "SelectDefTouchAreaType", "Message", "select", "type", "1:2");
        idle();
        EditIconActivity chooser = start(EditIconActivity.class);
        pick(chooser, "Messaging");
        // Two picks in the same chooser, first the category and then the action within it.
        pick(chooser, "replytonotif");
        idle();
        List<ItemTouchArea> areas = AppUtils.readTouchAreas(app);
        assertEquals(1, areas.size());
        assertEquals("1:2", areas.get(0).getType());
        // The starting Y is kept so the move below can be checked as an offset.
        int top = areas.get(0).getPositionY();

        RecyclerView rows = (RecyclerView) shown().getView().findViewById(R.id.TouchrecyclerView);
        SwitchButton enabled = (SwitchButton) rows.getChildAt(0).findViewById(R.id.switchButton);
        // A new area starts enabled, so one click turns it off. The stored flag must follow the
        // switch.
        enabled.performClick();
        idle();
        assertFalse(enabled.isChecked());
        assertEquals(enabled.isChecked(), AppUtils.readTouchAreas(app).get(0).isEnabled());
        rows.getChildAt(0).findViewById(R.id.movedown).performClick();
        idle();
        // One move down adds 5 to the stored Y.
        assertEquals(top + 5, AppUtils.readTouchAreas(app).get(0).getPositionY());

        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        idle();
        assertEquals(0, AppUtils.readTouchAreas(app).size());
        // The snackbar's action restores the deleted area with its moved position, not its
        // original one.
        phone.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(top + 5, AppUtils.readTouchAreas(app).get(0).getPositionY());
    }

    @Test
    public void appGridSettingsAreStored() {
        show(new SetAppGridFragment());
        View grid = shown().getView();
        grid.findViewById(R.id.column2).performClick();
        grid.findViewById(R.id.size1).performClick();
        grid.findViewById(R.id.labelenabled).performClick();
        SeekBar alpha = (SeekBar) grid.findViewById(R.id.alphavalue);
        // 40 on the seek bar must be stored as an alpha of 0.4.
        alpha.setProgress(40);
        ((SetAppGridFragment) shown()).onStopTrackingTouch(alpha);

        LayoutSettings stored = AppUtils.loadLayoutSettings(app);
        assertEquals(2, stored.getColumnCount());
        assertEquals("1", stored.getSize());
        assertEquals(0.4f, stored.getAlpha(), 0.001f);
        // Compared with the switch's state rather than a constant, so the check holds whatever the
        // label default is.
        assertEquals(((SwitchButton) grid.findViewById(R.id.labelenabled)).isChecked(), stored.isShowLabel());
    }

    // what the watch gets; a big message is read whole from the parts it asks for
    private String toWatch(int index) {
        WearMessage message = new WearMessage(app, sentToWatch.get(index));
        // A BigMessagePart message carries a key as the first value of its data. The part stored
        // under that key holds the full message, which is parsed in its place.
        if (message.getMessageText().equals("BigMessagePart"))
            message = new WearMessage(app, MyApp.findMessagePart(new PairList(message.getMessageData()).getValueAt(0)).getContent());
        return message.getMessageText() + "/" + message.getMessageData();
    }

    // the choice with this key in the widget chooser
    private void pick(EditIconActivity chooser, String key) {
        // Clicks the first entry whose subtitle equals the key. If nothing matches, it does
        // nothing.
        GridView types = (GridView) chooser.findViewById(R.id.mGridView);
        for (int i = 0; i < types.getCount(); i++) {
            if (((IconItem) types.getItemAtPosition(i)).getSubtitle().equals(key)) {
                types.performItemClick(null, i, i);
                return;
            }
        }
    }

    private void tell(String receiver, String message) {
        AppUtils.sendLocal(app, receiver, "Message", message);
        idle();
    }

    private void show(Fragment fragment) {
        // commitNow swaps the fragment at once, and the idle then runs the work its views posted.
        phone.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commitNow();
        idle();
    }

    private Fragment shown() {
        return phone.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }
}
