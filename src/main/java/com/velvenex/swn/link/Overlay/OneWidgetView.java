/*
 * Shows one widget icon inside an overlay window and rebuilds it when matching "OneWidgetView"
 * local broadcasts arrive. A bind method (bindIcon or bindIconScaled) stores the WidgetIcon and
 * scale, builds the icon's view into the "icone" container and sizes that container.
 * rebuildContent later replaces the built view using the stored icon and scale, so a bind must
 * come first. The receiver is registered in the constructor, dropped on window detach and
 * registered again on re-attach, and receiverRegistered prevents a double registration.
 */
package com.velvenex.swn.link.Overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvenex.swn.link.model.ItemTouchArea;
import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

public class OneWidgetView extends IconWidgetBase {

    RelativeLayout contentView;
    RelativeLayout iconContainer;
    RelativeLayout innerView;
    WidgetIcon itemIcon;
    Boolean displayed;
    float scale;
    ItemTouchArea itemTouchArea;
    String lastMessageId;
    int viewX,viewY;
    String tag;
    /**
     * Zero means "derive from the scale on the next bind"; once it is set, by setIconsize or by a
     * bind, later binds keep it.
     */
    float iconSize = 0;

    public OneWidgetView(BaseOverlayService _se, int _viewX, int _viewY) {
        super(_se, R.layout.widgeticon_layout, 1,_viewX,_viewY);
        viewX = _viewX;
        viewY = _viewY;
        tag= AppUtils.createTag();
        // Registration happens at construction, so the flag makes the first onAttachedToWindow
        // skip a second registration; only a detach followed by a re-attach registers again.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("OneWidgetView"));
        receiverRegistered = true;
    }

    private boolean receiverRegistered;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("OneWidgetView"));
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
            receiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Static and shared by all instances: onInflateView and attachIcon overwrite it, and receiver
     * registration, logging and view building all use whichever value was assigned last.
     */
    static Context appContext;

    public int getViewX(){
        return viewX;
    }

    public int getViewY(){
        return viewY;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getLayoutGravity() {
        return Gravity.CENTER;
    }

    public  void setXX(int posx){
        iconContainer.setX(-10);
    }

    @Override
    protected void refresh() {

    }

    /**
     * Read only during a bind, so enableHighlight must be called before bindIcon or bindIconScaled
     * for the padding and background drawable to be applied.
     */
    Boolean highlighted=false;
    @Override
    protected void onInflateView() {
       appContext = getContext();
        iconContainer = (RelativeLayout) findViewById(R.id.icone);
    }

        private String logTag="OneWidgetView";

    /**
     * Acts only on intents carrying an "id" that differs from the previous one; e.g. ids A, A, B,
     * A process the first A, then B, then the last A. lastMessageId moves to each new id whether
     * or not the message was "updatewidgets".
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("Message");
            AppUtils.logWithContext(context,logTag,"mMessageReceiver",message);
            String targetId = intent.getStringExtra("id");
            if (targetId!=null) {
                if (!targetId.equals(lastMessageId)) {
                    if (message.equals("updatewidgets")) {
                        String updateType = intent.getStringExtra("updatetype");
                        String data = intent.getStringExtra("data");
                        handleUpdate(context, updateType, data);
                    }
                    lastMessageId = targetId;
                }
            }
        }
    };

    /**
     * The hideall/updateref pair and the chain starting at updatesmartgroups are tested
     * separately, so every updateType is checked against both; as the names differ, at most one
     * branch acts. Apart from hideall, each branch rebuilds only when the icon matches, by tag,
     * smart-group shortcut, action tag, type or ref.
     */
    public  void handleUpdate(Context context, String updateType, String data){
        if (updateType.equals("hideall")){
            applyVisibility(false);
        }
        else
        if (updateType.equals("updateref")){
            if (itemIcon.getTag().equals(data))
                rebuildContent();
        }
        if (updateType.equals("updatesmartgroups")){
            if (itemIcon.isShortcut()){
                if (itemIcon.getShortcut().isSmartGroup())
                    rebuildContent();
            }
        }
        else if (updateType.equals("itemactiontag")){
            if (itemIcon.isAction()){
                AppUtils.logWithContext(context,logTag,"updateItemActionbyTag el.getitemAction().getTag()",itemIcon.getAction().getTag());
                // Compares the action's tag with this view's own tag (from AppUtils.createTag or
                // setTag), not with the broadcast data.
                if (itemIcon.getAction().getTag().equals(tag)){
                    rebuildContent();
                }
            }
        }
        else
            if (updateType.equals("updateWidgetbyType")){
                if (itemIcon.getType().equals(data)){
                    rebuildContent();
                }
            }
        else
            if (updateType.equals("WidgetGroupView")){
                if (itemIcon.isShortcutWithData() & (itemIcon.getRef().equals(data) | data.equals("")))
                    rebuildContent();
            }
    }



    public void setDisplayed(Boolean _displayed) {
        displayed = _displayed;
    }

    public String getref() {
        return itemIcon.getRef();
    }

    public void setTag(String _tag) {
        tag = _tag;
    }

    public WidgetIcon getItemIcon() {
        return itemIcon;
    }

    public ItemTouchArea getItemTouchArea() {
        return itemTouchArea;
    }

    public String getItemTouchAreaTag() {
        return itemTouchArea.getTag();
    }

    public Boolean matchesTag(String _tag){
        return itemTouchArea.getTag().equals(_tag);
    }


    public void setItemTouchArea(ItemTouchArea _item) {
        itemTouchArea = _item;
    }

    public Boolean isIconEnabled() {
        return itemIcon.isEnabled();
    }

    public  Boolean canShow() {
        return true;
    }

    public void setshown(Boolean _shown) {
        itemIcon.setShown(_shown);
    }

    /**
     * Returns the same shown flag that shrinks the default size to 70% in the bind methods.
     */
    public Boolean isSmallIcon() {
        return itemIcon.isShown();
    }

    public void setenabled(Boolean _enabled) {
        itemIcon.setEnabled(_enabled);
    }

    public void enableHighlight() {
        highlighted = true;
    }

    /**
     * The shared static context is set before binding because bindIconScaled builds the view with
     * appContext.
     */
    public  void attachIcon(Context context, WidgetIcon icon, float scale){
        appContext = context;
        bindIconScaled(icon, scale);
    }

    /**
     * Hiding uses INVISIBLE, so the view keeps its place in the layout; showing also passes
     * through canShow, which returns true here.
     */
    public  void applyVisibility(Boolean visible){
        if (visible) {
            if (canShow()) {
                AppUtils.logFlag(appContext, logTag, "view.getItemIcon().isTime()", getItemIcon().isTime());
                setVisibility(View.VISIBLE);
            }
        } else{
            setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Empties the container before adding a freshly built view, so repeated rebuilds do not stack
     * children, whereas a second bind adds without removing. It builds through createWidgetView
     * with the stored scale even when the icon was first bound through bindIconScaled.
     */
    public  void rebuildContent(){
        AppUtils.logWithContext(appContext,logTag,"updatequicksetting","OneWidgetView");
        iconContainer.removeAllViews();
        contentView = itemIcon.createWidgetView(appContext, scale, false,this);
        innerView = (RelativeLayout) contentView.findViewById(R.id.r2);
        // The built view and its inner "r2" layout are both marked with Integer 1, as in
        // rebuildContent and bindIconScaled.
        contentView.setTag(Integer.valueOf(1));
        innerView.setTag(Integer.valueOf(1));
        iconContainer.addView(contentView);
    }

    public void setIconsize(float _iconsize){
        iconSize = _iconsize;
    }

    public  void bindIcon(WidgetIcon _icon, float _scale) {
        itemIcon = _icon;  scale = _scale;
        contentView = itemIcon.createWidgetView(appContext, scale,false,this);
        innerView = (RelativeLayout) contentView.findViewById(R.id.r2);
        contentView.setTag(Integer.valueOf(1));
        innerView.setTag(Integer.valueOf(1));
        if (highlighted) {
            iconContainer.setPadding(5, 5, 5, 5);
            iconContainer.setBackgroundResource(R.drawable.blackroundbackground);
        }
        iconContainer.addView(contentView);

        RelativeLayout.LayoutParams lp;
        // Default size is 0.18 × scale × sizeScale / 100; e.g. scale 400 and sizeScale 100 give
        // 72, and a shown icon gets 72 × 0.7 = 50.4, truncated to 50 pixels by the int casts
        // below. Here the size is derived after the view is built.
        if (iconSize==0) {
            iconSize = 0.18f * _scale * _icon.getSizeScale() / 100;
            if (_icon.isShown())
                iconSize = iconSize * 0.7f;
        }
        // A compass fills its parent and only its "p" image gets an iconSize square; that image's
        // existing LayoutParams object is edited in place and picked up by the layout pass
        // requestLayout triggers.
        if (_icon.isCompass()){
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageView mImageView = (ImageView) contentView.findViewById(R.id.p);
            android.view.ViewGroup.LayoutParams params = mImageView.getLayoutParams();
            params.height = (int) iconSize;
            params.width = (int) iconSize;
            iconContainer.setLayoutParams(lp);
            iconContainer.requestLayout();
        }
        else {
            // Every other icon gets a fixed iconSize-by-iconSize container.
            lp = new RelativeLayout.LayoutParams((int) iconSize, (int) iconSize);
            iconContainer.setLayoutParams(lp);
            iconContainer.requestLayout();
        }
    }

    public  void bindIconScaled(WidgetIcon _icon, float _scale) {

        itemIcon = _icon;  scale = _scale;
        AppUtils.log(logTag,"setWidget2 itemIcon.getcoloriconString",_icon.getIconColorString());
        // The default iconSize is derived before the auto-size view is built from it, so the
        // first bind without a setIconsize call still gets a non-zero size.
        if (iconSize==0) {
            iconSize = 0.18f * _scale * _icon.getSizeScale() / 100;
            if (_icon.isShown())
                iconSize = iconSize * 0.7f;
        }
        // The auto-size view gets 80% of iconSize, e.g. 72 × 0.8 = 57.6, inside a container sized
        // to the full iconSize below.
        contentView = itemIcon.createAutoSizeView(appContext, iconSize * 0.8f,this);
        innerView = (RelativeLayout) contentView.findViewById(R.id.r2);
        contentView.setTag(Integer.valueOf(1));
        innerView.setTag(Integer.valueOf(1));
        if (highlighted) {
            iconContainer.setPadding(5, 5, 5, 5);
            iconContainer.setBackgroundResource(R.drawable.blackroundbackground);
        }
        iconContainer.addView(contentView);

        RelativeLayout.LayoutParams lp;
        if (_icon.isCompass()){
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageView mImageView = (ImageView) contentView.findViewById(R.id.p);
            android.view.ViewGroup.LayoutParams params = mImageView.getLayoutParams();
            params.height = (int) iconSize;
            params.width = (int) iconSize;
            iconContainer.setLayoutParams(lp);
            iconContainer.requestLayout();
        }
        else {
            lp = new RelativeLayout.LayoutParams((int) iconSize, (int) iconSize);
            iconContainer.setLayoutParams(lp);
            iconContainer.requestLayout();
        }
    }

}
