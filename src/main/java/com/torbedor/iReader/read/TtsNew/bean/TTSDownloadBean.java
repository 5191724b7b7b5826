package com.torbedor.iReader.read.TtsNew.bean;

/**
 * A download of the speech engine; status 5 is a silent background download.
 */
public class TTSDownloadBean {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
