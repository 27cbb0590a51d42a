/*
 * Holds one shared integer constant, LIST_INDEX_NUMBER, equal to 1.
 */
package net.fennefen.mykeyguard.utils;

/**
 * 常量类
 */
public class CoomUtils {

    public final static int LIST_INDEX_NUMBER = 1;
}
