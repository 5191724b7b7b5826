package com.torbedor.iReader.read.TtsNew.bean;

/**
 * An entry of the player page's list; its holder type names the row kind.
 */
public class HolderBean {
    protected String holderType;

    public String getHolderType() {
        return holderType;
    }
}
