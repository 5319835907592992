package com.gartalin.client.output;

/**
 * This class is to get all output data as numeric data
 * for analysis purposes!
 */
public class RAWReader {

    private final char[] rawData;

    public RAWReader(char[] RAWData){
        // Copied so that later changes to the caller's array do not alter the output.
        rawData = RAWData.clone();
    } // RAWReader (char[])

    @Override
    public String toString(){
        StringBuilder bld = new StringBuilder();

        // An empty array gives an empty string. The first value never gets the printable echo.
        if(rawData.length >= 1){
            // Add this regardless of message length
            bld.append((int)rawData[0]);

            if(rawData.length >= 1)
                for(int c = 1; c < rawData.length; c++){
                    bld.append(" ").append((int)rawData[c]);

                    // Only printable ASCII from '!' to '~' is echoed, and space is not. For
                    // example, {27, 65, 32} gives "27 65(A) 32".
                    if(rawData[c] >= '!' && rawData[c] <= '~')
                        bld.append("(").append(rawData[c]).append(")");
                }
        }

        return bld.toString();
    }
}
