package com.torbedor.iReader.networkDiagnose.item;

/**
 * A host name lookup: the address found, its canonical name and the average lookup time (ms).
 */
public class DNSDiagnoseResult {

    private String address;
    private String realHostname;
    private long time;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRealHostname() {
        return realHostname;
    }

    public void setRealHostname(String realHostname) {
        this.realHostname = realHostname;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
