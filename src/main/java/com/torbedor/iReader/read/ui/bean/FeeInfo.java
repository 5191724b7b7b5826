package com.torbedor.iReader.read.ui.bean;

/**
 * Whether a chapter is free to read or listen to, and its fee type (0 free).
 */
public class FeeInfo {
    public boolean isFree;
    public int feeType;
}
