/*
 * A click on a view tagged with a VideoInfo opens a dialog listing the user's "my" favorites, and
 * tapping a favorite row adds that video to it through FavoriteVideoListDataBase. The same
 * dialog's text field and yes button create a new favorite, and pressing Enter in the field acts
 * as a tap on yes. The dialog, its views, the adapter and the video are instance fields that are
 * filled when the dialog opens and cleared in onCancel, so the yes and no buttons and the row
 * clicks only work while a dialog is open. The adapter reports its loaded list back through
 * onGetItem, which shows or hides the empty-list text.
 */
package com.renlenex.app.listener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renlenex.app.R;
import com.renlenex.app.adapter.FavoriteListAdapter;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.database.FavoriteVideoListDataBase;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.VideoInfo;

import java.util.LinkedList;

public class OnAddFavoriteClickListener implements DialogInterface.OnCancelListener, OnClickListener, OnKeyListener, ItemClickBaseAdapter.OnItemClickListener<Favorite> , OnGetItemListener<LinkedList<Favorite>> {
    /**
     * Null whenever no dialog is open; the yes and no branches check it before touching the
     * dialog's views.
     */
    Dialog dialog;
    private RecyclerView recyclerView;
    private FavoriteListAdapter favoriteListAdapter;
    private EditText editText;
    /**
     * Video taken from the clicked view's tag; row clicks only add anything while it is set.
     */
    VideoInfo videoInfo;
    private TextView nullText;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textView_yes:
                if (dialog != null) {
                    // Line breaks are stripped so an Enter press never ends up in a name; "Rock\n"
                    // becomes "Rock", and input of only "\n" becomes empty and triggers the toast.
                    String buf = String.valueOf(editText.getText()).replace("\n", "");
                    if (TextUtils.isEmpty(buf)) {
                        Toast.makeText(view.getContext(), R.string.notification_input_cant_empty_, Toast.LENGTH_SHORT).show();
                    } else {
                        // Created with type "my", the same type the adapter was set to list, so
                        // the new favorite belongs in the list shown.
                        Favorite favorite = new Favorite(buf, "my");
                        favoriteListAdapter.notifyFavoriteItemInserted(view.getContext(), favorite);
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.notification_insert_, favorite.getName()), Toast.LENGTH_SHORT).show();
                        // A favorite now exists, so the empty-list text is hidden without waiting
                        // for a reload.
                        nullText.setVisibility(View.GONE);
                        recyclerView.scrollToPosition(0);
                    }
                    // The field is cleared after both the empty and the successful case.
                    editText.setText("");
                }
                break;

            case R.id.textView_no:
                // cancel is used so the registered onCancel runs and clears the fields.
                if (dialog != null) dialog.cancel();
                break;

            default:
                // Reset first so that a missing tag or a failing cast leaves it null and the
                // method returns without opening a dialog.
                videoInfo = null;
                try {
                    videoInfo = (VideoInfo) view.getTag();
                } catch (Exception e) {
                }
                if (videoInfo == null) return;
                dialog = new Dialog(view.getContext());
                dialog.setContentView(R.layout.layout_simple_input_dialog);
                recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
                editText = (EditText) dialog.findViewById(R.id.editText);
                editText.setOnKeyListener(this);

                LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);

                recyclerView.setLayoutManager(layoutManager);
                favoriteListAdapter = new FavoriteListAdapter(view.getContext());
                favoriteListAdapter.setFavoriteType("my");
                // The adapter reports its loaded favorites to onGetItem, which sets nullText
                // visibility.
                favoriteListAdapter.setOnGetItemListener(this);
                // Row taps arrive at onClick(View, Favorite).
                favoriteListAdapter.setOnItemClickListener(this);
                recyclerView.setAdapter(favoriteListAdapter);
                nullText = (TextView) dialog.findViewById(R.id.title_null_favorite);
                TextView titleView = (TextView) dialog.findViewById(R.id.title_textView);
                titleView.setText(R.string.info_select_favorite);
                dialog.findViewById(R.id.textView_no).setOnClickListener(this);
                dialog.findViewById(R.id.textView_yes).setOnClickListener(this);

                ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.imageButton);
                // The same video is passed to the share listener through the button's tag.
                imageButton.setTag(videoInfo);
                imageButton.setOnClickListener(new OnShareClickListener());
                dialog.setOnCancelListener(this);
                dialog.show();
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.dialog = null;
        recyclerView = null;
        favoriteListAdapter = null;
        editText = null;
        videoInfo = null;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-up is handled, so one Enter press triggers yes once rather than on both down
        // and up.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    try {
                        // Simulates a tap on yes; if no dialog is open the dialog field is null
                        // and the exception is swallowed.
                        dialog.findViewById(R.id.textView_yes).callOnClick();
                    } catch (NullPointerException e) {
                    }
                    break;
            }
        }
        // Returning false leaves the key event unconsumed, so the EditText still receives it.
        return false;
    }

    @Override
    public void onClick(final View itemView, final Favorite favorite) {
        // Row taps are ignored unless a video was taken from the opening click.
        if (videoInfo != null) {
            FavoriteVideoListDataBase favoriteVideoListDataBase = new FavoriteVideoListDataBase(itemView.getContext());
            // If the video is already in this favorite, a toast says so and the dialog stays open.
            if (favoriteVideoListDataBase.isDataExist(favorite, videoInfo)) {
                String notice = itemView.getContext().getString(R.string.notification_song_is_exist_, videoInfo.getSong(), favorite.getName());
                Toast.makeText(itemView.getContext(), notice, Toast.LENGTH_SHORT).show();
            } else {
                // The add result arrives through the callback; true picks the added message, false
                // the failure message.
                favoriteVideoListDataBase.addData(itemView.getContext(), favorite, videoInfo, new OnGetItemListener<Boolean>() {
                    @Override
                    public void onGetItem(Boolean isAdd) {
                        // The dialog may have been canceled before this callback runs, which nulls
                        // videoInfo; the resulting exception only skips the toast.
                        try {
                            String str = (isAdd) ? itemView.getContext().getString(R.string.notification_add_to_, videoInfo.getSong(), favorite.getName())
                                    : itemView.getContext().getString(R.string.notification_song_add_failed_, videoInfo.getSong(), favorite.getName());
                            Toast.makeText(itemView.getContext(), str, Toast.LENGTH_SHORT).show();
                        } catch (NullPointerException e) {
                        }
                        // The dialog closes after every add attempt, whether it succeeded or
                        // failed.
                        dialog.cancel();
                    }
                });
            }
        }
    }

    @Override
    public void onGetItem(LinkedList<Favorite> favoriteLinkedList) {
        // A null or empty list shows the "no favorite" text; one or more favorites hide it.
        if (favoriteLinkedList != null && favoriteLinkedList.size() > 0) {
            nullText.setVisibility(View.GONE);
        } else {
            nullText.setVisibility(View.VISIBLE);
        }
    }
}
