package com.ralnevan.insight.config;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A request body compressed with gzip.
 */
public class GzipOutputStream extends GZIPOutputStream {

    public GzipOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
