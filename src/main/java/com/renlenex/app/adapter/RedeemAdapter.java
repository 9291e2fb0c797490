/*
 * Shows albums in a RecyclerView and reports a tap on a row as the tapped Album. Each holder looks
 * up its views once when it is created, and binding fills them from albumList and hides the
 * per-row remove button. setAlbumList only swaps the list, so callers must notify the adapter
 * themselves.
 */
package com.renlenex.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.view.SquareImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;

public class RedeemAdapter extends RecyclerView.Adapter<RedeemAdapter.ViewHolder>{

    private static final String TAG = RedeemAdapter.class.getSimpleName();

    /**
     * Public, and initially an immutable empty list, so getItemCount is 0 until a list is set.
     */
    public List<Album> albumList = Collections.emptyList();

    OnClickAlbumListener listener;

    public RedeemAdapter() {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_redeem, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Kept final so the click handler reports the album bound to this row.
        final Album album = albumList.get(position);
        ImageLoader.getInstance().displayImage(albumList.get(position).getImage(), viewHolder.imageView);
        viewHolder.nameTextView.setText(albumList.get(position).getName());
        // The singer is shown with a "from " prefix.
        viewHolder.fromTextView.setText("from " + albumList.get(position).getSinger());
        // This layout's remove button is always hidden in this list.
        viewHolder.imgBtn.setVisibility(View.GONE);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects setListener to have been called before any row is tapped. The field is
                // read at tap time, so the listener can be set after binding.
                listener.onClickAlbum(album);
            }
        });

    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    public void setAlbumList(List<Album> albumList) {
        this.albumList = albumList;
    }

    public void setListener(OnClickAlbumListener listener) {
        this.listener = listener;
    }

    public interface OnClickAlbumListener {
        void onClickAlbum(Album album);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        SquareImageView imageView;
        TextView nameTextView;
        TextView fromTextView;
        ImageButton imgBtn;

        public ViewHolder(View v) {
            super(v);

            // The lookups run once per holder, not on every bind.
            imageView = (SquareImageView)v.findViewById(R.id.iv_cloud_music_photo);
            nameTextView = (TextView)v.findViewById(R.id.tv_cloud_music_title);
            fromTextView = (TextView)v.findViewById(R.id.tv_cloud_music_from);
            imgBtn = (ImageButton)v.findViewById(R.id.ib_cloud_music_remove);
        }
    }

}
