package org.xutils.http;

/**
 * Stand-in for xUtils3's HttpMethod.
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE
}
