package com.ss.union.game.sdk.common.util.reflect;

/**
 * Another name for Reflect.
 */
public class Reflector {
    public static Reflect forName(String className) {
        return Reflect.forClass(className);
    }
}
