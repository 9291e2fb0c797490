/*
 * Opens a dialog for creating a "my" favorite or, when constructed with an existing Favorite, for
 * editing that one. The yes button checks the name, copies the intro and publicity switch into the
 * favorite, sends an analytics event and saves it through FavoriteDataBase, then closes the
 * dialog. onCaeateFavoriteClick builds the dialog and fills the dialog, name, intro and publicity
 * fields that the yes and no branches use; any NullPointerException in onClick is caught and
 * ignored.
 */
package com.renlenex.app.listener;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.renlenex.app.R;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.utils.TrackerUtils;

public class OnCaeateFavoriteClickListener implements DialogInterface.OnCancelListener, OnClickListener, OnKeyListener {
    private Dialog dialog;
    /**
     * Non-null puts the dialog in edit mode: fields are prefilled and this object is modified and
     * saved.
     */
    private Favorite favorite;
    private EditText name;
    private EditText intro;
    private Switch publicity;

    public OnCaeateFavoriteClickListener() {
    }

    public OnCaeateFavoriteClickListener(Favorite favorite) {
        this.favorite = favorite;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.textView_yes:
                    // Line breaks are stripped; an empty result shows a toast, clears the field
                    // and keeps the dialog open.
                    String buf = name.getText().toString().replace("\n", "");
                    if (TextUtils.isEmpty(buf)) {
                        Toast.makeText(view.getContext(), R.string.notification_input_cant_empty_, Toast.LENGTH_SHORT).show();
                        name.setText("");
                        return;
                    } else {
                        Context context = view.getContext();
                        Favorite favorite;
                        // Without a given favorite a new "my" favorite is created and a Create
                        // event is sent; otherwise the given object is renamed in place and an
                        // Update event is sent.
                        if (this.favorite == null) {
                            favorite = new Favorite(buf, "my");
                            TrackerUtils.sendGAEven(context, context.getString(R.string.category_MyActivity), context.getString(R.string.action_Create_favorite), favorite.getName());
                        } else {
                            favorite = this.favorite;
                            favorite.setName(buf);
                            TrackerUtils.sendGAEven(context, context.getString(R.string.category_MyActivity), context.getString(R.string.action_Update_favorite), favorite.getName());
                        }
                        favorite.setIntro(intro.getText().toString());
                        // The switch maps to the strings "public" and "private", the same values
                        // read back when the edit dialog is prefilled.
                        favorite.setPublicity(publicity.isChecked() ? "public" : "private");
                        FavoriteDataBase favoriteDataBase = new FavoriteDataBase(view.getContext());
                        // The same addData call is used for both creating and updating.
                        favoriteDataBase.addData(view.getContext(), favorite);
                    }
                // The yes case has no break, so after a save it falls through here and the dialog
                // is canceled; the empty-name path has already returned.
                case R.id.textView_no:
                    dialog.cancel();
                    break;
                default:
                    // Any other view opens a new dialog.
                    onCaeateFavoriteClick(view.getContext());
                    break;
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Builds and shows the dialog, routing both buttons, both text fields' keys and the cancel
     * event back to this listener.
     */
    public void onCaeateFavoriteClick(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_create_favoritlist_dialog);
        Button yes = (Button) dialog.findViewById(R.id.textView_yes);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        name = (EditText) dialog.findViewById(R.id.title_textView);
        intro = (EditText) dialog.findViewById(R.id.editText_intro);
        publicity = (Switch) dialog.findViewById(R.id.switch_publicity);
        dialog.findViewById(R.id.textView_no).setOnClickListener(this);
        yes.setOnClickListener(this);
        name.setOnKeyListener(this);
        intro.setOnKeyListener(this);
        dialog.setOnCancelListener(this);
        if (favorite != null) {
            title.setText(R.string.info_edit_favorite);
            yes.setText(R.string.text_save);
            name.setText(favorite.getName());
            intro.setText(favorite.getIntro());
            // The switch is checked only when the stored publicity equals "public".
            publicity.setChecked(favorite.getPublicity().equals("public"));
        }
        dialog.show();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    // Enter in the name field moves focus to the intro field; Enter in the intro
                    // field is not handled here, and returning false leaves the key to the
                    // EditText.
                    switch (v.getId()) {
                        case R.id.title_textView:
                            intro.requestFocus();
                            break;
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // favorite is kept, so a listener built for editing opens the next dialog in edit mode again.
        this.dialog = null;
    }
}
