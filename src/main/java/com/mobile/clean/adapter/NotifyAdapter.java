/*
 * RecyclerView adapter that shows notification entries. Each row shows the entry's title, content,
 * small icon and a relative time built from its timestamp. Rows come from the list passed to the
 * constructor, which is kept by reference.
 */
package com.mobile.clean.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.bean.NotifyItem;
import com.mobile.clean.util.TimeUtils;

import java.util.List;

public class NotifyAdapter extends RecyclerView.Adapter {

    private List<NotifyItem> items;
    private Context context;

    public NotifyAdapter(Context context, List<NotifyItem> items){
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount(){
        // The list must not be null, since size() is called on it directly.
        return items.size();
    }

    public NotifyViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_notify, parent, false);
        return new NotifyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NotifyViewHolder) holder,position);
    }

    public void bindItem(NotifyViewHolder holder, int position) {
        NotifyItem item = items.get(position);
        // Every field is set on every bind, so a recycled row keeps none of the previous entry's
        // text or icon.
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        holder.icon.setImageDrawable(item.getSmallIcon());
        // getWhen() is passed to TimeUtils.formatRelativeTime, which produces the time text for
        // the row.
        holder.time.setText(TimeUtils.formatRelativeTime(item.getWhen()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Inner, non-static holder, so it keeps a reference to its adapter.
     */
    class NotifyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title,content,time;

        NotifyViewHolder(View itemView) {
            super(itemView);
            icon  = (ImageView)itemView.findViewById(R.id.app_icon);
            content = (TextView)itemView.findViewById(R.id.tv_content);
            title = (TextView)itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tvTime);
        }

    }
}
