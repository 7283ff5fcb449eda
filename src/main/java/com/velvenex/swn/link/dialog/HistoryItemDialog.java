/*
 * Shows the details of one NotificationItem passed to newInstance: the app icon, title, message,
 * the tone or speech that was played, delivery and read-aloud status, and the text with its extra
 * lines. Everything is read once in onCreateView, and nothing is edited or refreshed afterwards.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.link.model.NotifAction;
import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryItemDialog extends DialogFragment {

    public interface HistoryItemListener {
    }

    private HistoryItemListener listener;

    private String title;
    private String message;
    private int max;

    private String tag = "HistoryDialog";

    Context context;
    LinearLayoutManager layoutManager;

    List<NotificationItem> records = new ArrayList<>();
    String searchQuery = "";
    String filterType = "";

    NotificationItem notification;

    public static HistoryItemDialog newInstance(HistoryItemListener listener, NotificationItem notification) {
        HistoryItemDialog f = new HistoryItemDialog();
        f.setItem(listener, notification);
        return f;
    }

    /**
     * onCreateView reads the item straight away, so it must be set here before the dialog is
     * shown.
     */
    public void setItem(HistoryItemListener listener, NotificationItem notification) {
        this.listener = listener;
        this.notification = notification;
        this.title = title;
        this.message = message;
        this.max = max;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view;
        view = inflater.inflate(
                R.layout.dialog_historyitem,
                null);

        context = MyApp.appContext;
        layoutManager = new LinearLayoutManager(context);

        Resources res = getResources();

        float width = AppUtils.getScreenWidth();
        float height = AppUtils.getScreenHeight(context);

        AppUtils.logFloat(tag, "width", width);
        AppUtils.logFloat(tag, "height", height);
        ScrollView scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        // Uses the same sizing as the history list: 80% of screen height and 85% of screen width.
        scrollview.getLayoutParams().height = (int) (height * 0.8);
        scrollview.getLayoutParams().width = (int) (width * 0.85);

        ImageView iconView = (ImageView) view.findViewById(R.id.icone);

        String iconFile = AppUtils.getIconPath(context, notification.getAppPackage(), notification.getAppPackage());

        String filePath = "file://" + Environment.getExternalStorageDirectory() + iconFile;
        AppUtils.logWithContext(context, tag, "filePath", filePath);

        Glide
                .with(context)
                .load(filePath)

                .into(iconView)
        ;

        TextView titleTxt = (TextView) view.findViewById(R.id.titre);
        titleTxt.setText(notification.getTitle());

        TextView messageTxt = (TextView) view.findViewById(R.id.message);
        messageTxt.setText(notification.getMessage());

        TextView sound = (TextView) view.findViewById(R.id.sound);

        NotifAction itemSound = notification.getItemSound();
        if (itemSound != null) {
            // A sound that is neither a tone nor speech, or a missing sound, leaves the label as
            // the layout defines it.
            if (itemSound.isTone())
                sound.setText("Sound played:" + "\n\nTone: " + itemSound.getValue());
            else if (itemSound.isSpeech())
                sound.setText("Sound played:" + "\n\nTTS: " + itemSound.getValue());
        }

        TextView playstatus = (TextView) view.findViewById(R.id.playstatus);

        // A non-empty not-sent reason is shown in place of the play status. Otherwise each ';' in
        // the play status becomes a line break, so "a;b" shows on two lines.
        String status = notification.getNotSentReason();
        if (status.equals(""))
            if (notification.getPlayStatus().equals("")) {
                playstatus.setText("");
            } else {
                playstatus.setText(notification.getPlayStatus().replace(";", "\n"));

            }
        else
            playstatus.setText(status);

        TextView readaloudstatus = (TextView) view.findViewById(R.id.readstatus);

        String readaloudstatusStr = notification.getReadAloudStatus();
        // An empty status leaves the layout's default text.
        if (!readaloudstatusStr.equals(""))
            readaloudstatus.setText(readaloudstatusStr.replace(";", "\n"));

        TextView extraTxt = (TextView) view.findViewById(R.id.extra);
        String text = notification.getText();
        // Extra lines follow a blank line, and each "::extra::" marker becomes a blank line, so
        // "x::extra::y" shows x and y as separate paragraphs.
        if (!notification.getExtraLines().equals("")) {
            text += "\n\n" + notification.getExtraLines().replace("::extra::","\n\n");
        }

        extraTxt.setText(text);

        return view;
    }
}
