// Stand-in for the AnyThink (TopOn) mediation SDK (not available here).
package com.anythink.nativead.api;

public class ATNativePrepareInfo {
}
