package org.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils3's RequestParams: a URL with body parameters (strings and files).
 */
public class RequestParams {
    private final String uri;
    final List<String[]> bodyParams = new ArrayList<>();
    final List<Object[]> fileParams = new ArrayList<>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** A file makes the request a multipart/form-data upload. */
    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[]{name, file});
    }
}
