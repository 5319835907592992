package com.gartalin.client.processor;

import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.output.ScreenBufferManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This will be used to report specific types of data to the server for specific commands that do not warrant a place to just collect
 * stuff in eventually, so that the actual Processor classes don't have to have guts about talking to the server directly. Provides a
 * clean and easy way to leverage the server/connection stuff.
 */
class ReportToServer
{

    /**
     * Report the current x/y co-ordinates of the cursor, which is what 0x1B 0x5B 0x36 0x6E means.
     */
    static void CursorPosition()
    {
        // Flush first so the reported position includes any output still buffered.
        ScreenBufferManager.ForceFlush();
        int column = ScreenBufferManager.CurrentColumn();
        int line = ScreenBufferManager.CurrentLine();

        // The numbers go out as decimal digit characters, line before column: line 5, column 12
        // gives ESC [ 5 ; 1 2 R.
        List<Character> toServer = new ArrayList<Character>();
        // 0x1B 0x5b LINE (digit(s)) ; COLUMN (digit(s)) 0x52
        toServer.add((char) 0x1B);
        toServer.add('[');
        for (char chr : String.valueOf(line).toCharArray())
            toServer.add(chr);
        toServer.add(';');
        for (char chr : String.valueOf(column).toCharArray())
            toServer.add(chr);
        toServer.add('R');
        // Now, send the reply.
        char[] data = new char[toServer.size()];
        for (int idx = 0; idx < data.length; idx++)
            data[idx] = toServer.get(idx);
        ConnectionManager.SendData(data);
    }

}
