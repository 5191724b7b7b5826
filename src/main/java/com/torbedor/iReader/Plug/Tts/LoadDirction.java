package com.torbedor.iReader.Plug.Tts;

/**
 * Which way read-aloud text is taken from a position; the ordinal is the engine's direction
 * (0 forwards from the position, 1 backwards from it).
 */
public enum LoadDirction {
    next_here,
    pre
}
