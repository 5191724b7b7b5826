package com.torbedor.iReader.cloud3.vo;

/**
 * A note key split into its prefix and one (type 1) or two (type 2) unique parts.
 */
public class BookKey {
    public String prefix;
    public int type;
    public String key;
    public String secondKey;
}
