/*
 * Reports the client's screen size to the server through the telnet window-size option, reading
 * columns and lines from ScreenBufferManager. The size is read once when the handler is built and
 * again each time local subnegotiation starts, so the value sent follows the screen at negotiation
 * time. Incoming subnegotiation is decoded only for the debug log; the reply and all four flags
 * come from the parent.
 */
package com.gartalin.client.connection.telnet;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.library.java.log.LoggerObject;

import org.apache.commons.net.telnet.TelnetOption;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;

/**
 * The WindowSizeHandler sets the screen size for the screen dimensions.
 */
@SuppressWarnings("JavaDoc")
public class WindowSizeHandler extends WindowSizeOptionHandler {

    private static final String optName = "TermType";

    public WindowSizeHandler()
    {
        // All four flags are true, so the client both sends and accepts WILL and DO for this
        // option.
        super(ScreenBufferManager.GetSize().Columns(), ScreenBufferManager.GetSize().Lines(),true,true,true,true);
    }

    @Override
    public int[] answerSubnegotiation(int []suboptionData, int suboptionLength) {
        // suboptionData  0 is TELOPT WINDOW SIZE
        // suboptionData  1 is TELOPT_SB_WIDTH_LARGE
        // suboptionData  2 is TELOPT_SB_WIDTH_SMALL
        // suboptionData  3 is TELOPT_SB_HEIGTH_LARGE
        // suboptionData  4 is  TELOPT_SB_HEIGHT_SMALL
        int colslarge = suboptionData[1];
        int colssmall = suboptionData[2];
        // Each dimension arrives as a high and a low byte: for data {31, 0, 132, 0, 43} this gives
        // 0*256+132 = 132 columns and 43 lines. An array shorter than five entries throws
        // ArrayIndexOutOfBoundsException on these reads.
        int columns = (colslarge * 256) + colssmall;
        int lineslarge = suboptionData[3];
        int linessmall = suboptionData[4];
        int lines = (lineslarge * 256) + linessmall;
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "%s: answerSubneg: %d col by %d lines\n",optName,columns,lines);
        // The decoded size is used only for the log line; the parent's reply is returned.
        return super.answerSubnegotiation(suboptionData,suboptionLength);
    }

    @SuppressWarnings("deprecation")
    @Override
    public int[] startSubnegotiationLocal() {
        // set up the integer array, including the option code
        int cols = ScreenBufferManager.GetSize().Columns();
        // Splits each dimension into a high and a low byte, so 300 columns gives 300/256 = 1 and
        // 300%256 = 44. Only sizes up to 65535 fit in the two bytes.
        int colsLarge = cols/256;
        int colsSmall = cols % 256;
        int lines = ScreenBufferManager.GetSize().Lines();
        int linesLarge = lines/256;
        int linesSmall = lines % 256;
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG,"%s: startSubLocal: %d %d, %d %d\n",optName,colsLarge,colsSmall,linesLarge,linesSmall);
        // 31 is the window size (NAWS) option code
        return new int[]{
                TelnetOption.WINDOW_SIZE,
                colsLarge,
                colsSmall,
                linesLarge,
                linesSmall
        };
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
