package com.jalnoren.aiolos;

/**
 * Switches for the SDK's log output, both off unless the app turns them on.
 */
public class AiolosLogConfig {

    private static final AiolosLogConfig INSTANCE = new AiolosLogConfig();

    public boolean logEnabled;
    public boolean debugEnabled;

    public static AiolosLogConfig getInstance() {
        return INSTANCE;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }
}
