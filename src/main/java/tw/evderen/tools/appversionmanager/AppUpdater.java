/*
 * Compares the installed app's versionCode with a configured latest code and, when the installed
 * one is older, shows an update dialog. Pressing confirm shows a toast, then either opens the
 * store or starts DownloadService with the configured URL. In the default background mode, a
 * worker thread first fetches the Play Store web page through HttpFetcher, and only a non-empty
 * response leads to the market link. Every dialog cancellation reaches the DialogCancelListener.
 * The setters must run before checkUpdate or showUpdateDialog for their values to apply.
 */
package tw.evderen.tools.appversionmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class AppUpdater {
    /**
     * Left empty, startDownload shows the "sorry" toast instead of starting the service.
     */
    private String downloadUrl = "";
    /**
     * While this stays 0, checkUpdate reports an update only if the installed code is negative.
     */
    private int latestVersionCode = 0;
    private String message = "New version is available.\nPlease update to the latest version.\nUnexpected problems might occur in older versions!!";
    /**
     * While true, checkUpdate shows the dialog every time it reports an update.
     */
    private boolean showDialog = true;
    /**
     * True sends confirm through the store reachability check on a new thread; false calls
     * startDownload directly on the click.
     */
    boolean downloadInBackground = true;
    DialogCancelListener listener;

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }

    public void setLatestVersionCode(int versionCode) {
        latestVersionCode = versionCode;
    }

    public void setMessage(String message) {
        // A null or empty message keeps the current text.
        if (!TextUtils.isEmpty(message)) this.message = message;
    }

    public void setListener(DialogCancelListener listener) {
        this.listener = listener;
    }

    /**
     * Example: latest 12 and installed 10 returns true and shows the dialog, while 12 against 12
     * returns false.
     */
    public boolean checkUpdate(Context context) {
        final int versionCode = getVersionCode(context);
        if (latestVersionCode > versionCode) {
            if (showDialog) showUpdateDialog(context);
            return true;
        }
        return false;
    }

    /**
     * Falls back to 0 when the package lookup fails, which makes any positive latestVersionCode
     * count as newer.
     */
    public int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }

    private PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Returns "" on failure, so the store URLs end with an empty id.
     */
    private String getPackageName(Context context) {
        String packageName = "";
        try {
            packageName = getPackageInfo(context).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    private String getMarketUrl(Context context) {
        return "market://details?id=" + getPackageName(context);
    }

    /**
     * Used only as a reachability probe before opening the market link.
     */
    final String getPlayStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + getPackageName(context);
    }

    public void showUpdateDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        // Inflated without a parent, so the match-parent layout params are supplied to
        // setContentView instead.
        final View view = LayoutInflater.from(context).inflate(LayoutIds.dialog_update, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ((TextView) view.findViewById(ViewIds.dialog_update_content)).setText(message);
        dialog.setTitle(StringIds.update);
        view.findViewById(ViewIds.dialog_update_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, StringIds.start_download, Toast.LENGTH_SHORT).show();
                // The probe performs network I/O, which Android forbids on the main thread.
                if (downloadInBackground)
                    new Thread(new Runnable() {// checks whether the Play Store page can be reached
                        @Override
                        public void run() {
                            // HttpFetcher returns "" for errors and non-200 responses, so an empty
                            // body means the store is unreachable.
                            final boolean playStoreAccessible = !TextUtils.isEmpty(HttpFetcher
                                    .fetch(getPlayStoreUrl(context)));
                            if (playStoreAccessible) {
                                openMarket(context);
                            } else {
                                startDownload(context);
                            }
                            // Cancelling here also fires the OnCancelListener below, so the
                            // listener is notified after this path too.
                            dialog.cancel();
                        }
                    }).start();
                else startDownload(context);
            }
        });
        view.findViewById(ViewIds.dialog_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) listener.onDialogCancel();
            }
        });
        // Skips showing over an Activity that is finishing. Contexts that are not an Activity
        // always show.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() == false) {
            dialog.show();
        }
    }

    final void openMarket(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUrl(context))));
    }

    /**
     * This can run on the background thread, so the toast is posted to the main looper.
     */
    final void startDownload(final Context context) {
        if (TextUtils.isEmpty(downloadUrl)) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, StringIds.sorry_can_not_update,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Intent intent = new Intent(context, DownloadService.class);
            // The URL travels to the service as the "url" string extra.
            intent.putExtra("url", downloadUrl);
            context.startService(intent);
        }
    }
}
