package com.jalnoren.aiolos;

/**
 * The SDK's settings and the values its parts share. The app sets baseUrl (and, if it needs,
 * platformType, useSystemDeviceId, imeiEnabled) before {@link Aiolos#init}; init fills the rest.
 */
public class AiolosConfig {

    /** Address of the analytics server, e.g. "http://127.0.0.1:8080". */
    public static String baseUrl = "";
    /** Packing of the app: "2" domestic (device ids while imeiEnabled), "3" with Play services (advertising id). */
    public static String platformType = "2";
    /** Whether the device id comes from the system (device key, or the advertising id on "3"). */
    public static boolean useSystemDeviceId;
    /** Whether IMEI, MAC and Android id go into uploads on platform "2". */
    public static boolean imeiEnabled;
    /** Sent as "gid" on platform "3"; nothing in the SDK sets it. */
    public static String guid = "";

    public static final String sdkVersion = "8.3";

    public static String appKey = "";
    public static String channel = "";
    public static String packageName = "";
    public static String appVersion = "";

    /** Set by UsageReporter at each new session. */
    public static String sessionId = "";
    /** Set by DeviceIdManager. */
    public static String deviceKey = "";
    public static String deviceKeyType = "";
}
