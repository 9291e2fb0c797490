/*
 * Toggles the Favorite stored in the clicked view's tag: FavoriteDataBase checks whether it is
 * stored, and the callback deletes it if present or adds it if absent, shows a matching toast, and
 * marks the view selected when the favorite is now stored.
 */
package com.renlenex.app.listener;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.renlenex.app.R;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.pojo.Favorite;

public class OnFavoriteClickListener implements OnClickListener {
    @Override
    public void onClick(final View view) {
        // The view's tag must hold a Favorite; any other tag type makes the cast throw.
        final Favorite favorite = (Favorite) view.getTag();
        final FavoriteDataBase database = new FavoriteDataBase(view.getContext());
        database.isDataExist(favorite, new OnGetItemListener<Boolean>() {
            @Override
            public void onGetItem(Boolean isExist) {
                if (isExist) {
                    database.deleteData(favorite);
                    Toast.makeText(view.getContext(), view.getContext().getString(R.string.notification_delete_, favorite.getName()), Toast.LENGTH_SHORT).show();
                } else {
                    database.addData(view.getContext(), favorite);
                    Toast.makeText(view.getContext(), view.getContext().getString(R.string.notification_follow_, favorite.getName()), Toast.LENGTH_SHORT).show();
                }
                // Selection reflects the new state, for example an existing favorite is deleted
                // and the view becomes unselected.
                view.setSelected(!isExist);
            }
        });
    }
}
