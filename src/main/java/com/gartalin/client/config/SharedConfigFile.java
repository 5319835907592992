/*
 * Declares the settings kept in the shared configuration file, each with a default, and registers
 * all of them with the SettingsFileObject base so that it can read and write them. The constructor
 * first hands the file name, root tag, exception handler and encryption inputs to the base. It
 * then builds the settings, puts every setting except UpdateChannel in the "general" XML
 * container, and finally adds them to the file. Other classes read and change the values through
 * the public final fields; for example, the settings window reads six of them and writes them
 * back.
 */
package com.gartalin.client.config;

import com.gartalin.client.Version;
import com.gartalin.client.canvas.CanvasConstants;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.exceptions.FSIExceptionHandler;
import com.gartalin.library.java.settings.BooleanSettingObject;
import com.gartalin.library.java.settings.DoubleSettingObject;
import com.gartalin.library.java.settings.IntegerSettingObject;
import com.gartalin.library.java.settings.LongSettingObject;
import com.gartalin.library.java.settings.SettingsFileObject;
import com.gartalin.library.java.settings.StringSettingObject;

/**
 * Final, so the set of settings is fixed here. The package-private constructor means instances can
 * be created only from within this package.
 */
public final class SharedConfigFile extends SettingsFileObject
{
    /**
     * File name passed to the base class; where the file is placed is decided there.
     */
    private static final String FILENAME = "fsiclient.shared.cfg";
    //settings names
    private static final String TAG_UPDATE_CHANNEL = "update-channel";
    /**
     * Container given to every setting except UpdateChannel, which never gets SetXMLContainerName.
     */
    private static final String CONTAINER = "general";
    private static final String TAG_FONT = "font";
    private static final String TAG_CTRL_C_QUITS = "ctrl-c-quits";
    private static final String TAG_LOG_LEVEL = "logging-level";
    private static final String TAG_AUTO_OPEN_IMAGES = "auto-open-images";
    private static final String TAG_LEAVE_IMG_PANE_OPEN = "leave-img-pane-open";
    private static final String TAG_IMGS_ON_LEFT = "images-on-left";
    private static final String TAG_IMG_PANE_WIDTH = "image-pane-width";
    private static final String TAG_CONSOLE_ONLY_CAPTURE = "capture-console-only";
    private static final String TAG_LAST_SAVE_DIR = "last-save-dir";
    private static final String TAG_LAST_SESSION = "last-session";
    private static final String TAG_UPDATE_NOTES_VERSION = "update-notes-version";
    private static final String TAG_TRIAL_START = "trial-start";
    private static final String TAG_UPDATE_URL = "update-url";
    private static final String TAG_UPDATE_NOTES_URL = "update-notes-url";
    private static final String TAG_LICENSE_URL = "license-url";
    private static final String TAG_LOG_SERVER_HOST = "log-server-host";
    private static final String TAG_LOG_SERVER_PORT = "log-server-port";
    private static final String TAG_LOG_SERVER_USER = "log-server-user";
    private static final String TAG_LOG_SERVER_ADDRESSES = "log-server-addresses";
    //settings
    public final StringSettingObject UpdateChannel = new StringSettingObject(TAG_UPDATE_CHANNEL, Version.UpdateChannelTypes.DELTA.name().toUpperCase(), null);
    public final StringSettingObject LastSessionFileName = new StringSettingObject(TAG_LAST_SESSION, "", null);
    public final StringSettingObject LastSaveDirectory = new StringSettingObject(TAG_LAST_SAVE_DIR, "", null);
    /**
     * The final fields without initializers are each assigned exactly once in the constructor,
     * before any container call or AddSettings uses them.
     */
    public final StringSettingObject SelectedFont;
    public final StringSettingObject LogLevel;
    public final DoubleSettingObject UpdateNotesVersion;
    public final IntegerSettingObject ImagePaneWidth;
    public final BooleanSettingObject ControlCQuits;
    public final BooleanSettingObject AutoShowImages;
    public final BooleanSettingObject LeaveImagePaneOpen;
    public final BooleanSettingObject ImagesOnLeft;
    public final BooleanSettingObject CaptureConsoleOnly;
    /**
     * Start of the trial in milliseconds since the epoch, 0 until the trial has started.
     */
    public final LongSettingObject TrialStartDate;
    /**
     * Addresses of the update check, the update notes page and the licence check.
     */
    public final StringSettingObject UpdateURL, UpdateNotesURL, LicenseURL;
    /**
     * The SFTP server that log files and exception reports are sent to, and the addresses, split
     * by spaces or commas, at which its host key is trusted.
     */
    public final StringSettingObject LogServerHost, LogServerUser, LogServerAddresses;
    public final IntegerSettingObject LogServerPort;


    /**
     * The order matters: super first, then build the settings, then set containers, then
     * AddSettings. Calling SetXMLContainerName or AddSettings before a final field is assigned
     * would pass or dereference null.
     */
    SharedConfigFile(String RootTag, FSIExceptionHandler ExceptionHandler, String EncryptionKey, String IVData)
    {
        super(FILENAME, RootTag, ExceptionHandler, EncryptionKey, IVData);
        LastSessionFileName.SetXMLContainerName(CONTAINER);
        LastSaveDirectory.SetXMLContainerName(CONTAINER);
        SelectedFont = new StringSettingObject(TAG_FONT, CanvasConstants.FONTNAME, null);
        // The default is the lower-cased name of LoggingManager.MIN_LEVEL_ALLOWED, while
        // UpdateChannel stores an upper-cased name, so the two string settings use opposite case.
        LogLevel = new StringSettingObject(TAG_LOG_LEVEL, LoggingManager.MIN_LEVEL_ALLOWED.name().toLowerCase(), null);
        ControlCQuits = new BooleanSettingObject(TAG_CTRL_C_QUITS, false, null);
        AutoShowImages = new BooleanSettingObject(TAG_AUTO_OPEN_IMAGES, true, null);
        ImagesOnLeft = new BooleanSettingObject(TAG_IMGS_ON_LEFT, false, null);
        LeaveImagePaneOpen = new BooleanSettingObject(TAG_LEAVE_IMG_PANE_OPEN, false, null);
        // The default is 30; the settings dialog edits this value as text and parses it back.
        ImagePaneWidth = new IntegerSettingObject(TAG_IMG_PANE_WIDTH, 30, null);
        UpdateNotesVersion = new DoubleSettingObject(TAG_UPDATE_NOTES_VERSION, 0.0, null);
        CaptureConsoleOnly = new BooleanSettingObject(TAG_CONSOLE_ONLY_CAPTURE, false, null);
        TrialStartDate = new LongSettingObject(TAG_TRIAL_START, 0l, null);
        UpdateURL = new StringSettingObject(TAG_UPDATE_URL, "https://help.northwind.example/files/client/download.php", null);
        UpdateNotesURL = new StringSettingObject(TAG_UPDATE_NOTES_URL, "http://help.northwind.example/clientupdatenotes", null);
        LicenseURL = new StringSettingObject(TAG_LICENSE_URL, "http://licensing.example/files/client/license/check", null);
        LogServerHost = new StringSettingObject(TAG_LOG_SERVER_HOST, "sftp.vendor.example", null);
        // Default port 22, the standard SSH port used by SFTP.
        LogServerPort = new IntegerSettingObject(TAG_LOG_SERVER_PORT, 22, null);
        LogServerUser = new StringSettingObject(TAG_LOG_SERVER_USER, "sftp-user", null);
        // The default list is separated by spaces, which matches the split rule given for this
        // field.
        LogServerAddresses = new StringSettingObject(TAG_LOG_SERVER_ADDRESSES, "203.0.113.10 203.0.113.11 10.0.0.37", null);
        // Containers are set only after every field exists. LastSessionFileName and
        // LastSaveDirectory got theirs earlier, right after the super call.
        SelectedFont.SetXMLContainerName(CONTAINER);
        LogLevel.SetXMLContainerName(CONTAINER);
        ControlCQuits.SetXMLContainerName(CONTAINER);
        AutoShowImages.SetXMLContainerName(CONTAINER);
        ImagesOnLeft.SetXMLContainerName(CONTAINER);
        LeaveImagePaneOpen.SetXMLContainerName(CONTAINER);
        ImagePaneWidth.SetXMLContainerName(CONTAINER);
        UpdateNotesVersion.SetXMLContainerName(CONTAINER);
        CaptureConsoleOnly.SetXMLContainerName(CONTAINER);
        TrialStartDate.SetXMLContainerName(CONTAINER);
        UpdateURL.SetXMLContainerName(CONTAINER);
        UpdateNotesURL.SetXMLContainerName(CONTAINER);
        LicenseURL.SetXMLContainerName(CONTAINER);
        LogServerHost.SetXMLContainerName(CONTAINER);
        LogServerPort.SetXMLContainerName(CONTAINER);
        LogServerUser.SetXMLContainerName(CONTAINER);
        LogServerAddresses.SetXMLContainerName(CONTAINER);

        // The five calls register all twenty settings. A field left out of these calls is not
        // registered with the file.
        AddSettings(UpdateChannel, LastSessionFileName, LastSaveDirectory, SelectedFont, LogLevel, ImagePaneWidth);
        AddSettings(ControlCQuits, AutoShowImages, UpdateNotesVersion, ImagesOnLeft);
        AddSettings(LeaveImagePaneOpen, CaptureConsoleOnly);
        AddSettings(TrialStartDate, UpdateURL, UpdateNotesURL, LicenseURL);
        AddSettings(LogServerHost, LogServerPort, LogServerUser, LogServerAddresses);
    }


}
