/*
 * RecyclerView adapter that lists installed apps from a list of AppInfo. Each row shows the
 * trimmed name, the formatted package size, the icon and the formatted last-update time. A
 * progress bar stays visible while the size is 0 or less. updateSize lets a caller hide the
 * progress bar and show a size on one holder without rebinding it. Tapping a row opens an
 * AppDetailDialog for that app.
 */
package com.mobile.clean.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.bean.AppInfo;
import com.mobile.clean.dialog.AppDetailDialog;
import com.mobile.clean.util.InitialUtils;
import com.mobile.clean.util.StorageUtils;
import com.mobile.clean.util.TimeUtils;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {

    private List<AppInfo> items;
    private Context context;

    public AppListAdapter(Context context, List<AppInfo> items){
        // The caller's list is kept by reference, so changes to it appear once the caller sends a
        // notify call. The list must not be null, since getItemCount calls size() on it.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AppViewHolder instances.
        bindItem((AppViewHolder) holder,position);
    }

    public void bindItem(AppViewHolder holder, int position) {
        final AppInfo info = items.get(position);
        holder.name.setText(InitialUtils.trim(info.getAppName()));
        holder.size.setText(StorageUtils.formatSize(info.getPkgSize()));
        holder.icon.setImageDrawable(info.getAppIcon());
        holder.installDate.setText(TimeUtils.formatDate(info.getLastUpdateTime()));
        // A size of zero or less keeps the progress bar showing until updateSize hides it. For
        // example, 0 shows the bar and 2048 hides it.
        if(info.getPkgSize() > 0){
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        holder.size.setText(StorageUtils.formatSize(info.getPkgSize()));
        // The listener captures this position's info, so every bind of a recycled row replaces the
        // old listener with one for the new app.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AppDetailDialog(context,info).show();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        ImageView icon;
        TextView name,size,installDate;
        ProgressBar progressBar;
        AppViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            icon  = (ImageView)itemView.findViewById(R.id.app_icon);
            name = (TextView)itemView.findViewById(R.id.app_name);
            size = (TextView)itemView.findViewById(R.id.app_size);
            installDate = (TextView)itemView.findViewById(R.id.app_install);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_size);
        }

        /**
         * Changes only the row's views, not the AppInfo. A later bind shows info.getPkgSize()
         * again, which brings back the progress bar if that value is still 0 or less.
         */
        public void updateSize(long size){
            progressBar.setVisibility(View.GONE);
            this.size.setText(StorageUtils.formatSize(size));
        }
    }
}
