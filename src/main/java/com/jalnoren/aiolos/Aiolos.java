package com.jalnoren.aiolos;

/**
 * The analytics SDK's entry point.
 */
public class Aiolos {

    private static final Aiolos INSTANCE = new Aiolos();

    public static Aiolos getInstance() {
        return INSTANCE;
    }

    /** Records one event by its id. */
    public void recordEvent(String eventId) {
    }

    /** Records one event with a value and attributes. */
    public void recordEventWithValue(String eventId, String eventValue, String eventAttributes) {
    }

    public boolean isDebug() {
        return false;
    }
}
