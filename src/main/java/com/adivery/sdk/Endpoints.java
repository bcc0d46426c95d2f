/*
 * Holds the installation, ads and audience base URLs. The fields are public, static and mutable,
 * so each getter returns whatever value was last assigned.
 */
package com.adivery.sdk;

public class Endpoints {

    public static String installationUrl = "https://fetch.example/api/v1/installation";
    public static String adsUrl          = "https://fetch.example/api/v1/ads";
    public static String audienceUrl     = "https://audience.example";

    public static String getAdsUrl() {
        return adsUrl;
    }

    public static String getInstallationUrl() {
        return installationUrl;
    }

    public static String getAudienceUrl() {
        return audienceUrl;
    }
}
