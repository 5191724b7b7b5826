package com.ss.union.game.sdk.common.util.reflect;

/**
 * Another name for Reflect.
 */
public class ReflectHelper {
    public static Reflect onClass(String className) {
        return Reflect.forClass(className);
    }
}
