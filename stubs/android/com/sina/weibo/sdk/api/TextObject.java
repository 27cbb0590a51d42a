package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's text object.
 */
public class TextObject {
    public String text;
}
