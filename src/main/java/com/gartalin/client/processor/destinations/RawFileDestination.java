package com.gartalin.client.processor.destinations;

import com.gartalin.client.Main;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.stage.FileChooser;

/**
 * Used for downloading image and other files from server.  Downloads all remaining data directly to file.
 */
public class RawFileDestination extends BaseDestinationType {

    private int currentSize = 0;
    private final int fileSize;
    private RandomAccessFile file;
    private StringBuilder fileName;
    private boolean toFileName = true;

    public RawFileDestination(int FileSize) {
        super();
        this.fileSize = FileSize;
        this.fileName = new StringBuilder();
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name());
    }

    @Override
    protected void onAddData(char NewData) {
        if (toFileName) {
            if (NewData == '\u0003') {
                this.toFileName = false;
                
                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Save File As");
                String initialFileName = this.fileName.toString();
                if (initialFileName.lastIndexOf(".") > -1) {
                    String extension = "*" + initialFileName.substring(initialFileName.lastIndexOf(".")).toLowerCase();
                    fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(extension.substring(2),
                         extension));
                } else {
                    fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Unknown File Type", "*"));
                }
                fileChooser.setInitialFileName(initialFileName);
                // The dialog runs on the JavaFX thread while this reader waits for the answer.
                FutureTask<File> chooser = new FutureTask<File>(() -> fileChooser.showSaveDialog(Main.Stage));
                Platform.runLater(chooser);
                File localFile;
                try {
                    localFile = chooser.get();
                } catch (Exception e) {
                    localFile = null;
                }
                
                if (localFile != null) {
                    try {
                        this.file = new RandomAccessFile(localFile, "rw");
                        this.file.setLength(0);
                    } catch (Exception e) {
                        LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, e, null,
                                "Problem Opening File",
                                "A problem occured while opening the local file to save data from the server");
                        try {
                            if (this.file != null) {
                                this.file.close();
                            }
                        } catch (IOException io) {
                        }
                        this.file = null;
                    }
                }
            } else {
                this.fileName.append(NewData);
            }
        } else {
            this.currentSize++;
            try {                
                if (this.file != null) {
                    this.file.write(NewData);
                }
            } catch (Exception e) {
                LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, e, null,
                        "Problem Writing File",
                        "A problem occured while downloading file from server");
                try {
                    if (this.file != null) {
                        this.file.close();
                    }
                } catch (IOException io) {
                }
                this.file = null;
            }
            if (this.currentSize >= this.fileSize) {
                Finish();
            }
        }
    }

    @Override
    protected boolean onFinish() {
        // Close file
        try {
            if (this.file != null) {
                this.file.close();
            }
        } catch (IOException io) {
            LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, io, null,
                    "Problem Closing File",
                    "A problem occured while closing the downloaded file from server");
        }
        this.file = null;
        return true;
    }

    @Override
    protected void onCleanUp() {
        if (this.file != null) { 
            try { this.file.close(); } catch (IOException e) {}
        }
    }

    @Override
    public String Name() {
        return "Download File From Server";
    }
}
