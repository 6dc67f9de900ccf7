package com.jalnoren.aiolos.interfaces;

/**
 * Listener of UsageReporter's sessions.
 */
public interface LifecycleListener {

    /** A pause ended part of the session after sessionDuration seconds. */
    void onSessionStart(boolean includeLast, long sessionDuration);

    /** A start: onPause is true when it opened a new session, timestamp the idle gap, sessionId the session id. */
    void onSessionEnd(boolean onPause, long timestamp, String sessionId);

    /** A stop, exit or crash after timestamp seconds. */
    void onSessionTimeout(long timestamp);
}
