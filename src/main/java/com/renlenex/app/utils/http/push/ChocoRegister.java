/*
 * Registers the app install with the server by POSTing token, regId, appVersion, os and osVersion
 * as a form on a background thread posted through ThreadManager. On success the listener receives
 * the hash string from the response's data object, and any exception is swallowed with no
 * callback. The finally block clears both context and listener, so each instance serves one
 * registration. A second call finds context null, getAppVersion throws, and that request fails
 * silently.
 */
package com.renlenex.app.utils.http.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renlenex.app.interfaces.OnChocoActionCompleteListener;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.MemberData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ChocoRegister {

    OnChocoActionCompleteListener mOnChocoActionCompleteListener;
    /**
     * Used only by getAppVersion, and cleared after the request.
     */
    Context context;

    public ChocoRegister(Context context) {
        this.context = context;
    }

    public void sendRegister(final MemberData memberData) {
        ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL("https://api.musicapp.example/api/v2/user/register");
                    // getToken and getAppVersion turn missing values into empty strings, so
                    // encoding does not fail on those fields.
                    String postParam = "token" + '=' + URLEncoder.encode(getToken(memberData), "UTF-8");
                    postParam += '&' + "regId" + '=' + URLEncoder.encode(getRegId(), "UTF-8");
                    postParam += '&' + "appVersion" + '=' + URLEncoder.encode(getAppVersion(), "UTF-8");
                    postParam += '&' + "os" + '=' + URLEncoder.encode(getOS(), "UTF-8");
                    postParam += '&' + "osVersion" + '=' + URLEncoder.encode(getOSVersion(), "UTF-8");
                    final byte[] postData = postParam.getBytes("UTF-8");

                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Unlike ChocoAddComment, this request sets no Authorization header; the token
                    // travels in the body instead.
                    con.setDoOutput(true);
                    con.connect();

                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    wr.write(postData);
                    wr.flush();
                    wr.close();

                    InputStream inputStream = con.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuffer stringBuffer = new StringBuffer();
                    String line;
                    while ((line = in.readLine()) != null) {
                        stringBuffer.append(line).append('\r');
                    }
                    in.close();

                    if (mOnChocoActionCompleteListener != null) {
                        JSONObject jo = new JSONObject(stringBuffer.toString());
                        jo = jo.getJSONObject("data");
                        // Only the hash field of data is passed on; a missing data object or hash
                        // field throws and ends in the silent catch.
                        mOnChocoActionCompleteListener.onChocoActionComplete(jo.getString("hash"));
                    }
                } catch (Exception ignored) {
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }

                    // Both fields are cleared whether or not the request succeeded, so this object
                    // holds on to neither after the request.
                    context = null;
                    mOnChocoActionCompleteListener = null;
                }
            }
        });
    }

    /**
     * A null memberData and a null token both yield an empty string.
     */
    final String getToken(MemberData memberData) {
        String token = null;
        try {
            token = memberData.getToken();
        } catch (NullPointerException ignored) {
        }

        if (token == null) {
            token = "";
        }
        return token;
    }

    final String getRegId() {
        String regId = null;

        if (regId == null) {
            regId = "1";
        }

        return regId;
    }

    /**
     * A missing package and a null versionName both yield an empty string.
     */
    final String getAppVersion() {
        String versionName = null;

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (versionName == null) {
            versionName = "";
        }

        return versionName;
    }

    private String getDeviceModel() {

        return "1";
    }

    final String getOS() {
        return "1";
    }

    private String getEnabled() {

        return "1";
    }

    final String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public void setOnChocoActionCompleteListener(OnChocoActionCompleteListener onChocoActionCompleteListener) {
        mOnChocoActionCompleteListener = onChocoActionCompleteListener;
    }
}
