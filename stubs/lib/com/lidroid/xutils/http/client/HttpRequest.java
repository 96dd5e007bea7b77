/*
 * Stand-in for xUtils' HttpRequest (com.lidroid:xutils, not served): the request methods used here.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
