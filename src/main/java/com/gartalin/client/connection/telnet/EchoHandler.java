package com.gartalin.client.connection.telnet;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;

import org.apache.commons.net.telnet.EchoOptionHandler;

/**
 * The Echo Option Handler object.
 */
public class EchoHandler extends EchoOptionHandler {
    /**
     * Prefixes every debug line from this handler so its negotiation steps can be told apart from
     * other options in the log.
     */
    private static final String optName = "Echo";

    public EchoHandler()
    {
        // The EchoOptionHandler arguments are initLocal, initRemote, acceptLocal and acceptRemote.
        // With all four true, echo is requested both ways at connect and the peer's DO and WILL
        // are accepted.
        super(true, true, true, true);
    }

    /**
     * Answer requests for subnegotiation.
     *
     * <p>This method is invoked when a subnegotiation request is received.
     * If it returns null, no response is send.  Otherwise, the response
     * array is send as a subnegotiation response.</p>
     *
     * @param suboptionData    the sub-option data (may be empty)
     * @param suboptionLength  the length of data in suboptionData
     * @return array of data to send as subnegotiation response, or null for no reponse.
     */
    @Override
    public int[] answerSubnegotiation(int []suboptionData, int suboptionLength) {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "%s: answerSubneg: %d len\n",optName,suboptionLength);

        // Logging happens before delegating, so the reply sent is exactly the superclass's and the
        // data is not altered here.
        return super.answerSubnegotiation(suboptionData,suboptionLength);
    }

    /**
     * Return subnegotiation data to send when the option is first
     * acknowledged as active on the local side.
     *
     * <p>This method is invoked when we request to turn on the local
     * side of an option and remote side acknowledges this.  If null
     * is returned, then no subnegotiation is done as part of this
     * startup.</p>
     *
     * @return a byte array of data to send as subnegotiation
     */
    @Override
    public int[] startSubnegotiationLocal() {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: startSubnegLocal\n",optName);
        return super.startSubnegotiationLocal();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] startSubnegotiationRemote() {
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: startSubnegRemote\n",optName);
        return super.startSubnegotiationRemote();
    }

    /**
     * Logs and returns whether a DO request for this option is accepted.
     *
     * @return true if a DO request should be accepted
     */
    @Override
    public boolean getAcceptLocal() {
        // The flag is read first and logged unchanged. These getter overrides add only a debug
        // line per query; the constructor flags still decide the negotiation.
        boolean ret = super.getAcceptLocal();
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: getAcceptLocal: %b\n",optName,ret);
        return ret;
    }

    /**
     * Logs and returns whether a WILL request for this option is accepted.
     *
     * @return true if a WILL request should be accepted
     */
    @Override
    public boolean getAcceptRemote() {
        boolean ret = super.getAcceptRemote();
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: getAcceptRemote: %b\n",optName,ret);
        return ret;
    }

    /**
     * Logs and returns whether a WILL request is sent for this option on connection.
     *
     * @return true if a WILL request should be sent
     */
    @Override
    public boolean getInitLocal() {
        boolean ret = super.getInitLocal();
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: getInitLocal: %b\n",optName,ret);
        return ret;
    }

    /**
     * Logs and returns whether a DO request is sent for this option on connection.
     *
     * @return true if a DO request should be sent
     */
    @Override
    public boolean getInitRemote() {
        boolean ret = super.getInitRemote();
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: getInitRemote: %b\n",optName,ret);
        return ret;
    }
}
