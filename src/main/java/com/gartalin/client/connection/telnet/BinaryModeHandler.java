/*
 * Handles the telnet BINARY option for the client: it asks for and agrees to binary transmission
 * in both directions. Its subnegotiation callbacks only write a debug line and return null, so no
 * subnegotiation data is ever sent for this option.
 */
package com.gartalin.client.connection.telnet;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;

import org.apache.commons.net.telnet.TelnetOption;
import org.apache.commons.net.telnet.TelnetOptionHandler;

/**
 * The Binary Mode Option Handler object.
 */
@SuppressWarnings("JavaDoc")
public class BinaryModeHandler extends TelnetOptionHandler {

    private static final String optName = "SuppressGA";

    public BinaryModeHandler()
    {
        // The flags after the option code are, in order, initLocal, initRemote, acceptLocal and
        // acceptRemote.
        super(TelnetOption.BINARY, true, true, true, true);
    }

    @Override
    public int[] answerSubnegotiation(int []suboptionData, int suboptionLength) {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "%s: answerSubneg: %d len\n",optName,suboptionLength);
        return null;
    }

    @Override
    public int[] startSubnegotiationLocal() {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: startSubnegLocal\n",optName);
        return null;
    }

    @Override
    public int[] startSubnegotiationRemote() {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: startSubnegRemote\n",optName);
        return null;
    }

}
