/*
 * Shows groups of albums as rows in a list, with the first row of each group holding two albums
 * and every later row holding three. getItemCount and getPosition turn each group's album count
 * into a row count, and getPosition maps a flat list position to a group index and a row within
 * that group. onCreateViewHolder picks the row layout from getItemViewType. onBindViewHolder uses
 * the same mapping to find the album index for the row's left, middle and right views, and hides
 * the slots that have no album.
 */
package com.renlenex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.Favorite;

public class AlbumListAdapter extends CategoryListBaseAdapter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View llBody;
        // View type 0 (first row of a group) inflates layout a; type 1 and any other value fall
        // through to layout b.
        switch (viewType) {
            case 0:
                llBody = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_list_album_line_a, null);
                break;
            default:
            case 1:
                llBody = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_list_album_line_b, null);
                break;
        }

        ViewHolder viewHolder = new ViewHolder(llBody);

        // A layout without one of the three slot views makes findViewById return null, and the
        // NullPointerException skips the remaining listener registrations.
        try {
            viewHolder.itemView.findViewById(R.id.category_list_album_line_left).setOnClickListener(this);
            viewHolder.itemView.findViewById(R.id.category_list_album_line_middle).setOnClickListener(this);
            viewHolder.itemView.findViewById(R.id.category_list_album_line_right).setOnClickListener(this);
        } catch (NullPointerException e) {
            //Do nothing
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // pos is {group index, row within group}, or null when the position lies past every group,
        // in which case nothing is bound.
        int[] pos = getPosition(position);
        if (pos != null) {

            //布局间隔
            View llLine = holder.itemView.findViewById(R.id.category_list_album_line_view);
            llLine.setBackgroundColor(llLine.getResources().getColor(R.color.fragment_backgrand));
            // The first row of each group gets twice the left padding on top, which spaces groups
            // further apart than rows.
            if (pos[1] == 0) {
                llLine.setPadding(llLine.getPaddingLeft(), llLine.getPaddingLeft() * 2, llLine.getPaddingRight(), 0);    // 上间隔为左间隔*2
            } else {
                llLine.setPadding(llLine.getPaddingLeft(), llLine.getPaddingLeft(), llLine.getPaddingRight(), 0);    //上间隔与左间隔相同
            }

            // Repeats the row count from getItemCount: with 7 albums, 7 - 2 = 5, ceil(5 / 3) = 2,
            // plus the first row gives 3 rows.
            int size = albumLists[pos[0]].getAlbums().size();
            if (size > 2) {
                size -= 2;

                if (size % 3 == 0) {
                    size = size / 3;
                } else {
                    size = (size / 3) + 1;
                }
            size = size + 1;
            } else {
                size = 1;
            }

            // size becomes the last row index, so only the last row of a group gets bottom
            // padding, set equal to the left padding.
            size--;
            if (size == pos[1]) {
                llLine.setPadding(llLine.getPaddingLeft(), llLine.getPaddingTop(), llLine.getPaddingRight(), llLine.getPaddingLeft());
            }


            int index = 0;    //2个的index,前2个为0,1

            // Row 0 starts at album 0. Row r ≥ 1 starts after the first row's two albums and the
            // earlier three-album rows, e.g. row 2 starts at 2 + 1 * 3 = 5.
            if (pos[1] == 0) {
                index += 0;
            } else {
                index += 2 + (pos[1] - 1) * 3;    //每行3个数据,index向上偏移2,行数向下偏移3,加到数据中
            }

            //左侧
            Album leftAlbum = albumLists[pos[0]].getAlbums().get(index + 0);
            holder.itemView.findViewById(R.id.category_list_album_line_left).setTag(leftAlbum);
            ImageLoader.getInstance().displayImage(leftAlbum.getImage(), (ImageView) holder.itemView.findViewById(R.id.category_list_album_line_left_image));
            ((TextView) holder.itemView.findViewById(R.id.category_list_album_line_left_title)).setText(leftAlbum.getName());
            ((TextView) holder.itemView.findViewById(R.id.category_list_album_line_left_info)).setText(leftAlbum.getSinger());
            Favorite favorite = new Favorite(leftAlbum);
            ImageButton ibLeft = ((ImageButton) holder.itemView.findViewById(R.id.category_list_album_line_left_button));
            initFavoriteButton(favorite, ibLeft);

            // An index past the end of the group's album list throws, and the catch hides the
            // middle slot but keeps its space.
            try {
                Album middleAlbum = albumLists[pos[0]].getAlbums().get(index + 1);
                holder.itemView.findViewById(R.id.category_list_album_line_middle).setTag(middleAlbum);
                ImageLoader.getInstance().displayImage(middleAlbum.getImage(), (ImageView) holder.itemView.findViewById(R.id.category_list_album_line_middle_image));
                ((TextView) holder.itemView.findViewById(R.id.category_list_album_line_middle_title)).setText(middleAlbum.getName());
                ((TextView) holder.itemView.findViewById(R.id.category_list_album_line_middle_info)).setText(middleAlbum.getSinger());
                holder.itemView.findViewById(R.id.category_list_album_line_middle).setVisibility(View.VISIBLE);
                favorite = new Favorite(middleAlbum);
                ImageButton ibMiddle = ((ImageButton) holder.itemView.findViewById(R.id.category_list_album_line_middle_button));
                initFavoriteButton(favorite, ibMiddle);
            } catch (Exception e) {
                holder.itemView.findViewById(R.id.category_list_album_line_middle).setVisibility(View.INVISIBLE);
            }

            //右侧
            try {
                Album rightAlbum = albumLists[pos[0]].getAlbums().get(index + 2);
                holder.itemView.findViewById(R.id.category_list_album_line_right).setTag(rightAlbum);
                ImageLoader.getInstance().displayImage(rightAlbum.getImage(), (ImageView) holder.itemView.findViewById(R.id.category_list_album_line_right_image));
                ((TextView) holder.itemView.findViewById(R.id.category_list_album_line_right_title)).setText(rightAlbum.getName());
                ((TextView) holder.itemView.findViewById(R.id.category_list_album_line_right_info)).setText(rightAlbum.getSinger());
                holder.itemView.findViewById(R.id.category_list_album_line_right).setVisibility(View.VISIBLE);
                Favorite favoriteRight = new Favorite(rightAlbum);
                ImageButton ibRight = ((ImageButton) holder.itemView.findViewById(R.id.category_list_album_line_right_button));
                initFavoriteButton(favoriteRight, ibRight);
            } catch (Exception e) {
                // The right slot can be absent from the inflated layout, so its visibility is only
                // changed when the view exists.
                if (holder.itemView.findViewById(R.id.category_list_album_line_right) != null) {
                    holder.itemView.findViewById(R.id.category_list_album_line_right).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 of any group uses type 0 and every other row uses type 1, matching the two- and
        // three-album layouts.
        int[] pos = getPosition(position);
        int viewType = 0;
        if (pos[1] == 0) {
            viewType = 0;
        } else {
            viewType = 1;
        }
        return viewType;
    }//得到类型

    @Override
    public ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_list_album_single_line_view, null);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Each group adds 1 + ceil((n - 2) / 3) rows when it has more than two albums, one row for
        // one or two albums and none when it is empty. Any exception stops the loop and returns
        // the rows counted so far.
        int itemCount = 0;
        try {
            for (int i1 = 0, listCount = albumLists.length; i1 < listCount; i1++) {

                int size = albumLists[i1].getAlbums().size();
                if (size > 2) {
                    size -= 2;
                    if (size % 3 == 0) {
                        size = size / 3;
                    } else {
                        size = (size / 3) + 1;
                    }
                size = size + 1;
                } else {
                    size = Math.min(size, 1);
                }
                itemCount += size;
            }
        } catch (Exception e) {
        }
        return itemCount;
    }

    //position -> m, n 转换位置
    @Override
    protected int[] getPosition(int position) {
        int[] pos = null;
        for (int i1 = 0, listCount = albumLists.length; i1 < listCount; i1++) {
            int size = albumLists[i1].getAlbums().size();
            // Empty groups get zero rows and are skipped, and groups of one or two albums get one
            // row.
            int rowCount = Math.min(size, 1);
            if (size > 2) {
                size -= 2;
                if (size % 3 == 0) {
                    size = size / 3;
                } else {
                    size = (size / 3) + 1;
                }
            rowCount = size+1;
            }
            // For groups of 3 and 5 albums (2 rows each), position 3 fails 3 < 2 in group 0, drops
            // to 1, and maps to {1, 1}.
            if (position < rowCount) {
                pos = new int[]{i1, position};
                break;
            }
            position -= rowCount;
        }
        return pos;
    }
}
