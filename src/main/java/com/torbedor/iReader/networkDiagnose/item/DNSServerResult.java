package com.torbedor.iReader.networkDiagnose.item;

/**
 * The DNS server the device uses and the time it took to find it (ms).
 */
public class DNSServerResult {

    private String dnsServer;
    private long time;

    public String getDnsServer() {
        return dnsServer;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
