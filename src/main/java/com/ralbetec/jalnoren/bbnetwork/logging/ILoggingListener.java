package com.ralbetec.jalnoren.bbnetwork.logging;

/**
 * Receives one request's log: onStart before the call, onEnd once it has ended.
 */
public interface ILoggingListener {

    void onStart(NetLogging logging);

    void onEnd(NetLogging logging);

}
