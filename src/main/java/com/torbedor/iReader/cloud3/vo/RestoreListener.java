package com.torbedor.iReader.cloud3.vo;

/**
 * Told the book's restore data from the cloud (a list holding one RestoreRsp), or the error.
 */
public interface RestoreListener extends CloudListener {
}
