// Stand-in for the navigation SDK's network layer (not served by any registry): a GET request.
package com.tencent.navi.surport.net;

public class NetBuilder {
    String url;
    String contentType;

    public NetBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public NetBuilder setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }
}
