// Stand-in for the com.androidnetworking library, which can't be had here: only the calls that
// this app makes, with the HTTP work handed to OkHttp.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest get(String url) {
        return new ANRequest("GET", url, false);
    }

    /** A form body, from addBodyParameter. */
    public static ANRequest put(String url) {
        return new ANRequest("PUT", url, false);
    }

    /** A form body, from addBodyParameter. */
    public static ANRequest delete(String url) {
        return new ANRequest("DELETE", url, false);
    }

    /** A multipart POST of parameters and files. */
    public static ANRequest upload(String url) {
        return new ANRequest("POST", url, true);
    }
}
