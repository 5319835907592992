/*
 * Answers the server's terminal-type query with BaseConnection.TERM_TYPE, wrapping the library
 * handler so that each negotiation callback and flag is written to the debug log. The parent
 * builds every subnegotiation reply and decides every flag. The overrides only log before
 * returning its result, so the negotiation outcome is the same as with the bare library handler.
 */
package com.gartalin.client.connection.telnet;

import com.gartalin.client.connection.BaseConnection;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;

import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

/**
 * The TerminalTypeHandler sets the terminal type. the Terminal Type subnegotiation allows a telnet server
 * to determine the kind of terminal being emulated by an NVT client.
 */
@SuppressWarnings("NullableProblems")
public class TerminalTypeHandler extends TerminalTypeOptionHandler {

    private static final String optName = "TermType";

    public TerminalTypeHandler() {
        // Offers the option with WILL on connect and accepts the server's DO, but never sends DO
        // and refuses a WILL, so the terminal type flows only from client to server.
        super(BaseConnection.TERM_TYPE,true,false,true,false);
    }

    @Override
    public int[] answerSubnegotiation(int []suboptionData, int suboptionLength) {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "%s: answerSubneg: %d len\n",optName,suboptionLength);
        // The incoming data is passed on unchanged; the parent decides whether a reply naming the
        // terminal type is returned.
        return super.answerSubnegotiation(suboptionData,suboptionLength);
    }

    @SuppressWarnings("deprecation")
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
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: getInitRemote: %b\n",optName,ret);
        return ret;
    }
}
