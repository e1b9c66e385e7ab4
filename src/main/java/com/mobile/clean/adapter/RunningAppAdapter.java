/*
 * RecyclerView adapter for running-app entries. Each row shows the package name, a formatted size,
 * the icon, a process-count line and a check box. The check state lives on each AppEntry. Tapping
 * a row flips that state, updates the check box and passes the new value to the listener set with
 * setListener.
 */
package com.mobile.clean.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.bean.AppEntry;
import com.mobile.clean.util.StorageUtils;

import java.util.List;

public class RunningAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AppEntry> items;
    private Context context;
    private RunningAppListener listener;

    public RunningAppAdapter(Context context, List<AppEntry> items){
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount(){
        // The list is the caller's own and must not be null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RunningAppViewHolder appHolder = (RunningAppViewHolder) holder;
        // Every bind sets root back to visible, so a recycled row always starts visible.
        appHolder.root.setVisibility(View.VISIBLE);
        final AppEntry appInfo = items.get(position);
        appHolder.name.setText(appInfo.getPackageName());
        appHolder.cacheSize.setText(StorageUtils.formatSize(appInfo.getSize()));
        appHolder.icon.setImageDrawable(appInfo.getIcon());
        // running_process is formatted with the entry's process count.
        appHolder.processText.setText(context.getString(R.string.running_process, appInfo.getProcessCount()));
        // The check box is set from the model on every bind, so a recycled row shows this entry's
        // state and not the previous one's.
        appHolder.checkBox.setChecked(appInfo.isChecked());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is toggled first, then the check box and then the listener, so all
                // three see the new value. setListener has to be called before rows can be tapped,
                // because listener is called directly.
                appInfo.setChecked(!appInfo.isChecked());
                 appHolder.checkBox.setChecked(appInfo.isChecked());
                listener.onChecked( appInfo.isChecked());
            }
        });
    }

    public void setListener(RunningAppListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists, so viewType is not used and every holder is a
        // RunningAppViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_runningapp, parent, false);
        return new RunningAppViewHolder(view);
    }

    public static class RunningAppViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        ImageView icon;
        TextView name,cacheSize;
        public TextView processText;
        CheckBox checkBox;

        RunningAppViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            icon  = (ImageView)itemView.findViewById(R.id.app_icon);
            name = (TextView)itemView.findViewById(R.id.tvAppName);
            cacheSize = (TextView)itemView.findViewById(R.id.tvCacheSzie);
            processText = (TextView)itemView.findViewById(R.id.tvProcess);
            checkBox = itemView.findViewById(R.id.chbApp);
        }

    }

    public interface RunningAppListener {
        void onChecked(boolean isChecked);
    }
}
