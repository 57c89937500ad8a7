/*
 * Stand-in for the Federation service's game settings: the game hands its product, version, client
 * and device details in here, and initFederation sends them through OnlineService. Online play is
 * on when the system property "federation.url" names the loopback server.
 */
package com.solsatra.android.GloftMC4M;

public final class FederationSettings {
    static String productId;
    static String ggi;
    static String gameVersion;
    static String platform;
    static String shop;
    static String clientName;
    static String userName;
    static String deviceId;

    private FederationSettings() {
    }

    public static boolean isOnlineEnabled() {
        return OnlineService.serverUrl() != null;
    }

    public static void setProductId(String s) {
        productId = s;
    }

    public static void setGgi(String s) {
        ggi = s;
    }

    public static void setGameVersion(String s) {
        gameVersion = s;
    }

    public static void setPlatform(String s) {
        platform = s;
    }

    public static void setShop(String s) {
        shop = s;
    }

    public static void setClientName(String s) {
        clientName = s;
    }

    public static void setClientSecret(String s) {
    }

    public static void setUserName(String s) {
        userName = s;
    }

    /** The device id that the ban list is checked against. */
    public static void setDeviceId(String id, boolean fromDevice) {
        deviceId = id;
    }

    /** The client id: product, GGI, version, platform and shop joined by ':'. */
    public static String getPrimaryValue() {
        return productId + ":" + ggi + ":" + gameVersion + ":" + platform + ":" + shop;
    }

    /** The anonymous account name. */
    public static String getSecondaryValue() {
        return clientName;
    }

    public static String getStatusInfo() {
        return new StringBuffer("client ").append(getPrimaryValue()).append(" user ").append(userName)
                .append(':').append(clientName).append(" device ").append(deviceId).toString();
    }

    /** Sends Federation's init and environment requests; their answers reach onRequestComplete. */
    public static void initFederation() {
        OnlineService.send("federationInit", FederationCodes.federationInit, "federationInit",
                "client", getPrimaryValue(), "product", productId, "platform", platform, "shop", shop,
                "client_name", clientName, "user", userName, "device", deviceId);
        OnlineService.send("eveInit", FederationCodes.eveInit, "eveInit", "version", gameVersion);
    }
}
