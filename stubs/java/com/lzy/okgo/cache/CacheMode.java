// Stand-in for OkGo's CacheMode: NO_CACHE always asks the network, DEFAULT follows HTTP's cache rules.
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT,
    NO_CACHE
}
