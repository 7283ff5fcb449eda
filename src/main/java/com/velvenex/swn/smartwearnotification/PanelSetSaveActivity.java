/*
 * Opens one saved panel set and lets the user star it, load it or delete it. The folder named by
 * the "fileref" intent extra is read into a PanelSet. Its pages are shown in a ViewPager, and its
 * sub panels are swapped in over the pager when local broadcasts ask for them. Star, load and
 * delete all act on the same savePath folder. Load and delete tell other screens through local
 * messages, then finish. A boolean preference is true from onCreate until onDestroy, and the
 * receiver is registered for that same span.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvenex.swn.link.model.ItemPanel;
import com.velvenex.swn.link.model.PanelSet;

import java.util.List;

public class PanelSetSaveActivity extends Activity {
    PanelSet panelSet;
    TextView firstSaveText;
    TextView lastSaveText;
    ImageView lineIcon;
    ImageView starredButton;
    ImageView openButton;
    ImageView deleteButton;
    ImageView clearButton;
    ImageView faceImage;
    ImageView backgroundImage;
    Context appContext;
    Context activity;
    ConfirmDialog dialog;
    /**
     * fileRef names the save folder, and savePath joins it to the base path, so saving, loading
     * and deleting all use one folder.
     */
    String fileRef;
    String savePath;
    String baseSavePath;
    /**
     * Holds the page views that currently exist, keyed by pager position: an entry is added in
     * instantiateItem and removed in destroyItem.
     */
    SparseArray<View> viewCache;
    android.support.v4.view.PagerAdapter pagerAdapter;
    ViewPager pager;
    int pageCount;
    /**
     * Id of the last broadcast handled, used to drop a repeat of the same message.
     */
    String currentRef ="";
    /**
     * Ref of the sub panel last asked for; closeSubPanel sets it back to "".
     */
    String subPanelRef ="";
    RelativeLayout subPanel;
    /**
     * panels holds the sub panels that openSubPanel looks up by ref, while pages holds the panels
     * shown one per pager page.
     */
    private List<ItemPanel> panels;
    private List<ItemPanel> pages;

    private String logTag = "ShowSavePanelSet";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getBaseContext();
        activity = this;



        setContentView(R.layout.showpageset_layout);
        backgroundImage = (ImageView) findViewById(R.id.backgroundimage);
        faceImage = (ImageView) findViewById(R.id.faceimage);
        subPanel=  (RelativeLayout) findViewById(R.id.subpanel);
        ImageView icon = ((ImageView) findViewById(R.id.lineicon));
        icon.setImageBitmap(AppUtils.getIconBitmap(appContext, "load"));
        // The activity must be started with extras holding "fileref"; getExtras() gives null when
        // no extras are set.
        fileRef =  getIntent().getExtras().getString("fileref");
        baseSavePath = getString(R.string.panelsetsavespath);
        // With a base path ending in a slash, a fileRef of "abc" gives base + "abc/", so file
        // names can be added straight on.
        savePath=  baseSavePath + fileRef + "/";
        String panelSetData = AppUtils.readFile(this, savePath, "pagesetdata.txt");
        panelSet = new PanelSet(appContext, "", panelSetData);



        pages =  panelSet.getItemPanels();

        // Each page and sub panel gets its views built here, before the pager or openSubPanel asks
        // for a root view.
        for (ItemPanel panel : pages)   {
            panel.initViews(appContext);
        }

        panels = panelSet.getSubPanels();
        for (ItemPanel panel : panels) {
            panel.initViews(appContext);
        }


        applyBackground();
        setupButtons();



        // The cache has to exist before the adapter is attached, because instantiateItem writes
        // into it.
        viewCache = new SparseArray<View>();


        pageCount = pages.size();




        pagerAdapter = new PanelPagerAdapter();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Opens on the second page, index 1, rather than the first.
        pager.setCurrentItem(1);
        // The flag stays true while this screen exists, and onDestroy clears it.
        // WidgetGroupsFragment also clears it in onResume.
        AppUtils.saveBooleanPref(appContext, "ShowSavePanelSetOn", true);

        // Only local broadcasts with the action "ShowSavePanelSet" reach the receiver, and
        // onDestroy unregisters it.
        android.support.v4.content.LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver,
                new IntentFilter("ShowSavePanelSet"));
    }

    private void applyBackground() {
        faceImage.setImageBitmap(panelSet.getFacePreview(appContext));
        backgroundImage.setImageBitmap(panelSet.getBackgroundBitmap(appContext));
        // The stored alpha is a percentage that is scaled to 0–255. For example, 50 gives 0.5,
        // then 127.5, and the int cast truncates that to 127.
        float floatAlpha =  ((float) panelSet.getAlpha()) / 100;
        float absFloatAlpha  = floatAlpha * 255;
        int alpha = (int) absFloatAlpha;
        backgroundImage.setImageAlpha(alpha);

    }


    private void setupButtons(){
        firstSaveText = (TextView) findViewById(R.id.firstsave);
        String saveText = "";
        // When there is no first save date, the text view keeps whatever its layout gives it.
        if (!panelSet.getFirstSave().equals(""))
        {
            saveText = getString(R.string.firstsave) + " " + AppUtils.formatDate(panelSet.getFirstSave(), "MMM dd HH:mm");
            firstSaveText.setText(saveText);
        }
        lastSaveText = (TextView) findViewById(R.id.lastsave);

        // The last-save line is hidden when it is empty or the same as the first save, so one
        // timestamp is never shown twice.
        if ((panelSet.getLastSave().equals("")|(panelSet.getLastSave().equals(panelSet.getFirstSave())))) {
            lastSaveText.setVisibility(View.GONE);

        }
        else
        {
            saveText = getString(R.string.lastsave) + " " + AppUtils.formatDate(panelSet.getLastSave(), "MMM dd HH:mm");
            lastSaveText.setText(saveText);
        }
        // This replaces the "load" icon set in onCreate, since setupButtons runs after that line.
        lineIcon = ((ImageView) findViewById(R.id.lineicon));
        lineIcon.setImageBitmap(AppUtils.getIconBitmap(appContext, "openfile"));

        starredButton = (ImageView) findViewById(R.id.starred);
        if (panelSet.isStarred()) {
            starredButton.setImageBitmap(AppUtils.getIconBitmap(appContext, "starred"));
        } else {
            starredButton.setImageBitmap(AppUtils.getIconBitmap(appContext, "unstarred"));
        }
        starredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle must come first so that refreshStarred reads the new state, and
                // saveFile then writes the whole set with the new star value.
                panelSet.toggleStarred();
                refreshStarred();
                saveFile();
            }
        });
        openButton = (ImageView) findViewById(R.id.open);
        openButton.setImageBitmap(AppUtils.getIconBitmap(appContext, "check"));

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadDialog();
            }
        });

        deleteButton = (ImageView) findViewById(R.id.delete);
        deleteButton.setImageBitmap(AppUtils.getIconBitmap(appContext, "delete"));

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        clearButton = (ImageView) findViewById(R.id.clear);
        clearButton.setImageBitmap(AppUtils.getIconBitmap(appContext, "clear"));

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void refreshStarred() {
        String starPicture = "";
        if (panelSet.isStarred()) {
            starPicture = "starred";
        } else {
            starPicture = "unstarred";
        }
        starredButton.setImageBitmap(AppUtils.getIconBitmap(appContext, starPicture));
    }
    public void saveFile() {
        // The whole set, items included, is written back to pagesetdata.txt in the folder it was
        // read from, replacing the old content.
        String xmlText = panelSet.serializeWithItems(appContext);
        String fileName = "pagesetdata.txt";
        String savePath = this.savePath;
        AppUtils.writeFile(appContext, xmlText, fileName, savePath);
    }


    private void showLoadDialog() {

        String body = getString(R.string.areyousure);
        dialog = new ConfirmDialog(activity)
                .setTitle(R.string.loadconfiguration)
                .setMessage(body)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The parent screen gets the fileRef to load, and SelectSaveActivity is
                        // told to exit with a new message id. Then this activity closes too.
                        AppUtils.sendLocalMessage(appContext, "SetPieFragment", "Message", "loadfile", "fileref", fileRef);
                        dialog.dismiss();
                        AppUtils.sendLocalMessage(appContext, "SelectSaveActivity", "Message", "exit", "id", AppUtils.newMessageId());
                        PanelSetSaveActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void showDeleteDialog() {
        String body = getString(R.string.deletesaveconfirm);
        dialog = new ConfirmDialog(activity)
                .setTitle(R.string.deletesave)
                .setMessage(body)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The whole save folder goes, pagesetdata.txt with it, before
                        // SelectSaveActivity is told and this screen finishes.
                        AppUtils.deleteFolder(appContext, savePath);
                        AppUtils.sendLocalMessage(appContext, "SelectSaveActivity", "Message", "delete", "id", AppUtils.newMessageId());
                        dialog.dismiss();
                        PanelSetSaveActivity.this.finish();

                    }
                })
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }





    /**
     * Every message needs "Message" and "id" extras. One with no id is only logged, and one with
     * the same id as the last handled message is skipped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String text = bundle.getString("Message");
            AppUtils.log(context, logTag, "ShowSavePanelSet", text);
            String ref = bundle.getString("id");
            if (ref != null) {
                // A message whose id equals the previous one is ignored
                if (!ref.equals(currentRef)) {

                    switch (text) {

                        case "opensupbanel":
                            // The ref comes from the "subpanelref" extra. This local variable
                            // shadows the field, which openSubPanel sets instead.
                            String subPanelRef = intent.getStringExtra("subpanelref");
                            openSubPanel(subPanelRef);
                            break;

                        case "closeSubPanel":
                            closeSubPanel();
                            break;

                    }
                }
                // currentRef is updated even for message texts the switch does not match, so any
                // message sent twice with one id acts only once.
                currentRef = ref;
            }
            else
            {
                AppUtils.log(context, logTag, "SetPieFragment ref", "old intent");
            }



        }
    };



    /**
     * Builds each pager page from the matching ItemPanel's root view. The view itself is the key
     * object that the pager tracks.
     */
    public class PanelPagerAdapter extends android.support.v4.view.PagerAdapter {


        @Override
        public Object instantiateItem(View container, int position) {
            // Each page view is added to the container and cached, then returned as the key object
            // that isViewFromObject compares by identity.
            View view = pages.get(position).getRootView(appContext);
            ((ViewPager) container).addView(view);
            viewCache.put(position, view);
            return view;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (View)arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Takes the view out of the pager and drops its cache entry, so the cache only holds
            // pages that are attached.
            View view = (View)object;
            ((ViewPager) container).removeView(view);
            view = null;
            viewCache.remove(position);

        }

        @Override
        public int getItemPosition(Object object) {
            // position none: pages are always recreated
            return -2;
        }

        @Override
        public void notifyDataSetChanged() {

            SparseArray<View> cache = viewCache;
            for(int i = 0; i < viewCache.size(); ++i) {
                int key = cache.keyAt(i);
                View data = cache.get(key);
            }

            super.notifyDataSetChanged();
        }

    }
    /**
     * The ref is cleaned, then every sub panel is scanned; with duplicate refs the last match
     * wins. If nothing matches, the screen stays as it was, but subPanelRef still records the ref.
     */
    public void openSubPanel(String panelRef) {
        panelRef = AppUtils.cleanRef(panelRef);
        AppUtils.log(appContext, logTag, "newpanelref", panelRef);

        ItemPanel includePanel = null;

        for (ItemPanel panel : panels) {
            if (panel.getRef().equals((panelRef))) {
                includePanel = panel;
            }

        }
        if (includePanel != null) {
            // Clearing first means only one sub panel is shown at a time. The pager is hidden so
            // the sub panel takes its place.
            subPanel.removeAllViews();
            subPanel.addView(includePanel.getRootView(appContext));
            subPanel.setVisibility(subPanel.VISIBLE);
            pager.setVisibility(pager.GONE);
        }
        subPanelRef = panelRef;
    }

    /**
     * Undoes openSubPanel: it empties and hides the sub panel area, shows the pager again and
     * clears the ref.
     */
    public void closeSubPanel() {

        subPanel.removeAllViews();
        subPanel.setVisibility(View.GONE);
        pager.setVisibility(pager.VISIBLE);
        subPanelRef = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onCreate and removes the receiver registered there.
        AppUtils.saveBooleanPref(appContext, "ShowSavePanelSetOn", false);
        android.support.v4.content.LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
    }
}
