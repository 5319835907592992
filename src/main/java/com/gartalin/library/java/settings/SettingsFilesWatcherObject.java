/*
 * Watches one directory for created, modified and deleted entries and passes each event whose file
 * name is registered to that file's listener. The constructor registers the directory with a new
 * WatchService. StartWatching launches a background thread that blocks on that service, and
 * StopWatching interrupts the thread and closes the service, which ends the loop. The name map is
 * synchronized because AddFileToWatchFor writes it while the watching thread reads it. Exceptions
 * thrown by a listener go to the exception handler, and watching continues.
 */
package com.gartalin.library.java.settings;

import com.gartalin.library.java.exceptions.FSIExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SettingsFilesWatcherObject {

    private final Path directoryToWatch;
    /**
     * Keyed by bare file name only, because events report entry names relative to the watched
     * directory; registering a second file with the same name replaces the first.
     */
    private final Map<Path, SettingsFileWatcherInterface> filesToWatchFor;
    private final FSIExceptionHandler exceptionHandler;

    private final WatchService watcher;

    private Thread watchingThread;

    public SettingsFilesWatcherObject(Path DirectoryToWatch, FSIExceptionHandler ExceptionHandler) throws Exception {
        if (DirectoryToWatch == null) {
            throw new IllegalArgumentException("Directory To Watch Is Invalid");
        }

        if (ExceptionHandler == null) {
            throw new IllegalArgumentException("Exception Handler Is Invalid");
        }

        directoryToWatch = DirectoryToWatch;
        filesToWatchFor = Collections.<Path, SettingsFileWatcherInterface>synchronizedMap(new HashMap<>());
        exceptionHandler = ExceptionHandler;

        WatchService newWatcher = null;
        try {
            newWatcher = FileSystems.getDefault().newWatchService();
            // Registration is not recursive; only entries directly inside this directory are
            // reported.
            directoryToWatch.register(newWatcher,
                    StandardWatchEventKinds.ENTRY_MODIFY,
                    StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_DELETE);
        } catch (IOException t) {
            // If the service opened but registration failed, it is closed here, and any close
            // failure is attached to the original exception.
            if (newWatcher != null) {
                try {
                    newWatcher.close();
                } catch (IOException closeEx) {
                    t.addSuppressed(closeEx);
                }
            }
            throw new Exception("Cannot register file system watcher", t);
        }
        watcher = newWatcher;
    }

    public void StartWatching() {
        // A new thread is made only when none exists or the current one reports an interrupt;
        // otherwise a repeated call does nothing.
        if (watchingThread == null || watchingThread.isInterrupted()) {
            watchingThread = new Thread(new fileChangeListenerRunnable());
            watchingThread.start();
        }
    }

    public void StopWatching() {
        if (watchingThread != null) {
            // The interrupt or the close makes a blocked take() throw, and the loop then returns.
            watchingThread.interrupt();
            try {
                watcher.close();
            } catch (IOException ex) {
                //we're stopping anyway, so the error is ignored.
            }
        }
    }

    public void AddFileToWatchFor(SettingsFileObject SettingsFile) {
        // Only the last path element is kept, so "conf/app.settings" is stored as "app.settings"
        // and matched against event names from the watched directory.
        Path filePath = new File(SettingsFile.FileName).toPath().getFileName();
        filesToWatchFor.put(filePath, SettingsFile);
    }

    private class fileChangeListenerRunnable implements Runnable {

        @Override
        public void run() {
            try {
                Thread.currentThread().setName("Listening for Changes to Settings File");
                WatchKey watchKey;
                boolean valid;
                do {
                    try {
                        // Blocks until the directory has pending events.
                        watchKey = watcher.take();
                    } catch (InterruptedException | ClosedWatchServiceException x) {
                        watcher.close();
                        return;
                    }
                    try {
                        for (WatchEvent<?> event : watchKey.pollEvents()) {
                            WatchEvent.Kind<?> kind = event.kind();

                            // OVERFLOW events carry no file name, so they cannot be matched to a
                            // listener.
                            if (kind == StandardWatchEventKinds.OVERFLOW) {
                                continue;  // overflow means some events were missed; they are skipped
                            }

                        try {
                            @SuppressWarnings("unchecked")
                            WatchEvent<Path> ev = (WatchEvent<Path>) event;

                            // An event with a count above one stands for repeated changes (an
                            // editor's truncate and write), and is handled once.
                            Path file = ev.context();

                            // ev.context() is the entry name relative to the watched directory.
                            if (filesToWatchFor.containsKey(file.getFileName())) {
                                // short random delay before notifying the settings file
                                try {
                                    // The delay falls in 150 to 399 ms or 250 to 999 ms: a draw of
                                    // 100 becomes 250 ms, and a draw of 600 stays 600 ms. The
                                    // delay runs on the watching thread, so later events wait
                                    // behind it.
                                    int randomNum = (int)(Math.random() * 1000);
                                    if (randomNum < 250) randomNum += 150;
                                    Thread.sleep(randomNum);
                                } catch (InterruptedException ex) {
                                    // The interrupt flag is restored, and the thread ends without
                                    // calling the listener.
                                    Thread.currentThread().interrupt();
                                    return;
                                }

                                SettingsFileWatcherInterface settingsFileInt = filesToWatchFor.get(file.getFileName());

                                settingsFileInt.FileSystemEventHappened(ev);
                            }
                        } catch (Exception ex) {
                            // A failing listener is reported, and the remaining events in this
                            // batch still run.
                            exceptionHandler.ExceptionOccured(ex);
                        }

                    }
                    } finally {
                        // reset() lets the key be signalled again; without it no further events
                        // would arrive. It returns false once the key is cancelled or the
                        // directory is no longer accessible, which ends the loop.
                        valid = watchKey.reset();
                        if (!valid) {
                            break;  // Exit if no longer valid
                        }
                    }
                } while (valid);
            } catch (Exception ex) {
                // Catches failures outside the per-event handler, such as an IOException from
                // closing the service.
                exceptionHandler.ExceptionOccured(ex);
            }
        }
    }

    /**
     * Called on the watching thread, once per matching event, after the random delay.
     */
    public interface SettingsFileWatcherInterface {
        public void FileSystemEventHappened(WatchEvent<Path> event);
    }
}
