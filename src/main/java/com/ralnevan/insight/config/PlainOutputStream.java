package com.ralnevan.insight.config;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * A request body written as is.
 */
public class PlainOutputStream extends FilterOutputStream {

    public PlainOutputStream(OutputStream out) {
        super(out);
    }
}
