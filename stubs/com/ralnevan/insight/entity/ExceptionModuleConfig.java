// Stand-in for the crash/APM SDK (not available here).
package com.ralnevan.insight.entity;

import java.util.Arrays;
import java.util.List;

public class ExceptionModuleConfig {
    private static final List<String> MODULES = Arrays.asList("java", "native", "anr");

    public static int getModuleCount() {
        return MODULES.size();
    }

    public static Iterable<String> getModules() {
        return MODULES;
    }
}
