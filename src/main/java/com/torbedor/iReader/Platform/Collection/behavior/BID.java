package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * Behaviour ids reported with listening events.
 */
public class BID {
    /** Why listening stopped; notRecord stops without noting a reason. */
    public enum TTSStopBy {
        notRecord,
        menu,
        timer,
        user
    }
}
