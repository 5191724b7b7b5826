package com.torbedor.iReader.core.serializedEpub;

/**
 * The serialized-EPUB data that the read-order manager keeps for the open book.
 */
public class EpubData {
}
