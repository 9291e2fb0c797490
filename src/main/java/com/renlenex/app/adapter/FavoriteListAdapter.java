/*
 * Lists stored favorites of one type. It loads them from FavoriteDataBase and receives the result
 * through its own onGetItem callback, which stores the list, redraws and forwards the list to an
 * optional listener. Inserts and removals update the database and the in-memory list together,
 * then notify the matching RecyclerView change. Each row shows image, name and song count, and the
 * favorite type decides whether the more menu and the favourite button are visible.
 */
package com.renlenex.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.listener.OnFavoriteClickListener;
import com.renlenex.app.pojo.Favorite;

import java.util.LinkedList;

public class FavoriteListAdapter extends ItemClickBaseAdapter<FavoriteListAdapter.ViewHolder> implements View.OnClickListener, ImageLoadingListener, OnGetItemListener<LinkedList<Favorite>> {
    private FavoriteDataBase favoriteDataBase;
    private LinkedList<Favorite> favoriteList;
    private String favoriteType;
    /**
     * Receives the current list after each load, insert and removal.
     */
    private OnGetItemListener onGetItemListener;
    /**
     * -1 means the default favorite_item layout is inflated.
     */
    private int layoutRes = -1;

    public FavoriteListAdapter(Context context, int layoutRes) {
        favoriteDataBase = new FavoriteDataBase(context);
        this.layoutRes = layoutRes;
    }

    public FavoriteListAdapter(Context context) {
        this(context, -1);

    }


    public void setFavoriteType(String favoriteType) {
        this.favoriteType = favoriteType;
        // For type "user" nothing is loaded here; the list must arrive by a direct onGetItem call.
        if (!"user".equals(favoriteType)) {
            notifyFavoriteDataSetChanged();
        }
    }

    public void notifyFavoriteDataSetChanged() {
        // Asynchronous; the result comes back through onGetItem below.
        favoriteDataBase.findData(favoriteType, this);
    }

    public void notifyFavoriteItemInserted(Context context, Favorite favorite) {
        if (favoriteDataBase != null) {
            favoriteDataBase.addData(context, favorite);
        }
        // Even with no list loaded, the RecyclerView is still told of an insert at 0.
        if (favoriteList != null) {
            favoriteList.addFirst(favorite);
        }
        notifyItemInserted(0);
        onGetItem();
    }

    public void notifyFavoriteItemRemoved(Favorite favorite) {
        // The favorite must be in a loaded list: indexOf returns -1 otherwise, and remove(-1)
        // throws.
        int position = favoriteList.indexOf(favorite);
        favoriteDataBase.deleteData(favorite);
        favoriteList.remove(position);
        notifyItemRemoved(position);
        onGetItem();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes == -1 ? R.layout.favorite_item : layoutRes, null);

        return new ViewHolder(view);

    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        Favorite favorite = null;
        // Positions past the end of the list, or any position while the list is null, throw here.
        // That leaves favorite null, which hides the row below.
        try {
            favorite = favoriteList.get(position);
        } catch (Exception e) {
        }

        if (favorite != null) {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            viewHolder.itemView.setTag(favorite);
            viewHolder.itemView.setOnClickListener(FavoriteListAdapter.this);

            ImageView iv = (ImageView) viewHolder.itemView.findViewById(R.id.iv_album_image);
            if (TextUtils.isEmpty(favorite.getImageUrl())) {
                iv.setImageResource(R.drawable.no_image);
            } else {
                // This adapter is the loading listener; onLoadingComplete puts the decoded bitmap
                // on the target view.
                ImageLoader.getInstance().displayImage(favorite.getImageUrl(), iv, this);
            }
            ((TextView) viewHolder.itemView.findViewById(R.id.tv_album_name)).setText(favorite.getName());

            ((TextView) viewHolder.itemView.findViewById(R.id.tv_count)).setText(viewHolder.itemView.getContext().getString(R.string.interview_count, favorite.getSongCount()));

            View menu = viewHolder.itemView.findViewById(R.id.iv_more);
            if (menu != null) {
                // The more menu is hidden on the "my" list and shown for every other type.
                if ("my".equals(favoriteType)) {
                    menu.setVisibility(View.GONE);
                } else {
                    menu.setVisibility(View.VISIBLE);
                }
            }

            ImageButton favoriteButton = (ImageButton) viewHolder.itemView.findViewById(R.id.ib_favorite);
            if (favoriteButton != null) {
                // The button is shown only on the "user" list. Elsewhere it stays invisible but
                // keeps its layout space and is still initialised.
                if ("user".equals(favoriteType)) {
                    favoriteButton.setVisibility(View.VISIBLE);
                } else {
                    favoriteButton.setVisibility(View.INVISIBLE);
                }
                initFavoriteButton(favorite, favoriteButton);
            }

        } else {
            viewHolder.itemView.setVisibility(View.INVISIBLE);
        }

    }

    protected void initFavoriteButton(Favorite favorite, final ImageButton favoriteButton) {
        // Same steps as in CategoryListBaseAdapter: set the tag and click listener, then set the
        // selected state from the asynchronous existence check.
        FavoriteDataBase favoriteDataBase = new FavoriteDataBase(favoriteButton.getContext());
        favoriteButton.setTag(favorite);
        favoriteButton.setOnClickListener(new OnFavoriteClickListener());
        favoriteDataBase.isDataExist(favorite, new OnGetItemListener<Boolean>() {
            @Override
            public void onGetItem(Boolean exist) {
                favoriteButton.setSelected(exist);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Two slots beyond the list, e.g. 3 favorites give 5 items, of which positions 3 and 4
        // bind invisible; a null list gives 2 invisible items.
        int count = 2;
        try {
            count += favoriteList.size();
        } catch (NullPointerException e) {
        }

        return count;
    }

    @Override
    public void onGetItem(LinkedList<Favorite> favoriteList) {
        // Replaces the list and redraws every row before notifying the outside listener.
        this.favoriteList = favoriteList;
        notifyDataSetChanged();
        onGetItem();
    }

    private void onGetItem() {
        if (onGetItemListener != null) {
            onGetItemListener.onGetItem(favoriteList);
        }
    }

    public void setOnGetItemListener(OnGetItemListener onGetItemListener) {
        this.onGetItemListener = onGetItemListener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            Favorite favorite = (Favorite) v.getTag();
            // A view without a favorite tag sends no click.
            if (favorite != null) {
                mOnItemClickListener.onClick(v, favorite);
            }
        }

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            ((ImageView) view).setImageBitmap(loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }


    public class ViewHolder extends ItemClickBaseAdapter.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public interface OnRemoveFavoriteListItem {
        public void onRemoveFacoeiteItem(Favorite favorite);
    }
}
