package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvenex.swn.link.adapter.FaceGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks the clock face preview of the panel set named by the "ref" extra, from the WatchMaker
 * previews or the Facer folders ("source" extra); PanelSet.reloadFace reads the choice back.
 */
public class WatchFaceActivity extends Activity {

    private String logTag = "WatchFaceActivity";
    Context appContext;
    String ref;
    ArrayList<String> faceNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getBaseContext();
        setContentView(R.layout.grid_facestasks);

        Bundle bundle = getIntent().getExtras();
        ref = bundle.getString("ref");
        // WatchMaker previews are jpg files; each Facer face is a folder holding preview.png.
        String folder = bundle.getString("source").equals("watchmaker") ? "BeautifulWatches/preview" : "Facer";
        String[] names = new File(Environment.getExternalStorageDirectory(), folder).list();
        if (names != null) {
            faceNames.addAll(Arrays.asList(names));
        }

        ((TextView) findViewById(R.id.titre)).setText(R.string.setface);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(new FaceGridAdapter(this, R.layout.row_grid_faces, faceNames, false, (int) (Utils.getScreenWidth(appContext) / 2)));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AppUtils.log(logTag, "face", faceNames.get(position));
                AppUtils.putStringPref(appContext, "facefilename" + ref, faceNames.get(position));
                AppUtils.sendLocal(appContext, "SetPieFragment", "Message", "updateface", "reftoupdate", ref);
                finish();
            }
        });
    }
}
