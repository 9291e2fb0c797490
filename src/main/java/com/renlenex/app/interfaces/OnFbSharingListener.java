/*
 * Callback asked to share the Article it is given.
 */
package com.renlenex.app.interfaces;

import com.renlenex.app.pojo.Article;

public interface OnFbSharingListener {
    public void onShare(Article articleData);
}
