package com.torbedor.iReader.read.ui;

/**
 * Told about zooming in an AbsZoomView.
 */
public interface OnZoomListener {
}
