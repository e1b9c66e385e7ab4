/*
 * RecyclerView adapter that shows one row per AppLabel, with the row's icon and label. Rows come
 * straight from the list passed to the constructor. removeItem deletes an entry from that same
 * list and tells the view to animate the removal.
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
import com.mobile.clean.bean.AppLabel;

import java.util.ArrayList;
import java.util.List;

public class ChildCleanAdapter extends RecyclerView.Adapter {
    private List<AppLabel> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    public ChildCleanAdapter(Context context,List<AppLabel> items){
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    @Override
    public int getItemCount(){
        // A null list shows as zero rows instead of failing.
        return items != null ? items.size() : 0;
    }

    public ChildViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.detailclean_recycler_item, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChildViewHolder) holder,position);
    }

    public void bindItem(ChildViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Removes the entry from the caller's own list, which is shared and not copied. The index must
     * be in range, or List.remove throws IndexOutOfBoundsException before any notification is
     * sent.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Inner, non-static holder, so each instance is tied to this adapter instance.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        public ChildViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
        }

        public void bind(AppLabel appLabel){
            icon.setImageDrawable(appLabel.getIcon());
            title.setText(appLabel.getLabel());
        }

    }
}
