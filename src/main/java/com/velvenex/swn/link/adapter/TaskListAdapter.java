/*
 * Shows a history of NotificationItem records, one row per item with the sending app's icon,
 * title, message and a status line. A row tap passes the adapter position to
 * HistoryDialog.showItem. The list is kept by reference, so the caller's changes appear after it
 * notifies the adapter.
 */
package com.velvenex.swn.link.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.link.dialog.HistoryDialog;
import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<com.velvenex.swn.link.adapter.TaskListAdapter.TaskViewHolder>  {
    private  List<NotificationItem> tasks;
    private int layoutId;

    private String logTag = "";

    /**
     * Static, so the context from the most recently built adapter is the one every instance uses
     * for binding.
     */
    static  Context context;
    HistoryDialog listener;


    public TaskListAdapter(Context context, List<NotificationItem> tasks, int layoutId, HistoryDialog listener) {
        this.tasks = tasks;
        this.layoutId = layoutId;
        this.context= context;
        this.listener = listener;
    }

    @Override
    public TaskListAdapter.TaskViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);

        final TaskListAdapter.TaskViewHolder holder = new TaskListAdapter.TaskViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                AppUtils.logInt(logTag, "onClick position", position);
                // The position is read at click time because recycled holders move between rows.
                listener.showItem(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(TaskListAdapter.TaskViewHolder holder, int position) {
        NotificationItem item = tasks.get(position);

        // The icon comes from the file path that AppUtils reports for the sending package, loaded
        // by Glide from external storage.
        String fileName = AppUtils.getAppIconPath(context, item.getAppPackage(), item.getAppPackage());
        String filePath = "file://" + Environment.getExternalStorageDirectory() + fileName;
        AppUtils.logStringWithContext(context, logTag, "filePath", filePath);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.iconView);

        holder.titleView.setText(item.getTitle());
        holder.messageView.setText(item.getMessage());
        // A non-empty not-sent reason takes precedence over the play status; both getters must
        // return non-null values, since equals is called on them.
        String msg = item.getNotSentReason();
        if (msg.equals(""))
        {
            if (item.getPlayStatus().equals("")) {
                holder.statusView.setText("");
            } else {
                // Show only the last part of the play status
                String[] parts = item.getPlayStatus().split(";");
                // For "a;b;done" the row shows "done". A status ending in ';' shows its last
                // non-empty part, because split drops trailing empty strings.
                String lastWord = parts[parts.length - 1];
                holder.statusView.setText(lastWord);
            }
        } else {
            holder.statusView.setText(msg);
        }
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }


    /**
     * Finds the title, message, status and icon views once, so each bind only sets their content.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        ImageView iconView;
        TextView titleView;
        TextView messageView;
        TextView statusView;

        public TaskViewHolder(View v) {
            super(v);
            itemView = v;
            titleView = (TextView) v.findViewById(R.id.titre);
            messageView = (TextView) v.findViewById(R.id.message);
            statusView = (TextView) v.findViewById(R.id.status);
            iconView = (ImageView) v.findViewById(R.id.icone);
        }
    }
}
