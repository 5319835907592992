/*
 * Wraps the library's Suppress Go-Ahead option handler so that each callback the telnet client
 * makes is written to the debug log before the parent's answer is returned unchanged.
 * Subnegotiation replies and all four negotiation flags come from the parent, so this class
 * changes no protocol behaviour.
 */
package com.gartalin.client.connection.telnet;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;

import org.apache.commons.net.telnet.SuppressGAOptionHandler;

/**
 * The Suppress GA Option Handler object.
 */
@SuppressWarnings("JavaDoc")
public class SuppressGAHandler extends SuppressGAOptionHandler {

    private static final String optName = "SuppressGA";

    public SuppressGAHandler()
    {
        // Sends WILL and DO for this option on connect and accepts both DO and WILL from the
        // server; the flags are initLocal, initRemote, acceptLocal and acceptRemote, in that
        // order.
        super(true, true, true, true);
    }

    @Override
    public int[] answerSubnegotiation(int []suboptionData, int suboptionLength) {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "%s: answerSubneg: %d len\n",optName,suboptionLength);
        return super.answerSubnegotiation(suboptionData,suboptionLength);
    }

    @Override
    public int[] startSubnegotiationLocal() {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: startSubnegLocal\n",optName);
        return super.startSubnegotiationLocal();
    }

    @Override
    public int[] startSubnegotiationRemote() {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: startSubnegRemote\n",optName);
        return super.startSubnegotiationRemote();
    }

    @Override
    public boolean getAcceptLocal() {
        // The flag is read from the parent first, so the logged value is exactly the one returned.
        boolean ret = super.getAcceptLocal();
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: getAcceptLocal: %b\n",optName,ret);
        return ret;
    }

    @Override
    public boolean getAcceptRemote() {
        boolean ret = super.getAcceptRemote();
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: getAcceptRemote: %b\n",optName,ret);
        return ret;
    }

    @Override
    public boolean getInitLocal() {
        boolean ret = super.getInitLocal();
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: getInitLocal: %b\n",optName,ret);
        return ret;
    }

    @Override
    public boolean getInitRemote() {
        boolean ret = super.getInitRemote();
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,String.format("%s: getInitRemote: %b\n",optName,ret));
        return ret;
    }
}
