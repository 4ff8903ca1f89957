// Stand-in for the navigation SDK's network layer: an HTTP answer, or a failed request (code -1).
package com.tencent.navi.surport.net;

public class NetResult {
    private final int code;
    private final String data;

    NetResult(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public boolean success() {
        return code == 200;
    }

    public String getData() {
        return data;
    }
}
