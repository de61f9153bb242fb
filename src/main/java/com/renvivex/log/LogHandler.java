package com.renvivex.log;

/**
 * Receiver of every message logged through {@link L}, whatever {@link L#LOG_LEVEL} is. Register
 * with L.AddHandler.
 */
public interface LogHandler {
    /**
     * @param type level of the message: L.ERROR, L.WARN, L.INFO, L.DEBUG or L.VERBOS
     * @param TAG  tag
     * @param msg  message, may be null
     */
    void handleLog(int type, String TAG, String msg);
}
