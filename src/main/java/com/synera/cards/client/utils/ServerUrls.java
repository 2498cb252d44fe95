package com.synera.cards.client.utils;

/**
 * Server addresses. hostUrl has no trailing slash while baseUrl and appUrl do, so choose by
 * whether the appended path starts with a slash.
 */
public class ServerUrls {
    public static String clientJsonUrl = "https://cards-server.example/clientjson";
    public static String baseUrl = "https://cards-server.example/";
    // Same base as baseUrl; MApplication and ApplyDebugConfigListener copy baseUrl into both.
    public static String BASE_URL = baseUrl;
    public static String cardImageBase = baseUrl;
    public static String hostUrl = "https://cards-server.example";
    public static String appUrl = "https://cards-server.example/app/";
}
