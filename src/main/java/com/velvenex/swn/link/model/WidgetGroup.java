/*
 * Builds and shows overlay widget views for the icons of the first panel of a PanelSet. The
 * constructor decides whether to build the views at once, then registers on the EventBus.
 * initWidgets creates one hidden OneWidgetView per icon and sets loaded. Visibility changes arrive
 * through setVisible, or as BusEvents that are addressed to this group's log tag and name one of
 * its icons. Methods that walk the views skip them until they exist, except getCount.
 */
package com.velvenex.swn.link.model;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.velvenex.swn.link.Overlay.BaseOverlayService;
import com.velvenex.swn.link.Overlay.OneWidgetView;
import com.velvenex.swn.link.model.event.BusEvent;
import com.velvenex.swn.smartwearnotification.AppUtils;

public class WidgetGroup {
    ArrayList<OneWidgetView> widgets;
    float scale;
    PanelSet host;

    public Boolean loaded = false;
    public Boolean visible = false;

    private String logTag = "ItemWidgetViewList";

    public WidgetGroup(BaseOverlayService service, PanelSet host) {
        this.host = host;

        // widgets is still null here, so refreshIcons does nothing and anyIconActive returns
        // false. The preference alone decides whether widgets are built now.
        this.refreshIcons();
        if (AppUtils.getBooleanPref("preloadwidgetsswitch", true) | anyIconActive()) {
            initWidgets(service);
        }

        EventBus.getDefault().register(this);
    }

    public void initWidgets(BaseOverlayService service) {
        // Calling this again replaces the list with fresh views.
        widgets = new ArrayList<>();
        scale = AppUtils.getScreenScale(service);

        AppUtils.log(logTag, "setViews WidgetGroup", host.getRef());
        AppUtils.log(logTag, "setViews WidgetPanel", host.getItemPanels().get(0).getRef());

        List<WidgetIcon> widgetIcons = getPanelWidgets();
        if (widgetIcons!=null) {
            for (WidgetIcon icon : widgetIcons) {
                addWidget(service, icon);
            }
        }
        loaded = true;
    }

    @Subscribe
    public void onEvent(BusEvent event){
        // Handles only events whose target equals logTag and whose ItemIcon is in this group's
        // panel. setVisibility is the only action acted on.
        if (event.getTarget().equals(logTag)) {
            if (hasItem(event.getValue("ItemIcon"))) {
                switch (event.getValue("Action")) {
                    case "setVisibility":
                        setVisible(event.getFlag("Visible"));
                        break;
                }
            }
        }
    }

    public void refreshIcons() {
        if (widgets!=null) {
            for (OneWidgetView widget : widgets) {
                widget.getItemIcon().refreshNotif();
            }
        }
    }

    public Boolean anyIconActive() {
        Boolean active = false;
        if (widgets != null) {
            for (OneWidgetView widget : widgets) {
                // The result is true if any widget's icon reports isTime.
                active = (widget.getItemIcon().isTime()) ? true : active;
            }
        }
        return active;
    }

    public void applyToWidgets(Context context, String cmd, String val) {
        if (widgets!=null) {
            for (OneWidgetView widget : widgets) widget.handleUpdate(context, cmd, val);
        }
    }

    public PanelSet getHost() {
        return host;
    }
    public ItemPanel getPanel() {
        // The host must have at least one panel, or get(0) throws IndexOutOfBoundsException.
        return host.getItemPanels().get(0);
    }
    public List<WidgetIcon> getPanelWidgets() {
        return getPanel().getItemIcons();
    }
    public Boolean isGroup(String label) {return host.getRef().equals(label);}
    /**
     * widgets is null until initWidgets runs, so this throws NullPointerException before then.
     */
    public int getCount() {return widgets.size();}
    public void setVisible(Boolean visible) {
        AppUtils.logFlag(logTag, "setVisibility visible", visible);
        // Before loading, this call is ignored and visible is left unchanged. setPanelsEnabled
        // runs once per widget, so with no widgets the host panels are not changed.
        if (loaded) {
            for (OneWidgetView widget : widgets) {
                host.setPanelsEnabled(visible);
                if (visible) {
                    widget.setVisibility(View.VISIBLE);

                } else {
                    widget.setVisibility(View.GONE);
                }
            }
            this.visible = visible;
        }
    }
    public String getPanelLabel() {return getPanel().getRef();}
    public Boolean hasItem (String label) {
        Boolean found = false;
        for (WidgetIcon icon : getPanelWidgets()) {
            found = (icon.getRef().equals(label)) ? true : found;
        }
        return found;
    }

    public void relayout() {
        if (loaded) {
            for (OneWidgetView widget : widgets) { widget.updateLayoutParams(); }
        }
    }

    public void addWidget(BaseOverlayService context, WidgetIcon icon) {
        int x, y;
        // Compass icons get the fixed position 9999, 9999 instead of a computed one.
        if (icon.isCompass()) {x = 9999; y = x;}
        else {
            // Positions are scaled, then halved. Example: posX 50 with scale 1080 gives
            // 50/100*1080 = 540, cast to int, then 540/2 = 270.
            x = (int) (icon.getPosX() / 100f * scale) / 2;
            y = (int) (icon.getPosY() / 100f * scale) / 2;
            // A top offset adds 20 dp to y only.
            if (AppUtils.hasTopOffset()) y = y+AppUtils.dpToPx(context,20);
        }
        OneWidgetView view = new OneWidgetView(context, x, y);
        view.bindIcon(icon, scale);
        // New views start hidden until setVisible(true) is called.
        view.setVisibility(View.GONE);
        widgets.add(view);
    }
}
