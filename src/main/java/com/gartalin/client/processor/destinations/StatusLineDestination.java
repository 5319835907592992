package com.gartalin.client.processor.destinations;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.processor.DataProcessor;
import com.gartalin.client.window.StatusManager;
import com.gartalin.library.java.log.LoggerObject;

public class StatusLineDestination extends BaseDestinationType {

    private final StringBuilder fullLine = new StringBuilder();
    
    public StatusLineDestination() {
        super();
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name());
    }

    @Override
    protected void onAddData(char NewData) {
        if (NewData == '\u0003') {
            Finish();
        } else {
            this.fullLine.append(NewData);
        }

    }

    @Override
    protected boolean onFinish() {
        String statusLine = fullLine.toString();

        if (DataProcessor.isInFSHPALMode() && (statusLine.length() > 32)) {
            String ptr1Name = statusLine.substring(statusLine.length()-32);
            final String ptr2Name = ptr1Name.substring(8, 16).trim();
            final String ptr3Name = ptr1Name.substring(16, 24).trim();
            final String ptr4Name = ptr1Name.substring(24).trim();
            ptr1Name = ptr1Name.substring(0, 8).trim();

            StatusManager.Set(StatusManager.PARTS.PTR1, ptr1Name);
            StatusManager.Set(StatusManager.PARTS.PTR2, ptr2Name);
            StatusManager.Set(StatusManager.PARTS.PTR3, ptr3Name);
            StatusManager.Set(StatusManager.PARTS.PTR4, ptr4Name);
            statusLine = statusLine.substring(0, statusLine.length() - 32).trim();
        } else {
            StatusManager.Clear(StatusManager.PARTS.PTR1);
            StatusManager.Clear(StatusManager.PARTS.PTR2);
            StatusManager.Clear(StatusManager.PARTS.PTR3);
            StatusManager.Clear(StatusManager.PARTS.PTR4);
        }
        StatusManager.Set(StatusManager.PARTS.FSHPAL, statusLine);
        StatusManager.Show();
        
        return true;
    }

    @Override
    public String Name() {
        return "Status Line";
    }
}
