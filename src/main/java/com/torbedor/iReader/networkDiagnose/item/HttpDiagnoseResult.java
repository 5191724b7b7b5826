package com.torbedor.iReader.networkDiagnose.item;

/**
 * A request to the target: the answer and the time it took (ms).
 */
public class HttpDiagnoseResult {

    private String response;
    private long time;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
