package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's multi-part message.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
