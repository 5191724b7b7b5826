// Stand-in for the Tanx ad SDK (not available here).
package com.alimm.tanx.core.utils;

public interface NotConfused {
}
