/*
 * Sends a comment or a reply to the server as a form-encoded POST on a background thread posted
 * through ThreadManager. Both public sendComment overloads only build the endpoint URL and pass it
 * to the private overload. That overload adds the user name, the text and the optional video
 * fields, sets the Authorization header from MemberManager and reads the response. On success the
 * listener gets the JSON of the response's data object, and on any exception it gets an empty
 * string. The listener is cleared in finally, so it must be set again before each send.
 */
package com.renlenex.app.utils.http.push;

import com.renlenex.app.MyLog;
import com.renlenex.app.interfaces.OnChocoActionCompleteListener;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.Comment;
import com.renlenex.app.pojo.VideoInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ChocoAddComment {

    /**
     * Shared with the background task, which reads it and then clears it.
     */
    OnChocoActionCompleteListener mOnChocoActionCompleteListener;

    public void sendComment(final Article article, final String content, final VideoInfo info) {
        URL url = null;
        try {
            // Articles post to the article endpoint; for anything else the album's type picks
            // userAlbum for "my" or "user" and album for any other type.
            if (article.isArticle()) {
                url = new URL("https://api.musicapp.example/api/v2/article/" + article.getId() + "/comment");
            } else {
                String albumType = article.getAlbum().getType();
                if (albumType.equals("my") || albumType.equals("user")) {
                    url = new URL("https://api.musicapp.example/api/v2/userAlbum/" + article.getAlbum().getId() + "/comment");
                } else {
                    url = new URL("https://api.musicapp.example/api/v2/album/" + article.getAlbum().getId() + "/comment");
                }
            }
        } catch (MalformedURLException e) {
            // A malformed URL leaves url null; the background task then does nothing, and the
            // listener is not called for that send.
            e.printStackTrace();
        }
        sendComment(url, content, info);
    }

    public void sendComment(final String articleId, final String articleKind, Comment comment, final String content, final VideoInfo info) {
        URL url = null;
        try {
            // The reply path is kind/article id/comment id/reply; for example, kind article, id 42
            // and comment 7 give /api/v2/article/42/7/reply.
            url = new URL("https://api.musicapp.example/api/v2/" + articleKind + '/' + articleId + '/' + comment.getId() + "/reply");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        sendComment(url, content, info);
    }

    private void sendComment(final URL url, final String content, final VideoInfo info) {
        ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    HttpURLConnection con = null;
                    try {
                        MyLog.v("DataManager", "sendComment: " + url);
                        final byte[] postData;
                        // A null user name makes URLEncoder.encode throw, which lands in the outer
                        // catch and reports an empty string.
                        String postParam = "username" + '=' + URLEncoder.encode(getUserName(), "UTF-8");
                        postParam += '&' + "content" + '=' + URLEncoder.encode(content, "UTF-8");
                        // The whole concatenation is evaluated before the assignment, so a null
                        // info or a null field leaves postParam unchanged rather than half
                        // appended.
                        try {
                            // the video fields are appended only when all of them are present
                            postParam += '&' + "vid" + '=' + URLEncoder.encode(info.getVid(), "UTF-8")
                                    + '&' + "song" + '=' + URLEncoder.encode(info.getSong(), "UTF-8")
                                    + '&' + "singer" + '=' + URLEncoder.encode(info.getSinger(), "UTF-8")
                                    + '&' + "source" + '=' + URLEncoder.encode(info.getVideoSource().name(), "UTF-8");
                        } catch (NullPointerException ignored) {
                        }

                        String auth = MemberManager.getInstance().getAuthorization();
                        postData = postParam.getBytes("UTF-8");

                        con = (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("POST");
                        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        con.setRequestProperty("Authorization", auth);
                        con.setDoOutput(true);
                        con.connect();

                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        wr.write(postData);
                        wr.flush();
                        wr.close();

                        // getInputStream throws for error status codes, which sends server
                        // failures to the empty-string callback as well.
                        InputStream inputStream = con.getInputStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuffer stringBuffer = new StringBuffer();
                        String line;
                        while ((line = in.readLine()) != null) {
                            // Lines are joined with '\r', which the JSON parser skips as
                            // whitespace.
                            stringBuffer.append(line).append('\r');
                        }
                        in.close();

                        if (mOnChocoActionCompleteListener != null) {
                            JSONObject jo = new JSONObject(stringBuffer.toString());
                            // A response without a data object throws JSONException and is
                            // reported as an empty string.
                            jo = jo.getJSONObject("data");
                            mOnChocoActionCompleteListener.onChocoActionComplete(jo.toString());
                        }

                    } catch (Exception ignored) {
                        if (mOnChocoActionCompleteListener != null) {
                            mOnChocoActionCompleteListener.onChocoActionComplete("");
                        }
                    } finally {
                        if (con != null) {
                            con.disconnect();
                        }
                        // Clearing the listener here makes it one-shot, whether the request
                        // succeeded or failed.
                        mOnChocoActionCompleteListener = null;
                    }
                }
            }
        });
    }

    /**
     * Returns null when there is no member data, which leaves the failure to the encoding step.
     */
    final String getUserName() {
        String userName = null;
        try {
            userName = MemberManager.getInstance().getMemberData().getName();
        } catch (NullPointerException ignored) {
        }
        return userName;
    }

    public void setOnChocoActionCompleteListener(OnChocoActionCompleteListener onChocoActionCompleteListener) {
        mOnChocoActionCompleteListener = onChocoActionCompleteListener;
    }
}
