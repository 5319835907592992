/*
 * Receives each option negotiation the telnet client reports and writes its negotiation code and
 * option code to the debug log; it does nothing else.
 */
package com.gartalin.client.connection.telnet;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;

import org.apache.commons.net.telnet.TelnetNotificationHandler;

/**
 * The TelnetNotifyHandler logs the option negotiations received by this client.
 */

public class TelnetNotifyHandler implements TelnetNotificationHandler {
    @Override
    public void receivedNegotiation(int neg_code, int opt_code) {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Telnet Notification Handler: neg %d  opt %d\n",neg_code,opt_code);
    }
}
