// Stand-in for the Android networking library's request priority (OkHttp runs requests in order, so it only travels with the request).
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
