// Stand-in for OkGo's Progress: bytes saved so far and the download speed in bytes per second.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long speed;
}
