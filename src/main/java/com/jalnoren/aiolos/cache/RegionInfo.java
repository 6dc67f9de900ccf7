package com.jalnoren.aiolos.cache;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The device's region as the device itself tells it: the country of the mobile network (else of
 * the locale) and the carrier's name. Province and city have no source on the device and stay "".
 */
public class RegionInfo {

    private static final RegionInfo INSTANCE = new RegionInfo();

    private boolean ready;
    private String country = "";
    private String carrier = "";

    public static RegionInfo getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountry = telephony == null ? null : telephony.getNetworkCountryIso();
        country = networkCountry == null || networkCountry.isEmpty()
                ? Locale.getDefault().getCountry() : networkCountry.toUpperCase(Locale.ROOT);
        String name = telephony == null ? null : telephony.getNetworkOperatorName();
        carrier = name == null ? "" : name;
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getCarrier() {
        return carrier;
    }
}
