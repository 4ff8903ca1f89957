package com.tencent.recommendspot.constant;

/**
 * Addresses of the location web service. They are public static settings, like
 * TMMRecommendedBoardManager.webServiceKey, so an app can point them at another host before the
 * first request.
 */
public class MapApiUrls {
    //推荐上车点
    public static String tppSearchUrl = "https://apis.map.qq.com/ws/tpp/v1/search";
    //交通枢纽子区域的上车点
    public static String tlsSearchUrl = "https://apis.map.qq.com/ws/tls/v1/tpp/search";
    //交通枢纽围栏
    public static String fencesUrl = "https://apis.map.qq.com/ws/tls/v1/tpp/fences";
}
