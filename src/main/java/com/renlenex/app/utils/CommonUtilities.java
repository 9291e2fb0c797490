package com.renlenex.app.utils;

import android.os.Environment;

import com.renlenex.app.pojo.VideoInfo;

import java.io.File;

public class CommonUtilities {

    /**
     * Where a downloaded gift track is kept: one folder per album, named by its gaID, under the
     * hidden .renleNex folder of external storage, one file per track named by its vid. The album
     * folder is created when missing, so the download can write there.
     */
    public static String getLocalPath(VideoInfo videoInfo) {
        File dir = new File(Environment.getExternalStorageDirectory(), ".renleNex/" + videoInfo.getGaId());
        dir.mkdirs();
        return new File(dir, videoInfo.getVid()).getPath();
    }
}
