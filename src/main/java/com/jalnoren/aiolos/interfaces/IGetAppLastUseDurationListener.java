package com.jalnoren.aiolos.interfaces;

/**
 * Receives the app's total use time (seconds) of the last session, at the next new session.
 */
public interface IGetAppLastUseDurationListener {
    void receive(long duration);
}
