package com.gartalin.client.processor.destinations;

import com.gartalin.client.Main;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.fileio.ConvertImageFileTask;
import com.gartalin.client.fileio.UploadFileObject;
import com.gartalin.client.fileio.UploadFileTask;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.BasicTextWindow;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.concurrent.AsyncTaskFinishedListener;

import java.io.File;
import java.util.Locale;

import javafx.application.Platform;
import javafx.stage.FileChooser;

public class UploadImageDestination extends BaseDestinationType {

    private final StringBuilder text = new StringBuilder();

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
        final String destinationFileName = text.toString().trim();

        if (StringUtils.isStringValid(destinationFileName)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String lcDestFileName = destinationFileName.toLowerCase(Locale.getDefault());
                    if (lcDestFileName.endsWith(".jpg") ||
                            (lcDestFileName.endsWith(".jpeg")) ||
                            (lcDestFileName.endsWith(".gif")) ||
                            (lcDestFileName.endsWith(".bmp")) ||
                            (lcDestFileName.endsWith(".png"))) {
                        // okay...
                    } else {
                        BasicTextWindow ew = new BasicTextWindow(null);
                        ew.SetTitle("Invalid Destination File Name");
                        ew.SetMessage("Invalid file name for destination.\n\nIt must be an image file.");
                        ew.Show();
                        return;
                    }

                    final ConvertImageFileTask.IMAGE_FILE_TYPES destFileType;
                    if (lcDestFileName.endsWith(".jpg") || lcDestFileName.endsWith(".jpeg")) {
                        destFileType = ConvertImageFileTask.IMAGE_FILE_TYPES.JPG;
                    } else if (lcDestFileName.endsWith(".gif")) {
                        destFileType = ConvertImageFileTask.IMAGE_FILE_TYPES.GIF;
                    } else if (lcDestFileName.endsWith(".bmp")) {
                        destFileType = ConvertImageFileTask.IMAGE_FILE_TYPES.BMP;
                    } else {
                        destFileType = ConvertImageFileTask.IMAGE_FILE_TYPES.PNG;
                    }

                    Platform.runLater(new SafeRunnable("Ask for image to upload") {
                        @Override
                        public void runThis() {
                            try {
                                FileChooser fc = new FileChooser();
                                fc.setTitle("Select Image to Upload");
                                fc.getExtensionFilters().clear();
                                fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("Image File",
                                        "*.jpg", "*.jpeg", "*.png", "*.gif", "*.bmp"));
                                final File selectedFile = fc.showOpenDialog(Main.Stage);
                                if (selectedFile == null) {
                                    return;
                                }

                                final ConvertImageFileTask imageTask = new ConvertImageFileTask(destFileType);
                                imageTask.AddFinishedListener(new AsyncTaskFinishedListener<File>() {
                                    @Override
                                    public void onSuccessful(File ConvertedImageFile) {
                                        if ((ConvertedImageFile == null) || (!ConvertedImageFile.exists()) || (!ConvertedImageFile.canRead())) {
                                            LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, "Converting Image Failed",
                                                    "Unable to locate and/or read converted image file for uploading.", null);
                                        } else {
                                            imageTask.CloseProgress();
                                            UploadFileObject uploadObject = new UploadFileObject(ConvertedImageFile, destinationFileName);
                                            UploadFileTask uploadTask = new UploadFileTask(UploadFileTask.UPLOAD_XFER_TYPE.SFTP);
                                            uploadTask.Start(uploadObject, false);
                                        }
                                    }

                                    @Override
                                    public void onCancelled() {
                                    }

                                    @Override
                                    public void onFailed(Throwable Exception) {
                                        LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR,
                                            Exception, null, "Convert Image Problem",
                                            "A problem occured when trying to convert the image.");
                                    }
                                });
                                UploadFileObject imageObject = new UploadFileObject(selectedFile, destinationFileName);
                                imageTask.Start(imageObject, false);
                            } catch (Exception e) {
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
        return "Upload Image File";
    }

}
