package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's error.
 */
public class UiError {
    public int errorCode;
}
