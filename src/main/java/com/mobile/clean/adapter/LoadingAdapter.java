package com.mobile.clean.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.bean.ScanItem;

import java.util.List;

/**
 * Rows for scan steps. Each row shows an icon, a title, and a progress bar that gives way to a
 * check mark once the step is scanned.
 */
public class LoadingAdapter extends RecyclerView.Adapter {
    private List<ScanItem> items;
    private Context context;

    public LoadingAdapter(Context context,List<ScanItem> items){
        this.context = context;
        // Keeps the caller's list itself, not a copy, so changes made by the caller show on the
        // next rebind.
        this.items = items;
    }

    @Override
    public int getItemCount(){
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public LoadingViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_clean_loading_item, parent, false);
        return new LoadingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LoadingViewHolder) holder,position);
    }

    public void bindItem(LoadingViewHolder holder, int position) {
        ScanItem item = items.get(position);
        holder.bind(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ImageView icon,loadingOk;
        TextView title;
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.loading_list_item_view_icon);
            title = itemView.findViewById(R.id.loading_list_item_view_title);
            loadingOk = itemView.findViewById(R.id.loading_ok);
            progressBar = itemView.findViewById(R.id.progressbar);
        }

        public void bind(ScanItem item){
            // type chooses the icon for values 0 to 4. Any other value leaves the icon the row
            // already had.
            switch (item.type) {
                case 0:
                    icon.setImageResource(R.drawable.th_at);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.th_cac);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.th_inva_ap);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.th_uit);
                    break;
                case 4:
                    icon.setImageResource(R.drawable.th_bigfi);
                    break;
            }
            title.setText(item.title);
            // scanned marks the step as finished: the check mark shows and the progress bar is
            // removed. An unfinished step shows the progress bar again on a recycled row.
            if(item.scanned){
                loadingOk.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                loadingOk.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
