package com.gartalin.client;

import com.gartalin.client.canvas.CanvasManager;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.config.SessionManager;
import com.gartalin.client.config.SettingsWindowManager;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.css.cssManager;
import com.gartalin.client.exceptions.ExceptionHandler;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.fonts.FontManager;
import com.gartalin.client.input.InputManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.output.ScreenBufferManager;
import com.gartalin.client.popups.InitialLoadWindow;
import com.gartalin.client.popups.PopupManager;
import com.gartalin.client.printing.PrinterManager;
import com.gartalin.client.processor.DataProcessor;
import com.gartalin.client.processor.destinations.ImageURLDestination;
import com.gartalin.client.update.UpdateManager;
import com.gartalin.client.update.UpdateNotes;
import com.gartalin.client.window.ImageManager;
import com.gartalin.client.window.StatusManager;
import com.gartalin.client.window.UITools;
import com.gartalin.client.window.WindowController;
import com.gartalin.client.window.WindowKeyboardShortcuts;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;
import com.sun.javafx.application.PlatformImpl;

import java.awt.Robot;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Security;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Tab;
import javafx.scene.image.Image;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * JavaFX entry point. main() does the setup needed before launch and shows the splash, start()
 * builds the window on the JavaFX thread, and closeRequested tears everything down and exits. The
 * static App, Stage and windowController fields stay null until start() assigns them.
 */
final public class Main extends Application {

    /**
     * Filename for the properties
     */
    private static final String PROP_FILE = "/fsi-resources/fsiclient.properties";
    /**
     * Properties key for the version
     */
    static final String VERSION_KEY = "version";
    /**
     * Property for the default version
     */
    static final String VERSION_DEF = "1000.000.00.00.00";
    /**
     * Name for the main thread
     */
    private static final String MAIN_THREAD_NAME = "Main Thread";
    /**
     * Name for the JavaFX thread
     */
    private static final String APP_THREAD_NAME = "Application Thread";
    /**
     * Instance of this class
     */
    public static Main App;
    /**
     * Global stage object
     */
    public static Stage Stage;
    /**
     * The properties object
     */
    final static Properties PROPERTIES = new Properties();
    /**
     * Boolean indicating whether or not the session is saved on exit
     */
    private final BooleanProperty saveOnExit;
    /**
     * When true the next close request will ignore and automatically get set to false
     */
    private final BooleanProperty ignoreCloseRequest;
    /**
     * Reference to the window controller
     */
    private static WindowController windowController;
    /**
     * The splash window
     */
    private static SplashWindow splashWindow;
    /**
     * Boolean indicating to create a new session.  Based on application parameter
     */
    private boolean creatingNewSession = false;
    /**
     * Reference to the object that we use to block input when the window is not in focus
     */
    private final InputManager.InputBlockerObject focusInputBlocker = new InputManager.InputBlockerObject("Not In Focus");
    /**
     * Reference to the main thread
     */
    private static Thread mainThread;
    /**
     * Reference to the JavaFX Thread object
     */
    private static Thread fxThread;
    /**
     * A listener that will block input if Application is not in focus
     */
    private final ChangeListener<Boolean> stageFocusListener = (observable, wasInFocus, nowInFocus) -> {

        // Acts only on a real change of focus. The same blocker instance is added on loss and
        // removed on gain, so each removal matches the earlier add.
        if (nowInFocus && !wasInFocus) {

            InputManager.RemoveInputBlocker(focusInputBlocker);

            PopupManager.FocusOnMostRecentPopup();

        } else if (!nowInFocus && wasInFocus) {

            InputManager.AddInputBlocker(focusInputBlocker);
        }
    };
    /**
     * Handle keypress events looking for cmd+q and alt+f4
     *
     * We have to catch this so we can set the ignoreCloseRequest Boolean to true
     */
    private final EventHandler<KeyEvent> quitKeyStrokeHandle = new EventHandler<KeyEvent>() {

        @Override
        public void handle(KeyEvent event) {

            // Cmd+Q counts only on macOS and Alt+F4 only on Windows. This is registered as an
            // event filter, so it sees the key before the window's own handlers do.
            if ((event.getCode() == KeyCode.Q && event.isMetaDown() && SystemExecutor.isMacOSX()) ||
                    (event.getCode() == KeyCode.F4 && event.isAltDown() && SystemExecutor.isWindows())) {

                // In full screen the flag is not set and the event is not consumed, so the key
                // keeps its normal handling.
                if (!Stage.isFullScreen()) {

                    ignoreCloseRequest.set(true);
                    // Don't let other listeners trigger on this event
                    event.consume();
                }
            }
        }
    };
    /**
     * Handles the close event
     */
    private final EventHandler<WindowEvent> closeRequested = new EventHandler<WindowEvent>() {

        @Override
        public void handle(WindowEvent event) {

            // If the ignore close request is true (set by the Quit keystrokes above), set to false and do nothing
            if (ignoreCloseRequest.get()) {

                // The flag is one-shot. It is cleared here so only the single close request that
                // follows the shortcut is dropped.
                event.consume();
                ignoreCloseRequest.set(false);

            } else {

                System.err.println("Close requested");

                // Consumed in this path too, so JavaFX does not hide the stage on its own. The
                // stage is closed below, after teardown.
                event.consume();

                // Background work that could start new activity (image downloads, update checks)
                // is stopped before popups close and the session is saved. Logging stops last so
                // every earlier step can still log. An exception skips the remaining steps, but
                // control still reaches the stage close and System.exit below.
                try {

                    // Attempt to cancel all image url downloads
                    ImageURLDestination.CancelAllTasks();

                    // Ask the update manager to stop checking for updates.  We are shutting down
                    UpdateManager.StopCheckingForUpdate();

                    // Ask the update manager to cancel the current task
                    UpdateManager.CancelCurrentTask();

                    // Close all the open popups
                    PopupManager.CloseAll();

                    // Save the session, if required
                    if (saveOnExit.get()) {
                        SessionManager.SaveSession(true);
                    }

                    // Cancel all image printing
                    PrinterManager.CancelAllImagePrinting();

                    // Disconnect from the connection manager
                    ConnectionManager.Disconnect();

                    // Shutdown the canvas manager
                    CanvasManager.Stop();

                    // Shutdown the config manager
                    ConfigManager.Stop();

                    // Shut down the window controller
                    windowController.Shutdown();

                    // Clear the default exception handler so we can set them a null exception handler and not trigger another exception
                    Thread.setDefaultUncaughtExceptionHandler(null);

                    // Get a reference to all the stacks
                    Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();

                    // Iterate through each thread to ensure it is killed
                    for (Map.Entry<Thread, StackTraceElement[]> entry : stacks.entrySet()) {

                        // Each thread has its own try, so an access or interrupt failure skips
                        // only that thread. The logger's writing thread is excluded so the logging
                        // calls below keep working.
                        try {

                            // Get a reference to the thread
                            Thread thread = entry.getKey();

                            // Ensure we have permission to alter the thread
                            thread.checkAccess();

                            // Clear the thread's exception handler
                            thread.setUncaughtExceptionHandler(null);

                            // Ignore the threads that WILL get killed.  No point in flagging when we know it is going to die
                            if (thread != Main.fxThread &&
                                    thread != Main.mainThread &&
                                    thread != Thread.currentThread() &&
                                    !thread.equals(Thread.currentThread()) &&
                                    thread.getState() != Thread.State.TERMINATED &&
                                    !LoggingManager.GetLowLevelLoggerObject().IsWritingThread(thread)) {

                                // Determine if we should kill this thread or not
                                boolean killThisThread = false;

                                // Iterate through the elements of the stack trace and if it is in FSI then kill it
                                for (StackTraceElement ele : thread.getStackTrace()) {

                                    // A thread is handled only if some frame belongs to a class
                                    // under the com.gartalin. package prefix. Threads running only JVM
                                    // or library code are left for System.exit. The stack is read
                                    // again here and can differ from the map's snapshot.
                                    if (ele.getClassName().startsWith("com.gartalin.")) {

                                        killThisThread = true;

                                        break;
                                    }
                                }

                                // If we should kill this thread let's see what is happening
                                if (killThisThread) {

                                    // Attempt a join on the thread
                                    thread.join(500);

                                    // If it's dead then we successfully joined
                                    if (thread.getState() == Thread.State.TERMINATED) {

                                        // Do not allow the process to continue, no reason to log that the thread is already dead
                                        continue;
                                    }

                                    // Log that we are force killing a thread
                                    LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Force Killing FSI Thread");

                                    // Log basic information about the thread
                                    LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Thread Name %s, ID %d", thread.getName(), thread.getId());
                                    // The state ordinal is logged alongside its name.
                                    LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Thread State: %s (%d)", thread.getState().name(), thread.getState().ordinal());

                                    // Use a stringbuilder to log the stack trace
                                    StringBuilder bld = new StringBuilder();

                                    for (StackTraceElement ele : thread.getStackTrace()) {

                                        bld.append("  ").append(ele.toString()).append('\n');
                                    }

                                    // Removes the trailing newline, for example "  a\n  b\n"
                                    // becomes "  a\n  b". The guard covers an empty stack from a
                                    // thread that ended since the join.
                                    if (bld.length() > 0) {

                                        bld.deleteCharAt(bld.length() - 1);
                                    }

                                    // After this the thread gets another 500 ms, then an interrupt
                                    // and 250 ms. With the first join, that is at most 1,250 ms
                                    // per thread. A thread that ignores the interrupt is only
                                    // logged and left to System.exit.
                                    LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Force-Killing FSI Thread\nStack Trace:\n%s", bld.toString());

                                    // Attempt to join once more
                                    thread.join(500);

                                    // Now interrupt the thread
                                    thread.interrupt();

                                    // Join one more time to interrupt stop
                                    thread.join(250);

                                    // Log the final state of the thread
                                    LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "New Thread State: %s (%d)", thread.getState().name(), thread.getState().ordinal());
                                }
                            }

                        } catch (Exception e) {

                            // The error is printed and the loop moves on to the next thread.
                            e.printStackTrace();
                        }
                    }

                    // Shutdown the logging manager
                    LoggingManager.StopLogging();

                } catch (Exception e) {

                    // Reached when a teardown step throws. Steps after it, including stopping
                    // logging, do not run.
                    e.printStackTrace();
                }

                try {

                    // Stage is set to null in the finally block, so title updates already queued
                    // with runLater skip the closed stage.
                    Stage.close();

                    App.stop();

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {

                    Stage = null;
                }

                // Exit the system
                System.exit(0);
            }
        }
    };

    /**
     * Main Entry Point
     *
     * @param args Command-line arguments
     */
    public static void main(final String[] args) {

        // Catch runtime exceptions thrown during startup
        try {

            // Set the thread to the main thread
            mainThread = Thread.currentThread();

            // Set the default version property first
            PROPERTIES.setProperty(VERSION_KEY, VERSION_DEF);

            // Load properties from file
            try (final InputStream input = Version.class.getResourceAsStream(PROP_FILE)) {

                // Values from the file override the default version set just above.
                PROPERTIES.load(input);

            } catch (IOException io) {

                io.printStackTrace();

                // Status 2 marks a properties failure, separate from status 1 for the startup
                // failures below.
                System.exit(2);
            }

            // The JavaFX toolkit is started here, before launch, because the splash window below
            // is a JavaFX stage and must be shown before launch.
            try {

                // Start the JavaFX platform
                PlatformImpl.startup(mainThread);

                // Initialize the config manager
                ConfigManager.Initialize();

                // Now initialize the version object
                Version.Initialize();

                // Now create the logger object
                LoggingManager.CreateLogger();

                // Next initialize the font manager
                FontManager.Initialize();

                // Disable the use of lcdtext
                System.setProperty("prism.lcdtext", "false");

                boolean showSplash = true;

                // Determine if we should show the splash or not
                for (String arg : args) {

                    // Any argument containing "version" in any case, such as "--Version",
                    // suppresses the splash. start() matches the same test, prints the version and
                    // exits.
                    if (arg.toLowerCase().contains("version")) {

                        showSplash = false;

                        break;
                    }
                }

                // Create a Splash Window
                if (showSplash) {
                    // splashWindow stays null when the splash is suppressed. start() checks for
                    // null before closing it.
                    splashWindow = new SplashWindow();
                    splashWindow.Show();
                }

                // Add the bouncy castle security provider
                Security.addProvider(new BouncyCastleProvider());

                // Now initialize the exception handler
                ExceptionHandler.Initialize();

                // Set the current thread's name
                Thread.currentThread().setName(MAIN_THREAD_NAME);

                // Request focus on the splash window
                if (showSplash) {

                    splashWindow.RequestFocus();
                }

            } catch (Exception e) {

                // Any failure here exits with status 1 before launch.
                e.printStackTrace();

                // Any exceptions here are unrecoverable errors
                System.exit(1);
            }

            // Start launching the application
            launch(args);

        } catch (RuntimeException e) {

            // Only runtime exceptions from the properties load or from launch reach here. They are
            // printed and main returns.
            e.printStackTrace();
        }
    }

    /**
     * Public constructor
     */
    public Main() {

        // Sessions are saved on close unless saveOnExit is set to false.
        saveOnExit = new SimpleBooleanProperty(true);
        ignoreCloseRequest = new SimpleBooleanProperty(false);
    }

    /**
     * Runs on the JavaFX thread. The configs are read before the arguments are parsed, so values
     * from the arguments override values from the files.
     */
    @Override
    public void start(final Stage stage) {

        // Save a reference to the JavaFX thread
        fxThread = Thread.currentThread();

        // Get the parameters for the application
        List<String> args = getParameters().getRaw();

        // Now load the configs
        ConfigManager.GetSharedConfig().ReadFromFile(true);
        ConfigManager.GetCustomConfig().ReadFromFile(true);

        // Parse the version parameter
        for (String arg : args) {

            // outputVersionOnly exits the process, so no UI is built when this matches.
            if (arg.toLowerCase().contains("version")) {

                outputVersionOnly();
            }
        }

        // Read the params for arguments
        String sessionConfigFile = readParamsForSession(getParameters());

        // Set the title on the window
        stage.setTitle("FSI Client - Java");

        // Set the modena style for all windows
        setUserAgentStylesheet(STYLESHEET_MODENA);

        // Proceed to read in the FXML file to build the UI
        try {

            // Get the resource URL instead of a genericized InputStream so JavaFX can resolve any extra fxml files properly since they package inside a jar
            final URL fxmlURL = getClass().getResource("/fsi-resources/Window.fxml");
            final FXMLLoader loader = new FXMLLoader(fxmlURL);

            // Instantiate the fxml window
            BorderPane rootPane = loader.load();

            // Init scene
            final Scene scene = new Scene(rootPane);

            // Set the styles for the scene
            scene.getStylesheets().addAll(cssManager.GetAllStyleSheets());

            // Display as a full window
            stage.initStyle(StageStyle.DECORATED);

            // Set the scene
            stage.setScene(scene);

            // Set the application logo
            final Image iconImg = new Image(getClass().getResourceAsStream("/fsi-resources/icon.png"));

            // Clear all icons
            stage.getIcons().clear();

            // Set the icon
            stage.getIcons().add(iconImg);

            // Show the stage
            stage.show();

            // Add a focus listener to the stage
            stage.focusedProperty().addListener(stageFocusListener);

            // Save a reference to the WindowController
            windowController = loader.getController();

            // Set the singleton of this class
            App = this;

            // Save the stage
            Main.Stage = stage;

            // Set the keyboard shortcuts in the window controller
            WindowKeyboardShortcuts.SetShortcuts();

            // Invoke the UITools display top pane function and default to show it.
            UITools.ToggleTopPane(true);

            // Initialize the Logging Manager
            LoggingManager.Initialize();

            // Set the exception handler for the JavaFX thread
            ExceptionHandler.SetExceptionHandler(Thread.currentThread(), APP_THREAD_NAME);

            // Set the keyboard shortcut helpers
            WindowKeyboardShortcuts.Initialize();

            // Show the developer tab on the alpha channel or higher
            SetDeveloperTab(Version.isUpdateChannelOrHigher(Version.UpdateChannelTypes.ALPHA));

            // Add an event to the stage to handle cmd+q and alt+f4 for proper closing functionality
            Stage.addEventFilter(KeyEvent.KEY_PRESSED, quitKeyStrokeHandle);

            // Handle close requests
            Stage.setOnCloseRequest(closeRequested);

            // Block the context menu, releasing the escape key on Windows
            Stage.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {

                // Creating the Robot can fail. The failure is ignored, and the context menu is
                // still consumed.
                try {

                    if (SystemExecutor.isWindows()) {

                        Robot rob = new Robot();

                        rob.keyRelease(java.awt.event.KeyEvent.VK_ESCAPE);
                    }

                } catch (Exception e) {

                }

                // Consumed in every case, so no context menu appears anywhere on the stage.
                event.consume();
            });

            // End Stage Setup Code
        } catch (IOException e) {

            // An FXML or icon load failure exits with status 1 before any manager is initialized.
            e.printStackTrace();

            // Unrecoverable
            System.exit(1);
        }

        // Catch exceptions in this block
        try {

            // Initialize the input manager
            InputManager.Initialize();

            // Now initialize the Window Controller
            windowController.Initialize();

            // Now initialize the CanvasManager
            CanvasManager.Initialize();

            // Now initialize the Screen Buffer Manager
            ScreenBufferManager.Initialize();

            // Now initialize the printer manager
            PrinterManager.Initialize();

            // Initialize the Settings Window Manager
            SettingsWindowManager.Initialize();

            // Initialize the data processor for parsing data
            DataProcessor.Initialize();

            // Now initialize the connection manager
            ConnectionManager.Initialize();

            // Hide the image pane
            ImageManager.HideImagePane();

            // Start the canvas
            CanvasManager.Start();

            // Initialize the update manager
            UpdateManager.Initialize();

            // On the ALPHA channel the skip file only skips this initial update check. On other
            // channels the check still runs. The Java version check below is skipped by the file
            // on any channel.
            if (new File(UpdateManager.SKIPFILENAME).exists()
                    && Version.GetUpdateChannel() == Version.UpdateChannelTypes.ALPHA) {

                // Just log a message and don't perform an update check
                LoggingManager.Log(LoggerObject.LOGLEVEL.WARNING, UpdateManager.SKIPFILENAME + " exists, skipping initial update check");

            } else {

                // Kick off the update check
                UpdateManager.CheckForUpdate(false);
            }

            // We've read in the file, but parameters override the config, re-evaluate the parameters
            readParametersAgain(getParameters());

            // Set focus on the connect button
            windowController.Connection_Connect.requestFocus();

            // Lastly Start the Config Manager
            ConfigManager.Start();

            // Show the update notes popup
            UpdateNotes.ShowIfNecessary();

            // Only show the opening pane if one hasn't been requested
            if (!creatingNewSession && !StringUtils.isStringValid(sessionConfigFile)) {

                // The load prompt is shown only when a previous session file name is recorded.
                // Otherwise start continues as a new session.
                if (StringUtils.isStringValid(ConfigManager.GetSharedConfig().LastSessionFileName.GetValue())) {

                    InitialLoadWindow ilw = new InitialLoadWindow(new StageCallback() {
                        @Override
                        public void onWindowShown(BaseStageWindow Window) {

                        }

                        @Override
                        public void onWindowHidden(BaseStageWindow Window, StageCallback.STAGE_RESPONSE Response) {

                            // POSITIVE loads the last session and falls back to the connect button
                            // if loading fails. OPTIONAL opens the session-open action. Any other
                            // response goes to connect.
                            if (Response == StageCallback.STAGE_RESPONSE.POSITIVE) {

                                if (!SessionManager.LoadSession(ConfigManager.GetSharedConfig().LastSessionFileName.GetValue())) {

                                    windowController.Connection_Connect.fire();
                                }

                            } else if (Response == StageCallback.STAGE_RESPONSE.OPTIONAL) {

                                windowController.Session_Open.fire();

                            } else {

                                windowController.Connection_Connect.fire();
                            }
                        }
                    });

                    ilw.Show();

                } else {

                    // With no last session recorded, the branch below fires the connect button.
                    creatingNewSession = true;
                }
            }

            // Check the creation of a new session
            if (creatingNewSession) {

                // When the prompt was shown, creatingNewSession is false and sessionConfigFile is
                // empty, so neither branch here runs and the prompt's callback decides.
                windowController.Connection_Connect.fire();

            } else {

                // A session file given as an argument is used instead of the prompt. If it fails
                // to load, the connect button is fired.
                if (StringUtils.isStringValid(sessionConfigFile)) {

                    if (!SessionManager.LoadSession(sessionConfigFile)) {

                        windowController.Connection_Connect.fire();
                    }
                }
            }

        } catch (final Exception e) {

            // The finally block still runs after a failure, so the splash is always closed and the
            // Java check still happens.
            LoggingManager.Display(LoggerObject.LOGLEVEL.EMERGENCY, e, null, "Failed Initializing", null);

        } finally {

            // Only check for a new java version if the skip file is absent
            boolean checkJava = true;

            // If checking for the file throws, checkJava stays true.
            try {

                // If the file exists do NOT check for a new java version
                if (new File(UpdateManager.SKIPFILENAME).exists()) {

                    checkJava = false;
                }

            } catch (Exception e) {

            }

            if (checkJava) {

                checkJavaVersion();
            }

            // Close the splash window
            if (splashWindow != null)
                splashWindow.Close();
        }
    }

    /**
     * Function to set the title of the window based on session data
     */
    static public void SetTitle() {

        // The title is the base text, then " - <session>" and " - <terminal>", each added only
        // when non-null and non-empty. It is built on the caller's thread and applied on the
        // JavaFX thread, and skipped while Stage is null, before start or after close.
        StringBuilder bld = new StringBuilder();

        bld.append("FSI Client - Java");

        String session = SessionManager.GetCleanSessionConfigFile();

        if (session != null && !session.isEmpty()) {

            bld.append(" - ").append(session);
        }

        if (StatusManager.getTerminalName() != null && !StatusManager.getTerminalName().isEmpty()) {

            bld.append(" - ").append(StatusManager.getTerminalName());
        }

        // Run later in the event that we are not in the Application thread
        Platform.runLater(new SafeRunnable("Set Stage Title") {

            @Override
            public void runThis() {

                if (Stage != null) {

                    Stage.setTitle(bld.toString());
                }
            }
        });
    }

    /**
     * Show or hide the developer tab
     *
     * @param ShowIt If true the tab will be shown
     */
    static public void SetDeveloperTab(boolean ShowIt) {

        // Do nothing with a NULL Window Controller
        if (windowController != null) {

            // Get the tabs, make sure to show only if it needs to be shown
            ObservableList<Tab> tabs = windowController.TabPane.getTabs();

            // Safe to repeat. The contains check keeps the tab from being added twice, and
            // removing an absent tab does nothing. An added tab goes at the end of the list.
            if (ShowIt) {

                if (!tabs.contains(windowController.Development_Tab)) {

                    tabs.add(windowController.Development_Tab);
                }

            } else {

                tabs.remove(windowController.Development_Tab);
            }
        }
    }

    /**
     * Get the window controller
     */
    public static WindowController getWindowController() {

        return windowController;
    }

    /**
     * Function to read the parameters list and handle specially named parameters
     *
     * @param Params The parameters from the App
     * @return Any parameter that is a .fjcfg file
     */
    private String readParamsForSession(Application.Parameters Params) {

        // Get the list
        List<String> rawParams = Params.getRaw();

        // The last matching argument wins. "new-session" clears any earlier name. A later .fjcfg
        // can set the name again, but creatingNewSession stays true and start() then ignores the
        // name.
        String configName = null;

        if (rawParams.size() > 0) {

            // Iterate through each parameter and search for .fjcfg terminating or the new-session parameter flag
            for (String param : rawParams) {

                if (param.endsWith("new-session")) {

                    configName = null;

                    creatingNewSession = true;

                } else if (param.endsWith(SessionManager.EXTENSION) || param.endsWith(SessionManager.EXTENSION + "\"")) {

                    // For config="C:\s.fjcfg" the '=' is at index 6, the start moves past it and
                    // the opening quote to 8, and the end drops the closing quote, giving
                    // C:\s.fjcfg. Quotes with no '=' before them are not stripped.
                    boolean inQuotes = (param.indexOf("=\"") > 0 && param.endsWith("\""));

                    int equalsIdx = param.indexOf("=");
                    int startIdx = 0;
                    int endIdx = param.length();

                    if (equalsIdx >= 0) {

                        startIdx = equalsIdx + 1;
                    }

                    if (inQuotes) {

                        startIdx++;
                        endIdx--;
                    }

                    configName = param.substring(startIdx, endIdx);

                    // Ensure the file is valid and readable
                    File configFile = new File(configName);

                    // A missing or unreadable file gives null. A later invalid .fjcfg argument
                    // therefore discards an earlier valid one.
                    if (!configFile.exists() || !configFile.canRead()) {

                        configName = null;
                    }
                }
            }
        }

        // Applied here and again near the end of start(), so the argument values override whatever
        // the steps in between set.
        readParametersAgain(Params);

        return configName;
    }

    /**
     * Re-read the parameters executed to search for specific keywords
     */
    private void readParametersAgain(Application.Parameters Params) {

        List<String> rawParams = Params.getRaw();

        for (String param : rawParams) {

            // Matched with contains, so "--outputLevel=DEBUG" passes "DEBUG". An argument holding
            // both keys only sets the logging level.
            if (param.contains("outputLevel=")) {

                String level = param.substring(param.indexOf("outputLevel=") + "outputLevel=".length());

                LoggingManager.SetLoggingLevel(level);

            } else if (param.contains("updateChannel=")) {

                String channel = param.substring(param.indexOf("updateChannel=") + "updateChannel=".length());

                Version.SetChannelType(channel);
            }
        }
    }

    /**
     * Output the current version and close.
     */
    private void outputVersionOnly() {

        // Printed without a trailing newline, then the process exits with status 0.
        System.out.print("FSI Client (Java) v" + Version.GetVersionFriendlyString() + " ("
                + Version.GetVersionBigDecimal() + ") " + Version.GetUpdateChannel().name().toLowerCase());

        // Exit after printing the version
        System.exit(0);
    }

    /**
     * Check the Java version to ensure the most recent Java 8 update. If not, display a
     * message to inform them how to update.
     */
    private void checkJavaVersion() {

        try {

            // Expects the "1.8.0_171" form. A version with no '_' returns without any message. For
            // "1.8.0_161" the major part is "1.8.0" and 161 < 170, so a message is shown. A
            // non-numeric suffix throws and is only logged.
            String jVersion = System.getProperty("java.version");

            int delim = jVersion.indexOf('_');

            if (delim <= -1) {

                return;
            }

            String majorVersion = jVersion.substring(0, delim);
            String minVerStr = jVersion.substring(delim + 1);
            int minorVersion = Integer.parseInt(minVerStr);

            StringBuilder message = new StringBuilder();

            if (!majorVersion.equals("1.8.0")) {

                message.append("Invalid Java Major Version: ").append(majorVersion).append("\n");

            } else {

                // Java 8 updates below 170 are reported.
                if (minorVersion < 170) {

                    message.append("Java 8 update level is too low: ").append(minVerStr).append("\n");
                }
            }

            if (message.length() != 0) {

                message.append("\nPlease update to the latest version of Java 8\n\n");
                message.append("https://www.java.com/en/download/manual.jsp");

                LoggingManager.Display(LoggerObject.LOGLEVEL.EMERGENCY, "Invalid Java Version",
                        message.toString().trim(), null);
            }

        } catch (Exception e) {

            LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, e);
        }
    }
}
