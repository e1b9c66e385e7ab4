/*
 * Adapter for an expandable list of cleanable items, with CleanCategory groups and CleanItem
 * children. Each category type string chooses its group title and its child icon. A child row
 * shows the item's name and size and, for the "apk" type, an install-state line. Check state lives
 * on the model objects. Tapping a child toggles that item, and tapping a group header toggles the
 * category's check state; both then report to an optional CheckListener. Group rows display the
 * summed size of checked items and a three-way check icon worked out from the items. The most
 * recent view for each group is kept in groupViews.
 */
package com.mobile.clean.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eleven.clearlib.model.CleanCategory;
import com.eleven.clearlib.model.CleanItem;
import com.mobile.clean.R;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableCleanAdapter extends BaseExpandableListAdapter {
    /**
     * The adapter keeps its own list of categories, so adding to or removing from the caller's
     * list later does not change the groups shown. The category objects themselves are shared.
     */
    private List<CleanCategory> groups = new ArrayList<>();
    private final LayoutInflater inflater;
    private Context context;
    private final PackageManager packageManager;
    private final Drawable defaultIcon;
    /**
     * Maps group position to the last view that getGroupView returned for it. Entries are
     * overwritten, never removed.
     */
    public final HashMap<Integer, View> groupViews;
    private CheckListener listener;

    public ExpandableCleanAdapter(Context context, List<CleanCategory> result) {
        this.context = context;
        packageManager = context.getPackageManager();
        groups.clear();
        // result must not be null, because addAll would throw on it.
        groups.addAll(result);
        inflater = LayoutInflater.from(context);
        defaultIcon = packageManager.getDefaultActivityIcon();
        groupViews = new HashMap<>();
    }

    /**
     * Sums only the checked items. For example, checked sizes of 100 and 300 with one unchecked
     * item of 50 give 400.
     */
    private long getCheckedSize(CleanCategory category){
        long result = 0;
        for(CleanItem item : category.getItems()){
            if(item.isChecked()){
                result += item.getSize();
            }
        }
        return result;
    }
    private void setCheckIcon(boolean checked, ImageView iv){
        if(checked){
            iv.setImageResource(R.drawable.ic_circle_check);
        }else{
            iv.setImageResource(R.drawable.ic_circle_uncheck);
        }
    }

    /**
     * Returns CHECK_ALL when every item is checked, 1 when only some are, and CHECK_NONE when none
     * are. An empty list returns CHECK_ALL, because a count of 0 equals a size of 0. With three
     * items of which one is checked, the result is 1.
     */
    public int getGroupCheckState(List<CleanItem> list){
        int count = 0;
        for(CleanItem item : list){
            if(item.isChecked()){
                count++;
            }
        }
        if(count == list.size()){//all is checked
            return CleanCategory.CHECK_ALL;
        }else{//part is checked
            if(count > 0){
                return 1;
            }else{//none is checked
                return CleanCategory.CHECK_NONE;
            }
        }
    }

    public CleanCategory getGroupAt(int position){
        return groups.get(position);
    }

    public List<CleanCategory> getGroups() {
        return  groups == null ? new ArrayList<>() : groups;
    }


    public void setListener(CheckListener listener) {
        this.listener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are not returned through this method. Code that needs an item reads
        // getGroupAt(group).getItems().get(child).
        return null;
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each returned view
        // and its click listener belong only to this child.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pho_rubb_cr_list_item, parent, false);
        View itemDesc = layout.findViewById(R.id.item_desc);
        ImageView icon = (ImageView) itemDesc.findViewById(R.id.running_app_icon);
        TextView leftTopText = (TextView) itemDesc.findViewById(R.id.left_top_text);
        TextView leftBottomText = (TextView) itemDesc.findViewById(R.id.left_bottom_text);
        TextView rightText = (TextView) itemDesc.findViewById(R.id.right_text);
        final ImageView checkedView = (ImageView) itemDesc.findViewById(R.id.checked_view);
        CleanCategory category = groups.get(groupPosition);
        final CleanItem item = category.getItems().get(childPosition);
        leftTopText.setText(item.getName());
        leftBottomText.setVisibility(View.GONE);
        // The category type must be one of the five cases handled here. Any other value, including
        // the "apk" case with an unknown apk state, throws IllegalArgumentException while the row
        // is being built.
        switch (category.getType()) {
            case "redisual":
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_residual));
                break;
            case "ad":
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ad_file));
                break;
            case "apk":
                int resId = 0;
                switch (item.getApkState()){
                    case CleanItem.APK_INSTALLED:
                        resId = R.string.apk_installed;
                        break;
                    case CleanItem.APK_NOT_INSTALLED:
                        resId = R.string.apk_uninstalled;
                        break;
                    case CleanItem.APK_DAMAGED:
                        resId = R.string.apk_damaged;
                        break;
                    default:
                        throw new IllegalArgumentException("illegal type");

                }
                // apk_desc is formatted with the install-state text first and the version name
                // second. The bottom line is made visible only for this type, because it was
                // hidden just above.
                leftBottomText.setText(context.getResources().getString(R.string.apk_desc,context.getResources().getString(resId),item.getVersionName()));
                leftBottomText.setVisibility(View.VISIBLE);
                // If the APK has no icon, a fixed drawable is shown in its place.
                icon.setImageDrawable(item.getIcon() != null ? item.getIcon() : context.getResources().getDrawable(R.drawable.ic_apk_boken));
                break;
            case "app_cache":
                icon.setImageDrawable(AppUtils.getAppIcon(item.getPackageName(),packageManager));
                break;
            case "big_file":
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_big_file));
                break;
            default:
                throw new IllegalArgumentException("unknown type.");

        }
        rightText.setText(StorageUtils.formatSize(item.getSize()));
        checkedView.setImageResource(item.isChecked()?R.drawable.ic_circle_check : R.drawable.ic_circle_uncheck);
        checkedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is toggled first so that both the icon and the listener see the new
                // value. The group header's size and check icon are recomputed only the next time
                // getGroupView runs.
                item.setChecked(!item.isChecked());
                setCheckIcon(item.isChecked(),checkedView);
                if(listener != null){
                    listener.onChildChecked(item);
                }
            }
        });
        return layout;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows reuse convertView when one is given, so every view below has to be reset on
        // each call.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.pho_rubb_cr_list_cate_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.list_item_view_icon);
        TextView title = (TextView) convertView.findViewById(R.id.list_item_view_title);
        final ImageView checkedView = (ImageView) convertView.findViewById(R.id.group_title_checked);
        TextView groupTitle = (TextView) convertView.findViewById(R.id.group_title);
        final CleanCategory category = getGroupAt(groupPosition);
        checkedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only CHECK_NONE moves to CHECK_ALL. Both CHECK_ALL and the partial state 1 move
                // to CHECK_NONE, so tapping a partly checked group clears it.
                if(category.getCheckState() == CleanCategory.CHECK_NONE){
                    category.setCheckState(CleanCategory.CHECK_ALL);
                }else{
                    category.setCheckState(CleanCategory.CHECK_NONE);
                }
                if(listener != null){
                    listener.onGroupChecked(category);
                }
            }
        });
        // A type this switch does not handle leaves the title empty here, while getChildView
        // throws for the same type.
        String text = "";
        switch (category.getType()) {
            case "redisual":
                text = context.getString(R.string.text_stor_upt_app_rubb);
                break;
            case "ad":
                text = context.getString(R.string.text_stor_upt_at_rubb);
                break;
            case "apk":
                text = context.getString(R.string.text_invalid_ap);
                break;
            case "app_cache":
                text = context.getString(R.string.text_cac_rubb);
                break;
            case "big_file":
                text = context.getString(R.string.text_stor_upt_big_file_rubb);
                break;
        }
        title.setText(text);
        if (category.getType() != null){
            groupTitle.setText(StorageUtils.formatSize(getCheckedSize(category)));
        }

        // The header icon is derived from the items' own flags, not from category.getCheckState().
        // Check state changed through the category shows here only as far as it changes the items.
        int checkState = getGroupCheckState(category.getItems());
        if(checkState == CleanCategory.CHECK_ALL){//check
            checkedView.setImageResource(R.drawable.ic_circle_check);
        }else if(checkState == 1){// not all check
            checkedView.setImageResource(R.drawable.ic_circle_not_all_checked);
        }else if(checkState == CleanCategory.CHECK_NONE){// uncheck
            checkedView.setImageResource(R.drawable.ic_circle_uncheck);
        }
        if (isExpanded) {
            icon.setBackgroundResource(R.drawable.av_arrow_up_small);
        } else {
            icon.setBackgroundResource(R.drawable.av_arrow_bottom_small);
        }
        groupViews.put(groupPosition, convertView);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are the positions themselves, as returned by getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface CheckListener{
        void onGroupChecked(CleanCategory category);
        void onChildChecked(CleanItem item);
    }
}
