package com.jalnoren.aiolos.interfaces;

/**
 * Called when the exit upload has ended (or has been given up).
 */
public interface IOnExitListener {
    void onExit();
}
