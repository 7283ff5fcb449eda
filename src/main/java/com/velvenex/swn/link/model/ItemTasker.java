/*
 * Represents one launchable entry that is either a watch face selection or a Tasker-style task
 * with an icon, and moves it between a "::key::value::key::" string form and memory. The serial
 * constructor reads task, project, icon and an optional sbox pair list, and serialize writes the
 * same keys back. The task text decides the kind of entry: face entries get a preview image and a
 * face-select command, other entries a tinted icon and a "tasker/" message. createItemView builds
 * the settings row and stores its views in fields, which bindView later refreshes.
 */
package com.velvenex.swn.link.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvenex.swn.smartwearnotification.IconPickerActivity;
import com.velvenex.swn.smartwearnotification.R;
import com.velvenex.swn.smartwearnotification.Utils;

public class ItemTasker {

    String task;
    String project;
    String icon;
    /**
     * Starts as an empty list, so serialize still writes an sbox section when the serial had none.
     */
    PairList sbox=new PairList();

    private String logTag = "ItemTasker";

    /**
     * Reads each field by its marker. The icon is stored under "icone", matching serialize. sbox
     * is replaced only when its value is not empty.
     */
    public ItemTasker(String serial)
    {
        this.task= Utils.extractValue(serial, "task");
        this.project= Utils.extractValue(serial, "project");
        this.icon= Utils.extractValue(serial, "icone");
        String ssbox=Utils.extractValue(serial, "sbox");
        if(Utils.isNotEmpty(ssbox)) this.sbox=new PairList(ssbox);
    }

    public ItemTasker(String icon, String task)
    {
        this.project=project;
        this.task=task;
        this.icon=icon;
    }

    /**
     * Null project and icon are turned into "" and written back into the fields, so they stay
     * non-null after this call. Each value sits between a pair of identical markers, e.g. task "x"
     * gives "::task::x::task::".
     */
    public String serialize()
    {
        if(project==null) project="";
        if(icon==null) icon="";
        String serial="";
        serial+="::task::" + task + "::task::";
        serial+="::project::" + project + "::project::";
        serial+="::icone::" + icon + "::icone::";
        if(sbox!=null) serial+="::sbox::" + sbox.toJson() + "::sbox::";
        return serial;
    }

    public void setProjectTask(String project,String task)
    {
        this.project=project;
        this.task=task;
    }

    public String getTask()
    {
        return this.task;
    }

    public void setIcon(String icon)
    {
        this.icon=icon;
    }

    public String getIcon()
    {
        return this.icon;
    }

    public String getTaskName(Context context)
    {
        return this.task;
    }
    /**
     * True when the task holds both "set" and "watchmakerface", or holds "swsface" or ".jpg". The
     * single & and | evaluate every contains call but give the same result as && and ||.
     */
    public Boolean isWatchMakerFace() {return (this.task.contains("set")&this.task.contains("watchmakerface"))|(this.task.contains("swsface")|this.task.contains(".jpg"));}
    public String getFileName() {return  this.getFaceName() + ".jpg";}

    /**
     * Joins project and task with ";", e.g. "home;lights".
     */
    public String getIdentity()
    {
        return project + ";" + task;
    }

    /**
     * Face entries return an untinted JPEG named after the face, or null while a missing image is
     * being requested. Other entries return the icon tinted with color, or null if it cannot be
     * loaded.
     */
    public Bitmap getBitmap(Context context, int color)
    {
        Bitmap ibmp=null;
        if(this.isWatchMakerFace())
        {

            String path;
            // The preference picks between the preview folder and the icon folder. Both use the
            // same face + ".jpg" file name.
            if (Utils.useWatchMakerPreviews()) {
                path=context.getString(R.string.thewatchmakerpreviewminipath);
            }
            else{
                path=context.getString(R.string.watchmakericonspath);
            }

            String face = getFaceName();
            String filename = path + face + ".jpg";
            Utils.logText(context, logTag, "************************************************************* getBitmap: " + face, filename);
            ibmp=Utils.loadBitmap(context,filename, Utils.iconOptions);
            // When the file is missing, the phone app requests the face icon directly and the
            // watch side sends a "RequestFaceIcon/" message. This call still returns null either
            // way.
            if(ibmp==null)
            {
                if(Utils.isPhoneApp(context))
                {
                    Utils.requestFaceIcon(context,face);
                }
                else
                {
                    Utils.sendMessage(context,"RequestFaceIcon/" + face);
                }
            }

        }
        else
        {
            if(Utils.isPhoneApp(context))
            {
                // On the phone, icon names that contain a path go under "newicons/", and plain
                // names go under "icons/".
                if(icon.contains("/"))
                {
                    ibmp = Utils.loadAssetBitmap(context, "newicons/" + icon);
                }
                else
                {
                    ibmp = Utils.loadAssetBitmap(context, "icons/" + icon);
                }

            }
            else
            {
                ibmp=Utils.loadIconBitmap(context, icon);
            }
        // Only non-face icons are tinted.
        if(ibmp!=null)ibmp = Utils.tintBitmap(context, ibmp, color);//change color

        }
        return ibmp;
    }

    /**
     * The checks run in the same order of precedence as in isWatchMakerFace. ".jpg" is stripped
     * first, then everything after "swsface" (7 characters) is kept. Only then does it fall back
     * to the watchmakerface form.
     */
    public String getFaceName()
    {
        String face;
            if(this.task.contains(".jpg"))
            {
                face=this.task.replace(".jpg","");
            }
            else if(this.task.contains("swsface"))
            {
                int indx = this.task.indexOf("swsface");
                face = this.task.substring(indx + 7);
            }
            else
            {
                int indx = this.task.indexOf("watchmakerface");
                // Drops the first 3 characters and cuts at "watchmakerface", e.g.
                // "setclassicwatchmakerface" gives "classic". This expects "watchmakerface" to
                // appear after position 3.
                face = this.task.substring(3, indx);
            }
            return face;
    }



    public void select(Context context)
    {
        Utils.logText(context, logTag, "task", task);
        if(isWatchMakerFace())
        {
            // Auto-run is started only if the AutoRunLaunched preference is not yet true. The
            // chosen face is then saved before the select command is sent.
            if(!Utils.getBooleanPref("AutoRunLaunched", false))Utils.startAutoRun();
            String face = getFaceName();
        	Utils.setStringPref("selectedwatchmakerface",face);
            Utils.sendCommand("SelectWatchMakerFace",face);
        }
        else
        {
            if (!Utils.isStandaloneMode())
            {
                // In standalone mode nothing is sent for a task. Otherwise the whole serial is
                // forwarded so the receiver can rebuild this item.
                Utils.sendMessage(context,"tasker/" + this.serialize());
            }
        }
    }

    /**
     * Set by createItemView. The click listeners read parent when they fire, not when they are
     * created.
     */
    RecyclerView variablesView;
    WidgetIcon parent;
    String parentRef;
    /**
     * Inflates the settings row and wires a click handler on the name and one on the icon. Each
     * handler first marks parent as the edited widget, so the opened picker activity knows what to
     * update.
     */
    public RelativeLayout createItemView(final Context context, String parentref, WidgetIcon parent)
    {
        Utils.logText(logTag, "getItemSettings parentref", parentref);
        this.parentRef=parentref;
        this.parent=parent;

        int resource = R.layout.widgetsettings_itemtasker;
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout)inflater.inflate(resource, null, false);

        taskNameView = (TextView)layout.findViewById(R.id.taskname);
        taskNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setEditedWidget(context,ItemTasker.this.parent);
                Utils.openActivity((new String[]{"SelectTaskerActivity"}));
            }
        });

        taskIconView = (ImageView) layout.findViewById(R.id.taskicon);
        taskIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.setEditedWidget(context,ItemTasker.this.parent);
                Utils.startActivityWithExtra(context, IconPickerActivity.class,"parent","SelectTaskertActivity");
            }
        });

        ImageView addvar = (ImageView) layout.findViewById(R.id.addvar);
        addvar.setImageBitmap(Utils.loadNamedBitmap("addb"));
        addvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        variablesView = (RecyclerView) layout.findViewById(R.id.recyclerViewvariables);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        variablesView.setLayoutManager(mLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        variablesView.setItemAnimator(itemAnimator);


        // Fills the row from the current fields. This needs taskNameView and taskIconView, which
        // are assigned above.
        bindView(context);
        return layout;
    }

    /**
     * Null until createItemView runs, so bindView must not be called before it.
     */
    TextView taskNameView;
    ImageView taskIconView;

    /**
     * Re-reads the task and icon, so it can be called again after setProjectTask or setIcon to
     * refresh the row. The icon is tinted black.
     */
    public void bindView(Context context)
    {
        taskNameView.setText(getTask());
        taskIconView.setImageBitmap(getBitmap(context, Color.BLACK));
    }

}
