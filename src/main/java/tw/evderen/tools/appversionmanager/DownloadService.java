/*
 * Downloads an app update on the IntentService worker thread into update.apk in the cache
 * directory, then opens the package installer on it through a FileProvider URI. An IOException is
 * printed and ends the work with no install prompt.
 */
package tw.evderen.tools.appversionmanager;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Started by AppUpdater.startDownload: downloads the file at the "url" extra into the cache and
 * offers it to the package installer. A failed download is only printed.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File file = new File(getCacheDir(), "update.apk");
        try {
            InputStream in = new URL(intent.getStringExtra("url")).openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The authority must match a FileProvider declared as the package name plus .updates that
        // covers the cache directory, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".updates", file);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service; the read grant lets the
        // installer open the file.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }
}
