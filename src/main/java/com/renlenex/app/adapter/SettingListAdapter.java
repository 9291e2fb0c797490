/*
 * Shows an ordered map of settings as rows, followed by one extra row with the app version. The
 * map's insertion order sets the row order: each lookup walks the key iterator to the position.
 * Once the iterator runs out, the row becomes the version row. Rows whose setting is hidden shrink
 * their content to zero height with an animation, and shown rows grow back to a cached height.
 */
package com.renlenex.app.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.pojo.SettingItem;
import com.renlenex.app.view.ViewWrapper;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class SettingListAdapter extends ItemClickBaseAdapter<SettingListAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * A LinkedHashMap keeps insertion order, which is what lets a position pick the same setting
     * on every lookup.
     */
    private LinkedHashMap<String,SettingItem> settingItems;
    /**
     * Content height taken from the first bound row; 0 means not yet measured.
     */
    private int itemHeight;

    public SettingListAdapter() {

    }

    /**
     * Replaces the map and redraws every row.
     */
    public void setSettingItems(LinkedHashMap<String,SettingItem> settingItems){
        this.settingItems = settingItems;
        super.notifyDataSetChanged();
    }
    @Override
    public SettingListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType){
            // The setting's type picks the layout; 1, 2, 3 and 5 have their own, and any other
            // value, including the version row's -1, uses the margin layout.
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_only_indicator, null);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_switch_button, null);
                break;
            case 3:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_layout, null);
                break;
            case 5:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_about_layout,null);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_activity_margin_layout, null);
                break;
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SettingItem settingItem = null;
        try {
            // Advances the iterator position+1 times. Example: position 2 returns the third key;
            // past the end, next() throws and settingItem stays null.
            Iterator<String> iterator = settingItems.keySet().iterator();
            String key = "";
            for (int i=0;i <= position; i ++)
                key = iterator.next();
            settingItem = settingItems.get(key);
        } catch (Exception e) {
        }
        // the row after the last setting shows the app version
        if (settingItem == null){
            // Null means this is the extra row after the last setting, so only the version text is
            // set.
            setAppVersion((TextView) holder.itemView.findViewById(R.id.app_version));
            return;
        }
        View itemContent = holder.itemView.findViewById(R.id.frame_layout);
        ViewWrapper wrapper = new ViewWrapper(itemContent);
        // Only the first bound row sets the reference height that hidden rows later grow back to.
        if (itemHeight == 0){
            itemHeight = wrapper.getHeight();
        }
        // Hidden settings animate the content to 0 height; shown ones smaller than the cached
        // height animate back to it.
        if (!settingItem.isShow()){
            ObjectAnimator.ofInt(wrapper, "height", wrapper.getHeight(), 0).start();
        }else if (wrapper.getHeight() < itemHeight){
            ObjectAnimator.ofInt(wrapper, "height", wrapper.getHeight(), itemHeight).start();
        }

        // The tag is the SettingItem that onClick forwards to the item click listener.
        holder.itemView.setTag(settingItem);
        holder.itemView.setOnClickListener(this);

        ImageView icon = (ImageView) holder.itemView.findViewById(R.id.icon_image);
        TextView title = (TextView) holder.itemView.findViewById(R.id.title_text);
        TextView content = (TextView) holder.itemView.findViewById(R.id.content_text);

        if (icon != null){
            String iconUrl = settingItem.getImageUrl();
            // An empty image URL falls back to the setting's drawable resource.
            if (TextUtils.isEmpty(iconUrl)){
                icon.setImageResource(settingItem.getImageRes());
            }else{
                ImageLoader.getInstance().displayImage(iconUrl, icon);
            }
        }
        if (title != null){
            title.setText(settingItem.getTitle());
        }
        if (content != null){
            content.setText(settingItem.getContent());
        }

        // The centre divider is hidden only on the last setting row.
        if (position == settingItems.size()-1){
            holder.itemView.findViewById(R.id.decorate_line_center).setVisibility(View.GONE);
        }else{
            holder.itemView.findViewById(R.id.decorate_line_center).setVisibility(View.VISIBLE);
        }

    }

    private void setAppVersion(TextView appVersion){
        Context context = appVersion.getContext();
        if (appVersion != null){
            // Shown when the package lookup fails.
            String version = "?";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            appVersion.setText(context.getString(R.string.version, version));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A failed lookup, such as the version row past the last key or a null map, returns -1.
        int type = -1;
        try {
            Iterator<String> iterator = settingItems.keySet().iterator();
            String key = "";
            for (int i=0;i <= position; i ++)
                key = iterator.next();
            type = settingItems.get(key).getType();
        } catch (Exception e) {
        }

        return type;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // The 1 is the version row, which is counted even when the map is null.
        count += 1;
        try {
            count += settingItems.size();
        }catch(NullPointerException e){
            // no settings set yet, only the version row
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null){
            mOnItemClickListener.onClick(v, v.getTag());
        }
    }

    public class ViewHolder extends ItemClickBaseAdapter.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
