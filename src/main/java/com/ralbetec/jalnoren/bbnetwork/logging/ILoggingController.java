/*
 * Contract for registering and unregistering logging listeners, and for transforming logged
 * content according to an integer state code.
 */
package com.ralbetec.jalnoren.bbnetwork.logging;

public interface ILoggingController {

    /**
     * 添加监听器
     */
    void addListener(ILoggingListener listener);

    /**
     * 移除监听器
     */
    void removeListener(ILoggingListener listener);

    /**
     * 解密
     */
    String decryption(int state, String content);

}
