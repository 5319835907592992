package com.gartalin.client.processor.destinations;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

/**
 * Collects a video URL sent by the server.
 */
public class VideoURLDestination extends BaseDestinationType {

    private StringBuilder urlBuilder;

    public VideoURLDestination() {
        super();

        this.urlBuilder = new StringBuilder();
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name());
    }

    @Override
    protected void onAddData(char NewData) {
        if (NewData == '\u0003') {
            Finish();
        } else {
            this.urlBuilder.append(NewData);
        }
    }

    @Override
    protected boolean onFinish() {
        String url = this.urlBuilder.toString();
        if (StringUtils.isStringValid(url)) {
        }
        return true;
    }

    @Override
    public String Name() {
        return String.format("Video via URL - %s", this.urlBuilder.toString());
    }
}
