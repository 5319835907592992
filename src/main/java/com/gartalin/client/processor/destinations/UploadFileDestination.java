package com.gartalin.client.processor.destinations;

import com.gartalin.client.Main;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.fileio.UploadFileObject;
import com.gartalin.client.fileio.UploadFileTask;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.BasicTextWindow;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.application.Platform;
import javafx.stage.FileChooser;

/**
 * Asks the user for a local file and uploads it to the file name sent by the server.
 */
public class UploadFileDestination extends BaseDestinationType {

    private final StringBuilder text;

    public UploadFileDestination() {
        super();
        this.text = new StringBuilder();
        LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name());
    }

    @Override
    protected void onAddData(char NewData) {
        if (NewData == '\u0003') {
            Finish();
        } else {
            this.text.append(NewData);
        }
    }

    @Override
    protected boolean onFinish() {
        final String fileName = this.text.toString().trim();
        
        if (StringUtils.isStringValid(fileName)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (fileName.toLowerCase().contains("fsi") ||
                            fileName.toLowerCase().contains("pos")) {
                        String lowerCaseFileName = fileName.toLowerCase(Locale.getDefault());
                        if (lowerCaseFileName.endsWith(".dat") ||
                                (lowerCaseFileName.endsWith("run")) ||
                                (lowerCaseFileName.endsWith(".idx")) ||
                                (lowerCaseFileName.endsWith(".cfg"))) {
                            BasicTextWindow ew = new BasicTextWindow(null);
                            ew.SetTitle("Invalid Destination File Name");
                            ew.SetMessage("Invalid file name for destination.\n\nDestination: " + fileName);
                            ew.Show();
                            return;
                        }
                    }

                    String validExt = "*";
                    int periodPos = fileName.lastIndexOf('.');
                    int slashPos = fileName.lastIndexOf('/');
                    if ((periodPos > -1) && (periodPos < (fileName.length()-1)) && (periodPos > slashPos)) {
                        validExt = fileName.substring(periodPos+1).toLowerCase(Locale.getDefault());
                    }

                    String extDescription = validExt + " file";
                    final List<String> extensions = new ArrayList<>();
                    final List<FileChooser.ExtensionFilter> filters = new ArrayList<>();

                    if (!validExt.contentEquals("*")) {
                        extensions.add("*." + validExt);

                        switch (validExt) {
                            case "jpg": case "jpeg": {
                                extDescription = "JPG Image";
                                extensions.add("*.jpg");
                                extensions.add("*.jpeg");
                            } break;
                            case "gif": {
                                extDescription = "GIF Image";
                            } break;
                            case "bmp": {
                                extDescription = "Bitmap Image";
                            } break;
                            case "png": {
                                extDescription = "PNG Image";
                            } break;
                            case "zip": {
                                extDescription = "Compressed Zip";
                            } break;
                            case "csv": {
                                extDescription = "Comma Separated Values File";
                            } break;
                            case "txt": {
                                extDescription = "Text File";
                            } break;
                            case "pdf": {
                                extDescription = "PDF File";
                            } break;
                        }

                        StringBuilder bld = new StringBuilder();
                        bld.append(extDescription);
                        bld.append(" (");
                        boolean previous = false;
                        for (String ext : extensions) {
                            if (previous) { bld.append(", "); }
                            bld.append(ext);
                            previous = true;
                        }
                        bld.append(")");

                        filters.add(new FileChooser.ExtensionFilter(bld.toString(), extensions));
                    }
                    filters.add(new FileChooser.ExtensionFilter("Any File", "*"));

                    Platform.runLater(new SafeRunnable("Upload File") {
                        @Override
                        public void runThis() {
                            FileChooser fc = new FileChooser();
                            fc.setTitle("Select File To Upload");
                            fc.getExtensionFilters().clear();
                            fc.getExtensionFilters().addAll(filters);
                            File selFile = fc.showOpenDialog(Main.Stage);
                            if (selFile != null) {
                                UploadFileObject uploadObject = new UploadFileObject(selFile, fileName);
                                UploadFileTask task = new UploadFileTask(UploadFileTask.UPLOAD_XFER_TYPE.SFTP);
                                task.Start(uploadObject, false);
                            }
                        }
                    });
                }
            }).start();
        }
        return true;
    }


    @Override
    public String Name() {
        return "Upload File";
    }
}
