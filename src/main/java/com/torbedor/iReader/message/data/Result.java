package com.torbedor.iReader.message.data;

/**
 * A message server answer: code 0 is success, body the parsed content.
 */
public class Result<T> {
    public int code;
    public String msg;
    public T body;
}
