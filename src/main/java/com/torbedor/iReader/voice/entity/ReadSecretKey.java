package com.torbedor.iReader.voice.entity;

/**
 * The server's key for reading the e-book of an audio book.
 */
public class ReadSecretKey {
    public String btnText;
    public String encStr;
    public String type;
}
