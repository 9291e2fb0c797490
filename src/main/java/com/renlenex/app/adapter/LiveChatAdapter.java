/*
 * Shows chat messages in a RecyclerView, one inflated row per ChatMessage. Rows are filled by
 * position from the public messageList, which callers replace directly; the adapter never notifies
 * itself, so whoever changes the list must. Each row shows the message text, the sender's name and
 * an avatar that the image loader fetches from a URL built from the sender's user id.
 */
package com.renlenex.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.pojo.ChatMessage;
import com.renlenex.app.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;

public class LiveChatAdapter extends RecyclerView.Adapter<LiveChatAdapter.ViewHolder>{

    private final String TAG = getClass().getSimpleName();
    private LayoutInflater inflater;
    public List<ChatMessage> messageList;
    private Context context;
    private final int FROM_ME = 0;
    private final int FROM_OTHER = 1;

    private String userIconUrl;

    public LiveChatAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Starts as an immutable empty list so getItemCount returns 0 before any messages arrive;
        // it can only be replaced, not added to.
        messageList = Collections.emptyList();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The same layout is inflated for both view types that getItemViewType returns.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_live_chat, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder liveChatViewHolder, int position) {
        View view = liveChatViewHolder.itemView;
        // Views are looked up on every bind because the holder keeps no references to them.
        TextView messageView = (TextView) view.findViewById(R.id.tv_dummy);
        TextView usernameView = (TextView) view.findViewById(R.id.tv_username);
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_user);
        Drawable d = context.getResources().getDrawable(R.drawable.icon_user);
        if(d != null) {
            d.setAlpha(150);
        }
        messageView.setText(messageList.get(position).getMessage());
        usernameView.setText(messageList.get(position).getUsername());
        ImageLoader.getInstance().displayImage(Utils.getUserFbIconUrl(messageList.get(position).getUserId()), iconView);

    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for the user's own messages and 1 for the others'. Since both types get the
        // same layout, the value only splits the holders into two recycling pools.
        return  messageList.get(position).isMe() ? FROM_ME : FROM_OTHER;

    }

    public void setUserIconUrl(String url) {
        userIconUrl = url;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
