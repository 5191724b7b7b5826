package com.torbedor.iReader.ui.view.widget.editor.bean;

import android.text.TextUtils;

/**
 * An image in the editor's text: a local file to upload, or an uploaded one shown from its url.
 */
public class ImgInsertInfo {
    public String mLocalPath;
    public String mCircleId;
    public String showImgurl;
    public int width;
    public int height;

    /** Uploaded once the server's url is known. */
    public boolean isUploaded() {
        return !TextUtils.isEmpty(showImgurl);
    }
}
