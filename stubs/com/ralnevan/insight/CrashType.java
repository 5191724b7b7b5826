// Stand-in for the crash SDK (not available here): the kinds of crash its reporters handle.
package com.ralnevan.insight;

public enum CrashType {
    LAUNCH,
    NATIVE
}
