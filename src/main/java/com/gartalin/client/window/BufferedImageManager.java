/*
 * Keeps a process-wide map from a single character key to a JavaFX Image and shows a stored image
 * in one shared full-image window. SetImage and GetImage use the static map directly.
 * ShowImageWindow defers its lookup to the JavaFX thread, so it uses whatever image is stored when
 * that queued task runs. Reset and CloseImageWindow close the shared window only if it is showing.
 */
package com.gartalin.client.window;

import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.FullImageWindow;
import com.gartalin.library.java.log.LoggerObject;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.image.Image;

public class BufferedImageManager {
    private static final Map<Character, Image> images = new HashMap<>();
    private static FullImageWindow imageWindow = new FullImageWindow(null);

    static void Initialize() {
    // Do nothing
    }

    public void Reset() {
        if (imageWindow != null && imageWindow.isShowing()) {
            imageWindow.Close();
        }
        images.clear();
    }

    /**
     * A null Image removes the key instead of storing null, so GetImage returns null for both a
     * removed key and a key that was never set.
     */
    public static void SetImage(char Index, Image Image) {
        if (Image != null) {
            images.put(Index, Image);
        } else if (images.get(Index) != null) {
            images.remove(Index);
        }
    }

    public static Image GetImage(char Index) {
        if (images.containsKey(Index)) {
            return images.get(Index);
        }
        return null;
    }

    public static void ShowImageWindow(char Index) {
        Platform.runLater(new SafeRunnable("Show Buffered Image " + Index) {
            @Override
            public void runThis() {
                try {
                    if (images.get(Index) != null) {
                        // An open window is reused and only its image is swapped; otherwise a new
                        // window is created and kept in the shared field, so later calls can reuse
                        // or close it.
                        if (imageWindow != null && imageWindow.isShowing()) {
                            imageWindow.ChangeImage(images.get(Index));
                        } else {
                            imageWindow = new FullImageWindow(null);
                            imageWindow.Show(images.get(Index));
                        }
                    }
                } catch (Exception e) {
                    LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL, e, null, "Cannot Show Buffered Image Window " + Index, "Something happened when we tried to show the buffered image window.");
                }
            }
        });
    }

    public static void CloseImageWindow() {
        if (imageWindow != null && imageWindow.isShowing()) {
            imageWindow.Close();
        }
    }
}
