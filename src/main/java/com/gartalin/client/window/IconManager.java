/*
 * Turns a numeric icon index into a PNG resource on the classpath and places it, scaled to the
 * control, as the graphic of a Labeled control such as a Button. IndexToName supplies file names
 * for indexes 1 to 50. GetImageStream opens the matching resource under IMAGE_DIR, and
 * SetLabeledIcon decodes it and wraps it in a BorderPane. A missing resource or an exception while
 * loading leaves the control with no graphic, because SetLabeledIcon catches every exception.
 */
package com.gartalin.client.window;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

import java.io.InputStream;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Labeled;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

public class IconManager {

    /**
     * The path where the icons are located
     */
    public static final String IMAGE_DIR = "/fsi-resources/icons/";

    /**
     * Returns an open stream that the caller must close, or null. For index 2 it opens IMAGE_DIR +
     * "002_home.png"; the leading slash makes the path start at the classpath root instead of this
     * class's package.
     */
    public static InputStream GetImageStream(short ImageIndex) {
        //Validate filename
        String FileName = IndexToName(ImageIndex);
        if (!StringUtils.isStringValid(FileName)) {
            return null;
        }
        //Load the image
        try {
            String fileName = FileName + ".png";
            return IconManager.class.getResourceAsStream(IMAGE_DIR + fileName);
        } catch (Exception e) {
            return null;
        }

    }

    public static void SetLabeledIcon(Labeled Btn, short ImageIndex) {
        SetLabeledIcon(Btn, ImageIndex, Pos.CENTER);
    }

    /**
     * Sizes are read from the control's current layout, so the result depends on when this runs;
     * before layout, the width and height may still be 0.
     */
    public static void SetLabeledIcon(Labeled Btn, short ImageIndex, Pos ImagePosition) {
        try {
            // The image is fitted into 0.8 × 0.75 = 60% of the control's size, with its aspect
            // ratio kept: a 100 by 40 button gives a fit box of 60 by 24.
            double width = Btn.getWidth() * 0.8;
            double height = Btn.getHeight() * 0.8;
            //Load image
            InputStream imgStream = GetImageStream(ImageIndex);
            // No stream means no icon, so any previous graphic is removed instead of being left in
            // place.
            if (imgStream == null) {
                Btn.setGraphic(null);
                return;
            }
            Image img;
            try {
                img = new Image(imgStream);
            } finally {
                // The finally closes the stream whether decoding succeeds or throws.
                imgStream.close();
            }
            //Create imageview
            ImageView imageView = new ImageView();
            imageView.setSmooth(true);
            imageView.setImage(img);
            imageView.setPreserveRatio(true);
            imageView.setFitWidth(width * 0.75);
            imageView.setFitHeight(height * 0.75);
            //Create layout
            BorderPane bp = new BorderPane();
            bp.setCenter(imageView);
            // The pane's maximum size is the 80% box, and the image's 75% fit sits centered inside
            // it by default.
            bp.setMaxSize(width, height);
            BorderPane.setAlignment(imageView, ImagePosition);
            BorderPane.setMargin(imageView, new Insets(0, 0, 0, 0));
            //Apply to labeled item
            Btn.setGraphic(bp);
            // A zero gap leaves no space between the graphic and any button text.
            Btn.setGraphicTextGap(0);
        } catch (Exception e) {
            // Any failure, including a decode or close error, is logged and the graphic is
            // cleared.
            LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, "Failed to set an icon to a button", e);
            Btn.setGraphic(null);
        }
    }

    /**
     * Gets the name for a specific icon index.
     *
     * @param index index to get the name of
     * @return name of the icon file
     */
    public static String IndexToName(short index) {
        // Indexes 1 to 50 map to zero-padded three-digit file names; every other index, including
        // 0 and negatives, returns an empty string. CommandButtonManager accepts icon indexes up
        // to 999, so indexes 51 to 999 have no name here.
        switch (index) {
            case 1:
                return "001_back";
            case 2:
                return "002_home";
            case 3:
                return "003_patient";
            case 4:
                return "004_rx";
            case 5:
                return "005_doc";
            case 6:
                return "006_drug";
            case 7:
                return "007_tp";
            case 8:
                return "008_queue";
            case 9:
                return "009_pickup";
            case 10:
                return "010_reports";
            case 11:
                return "011_order";
            case 12:
                return "012_eod";
            case 13:
                return "013_refill";
            case 14:
                return "014_sale";
            case 15:
                return "015_new_session";
            case 16:
                return "016_open";
            case 17:
                return "017_save";
            case 18:
                return "018_connect";
            case 19:
                return "019_disconnect";
            case 20:
                return "020_settings";
            case 21:
                return "021_copy";
            case 22:
                return "022_paste";
            case 23:
                return "023_save_screen";
            case 24:
                return "024_print_screen";
            case 25:
                return "025_update";
            case 26:
                return "026_help";
            case 27:
                return "027_about";
            case 28:
                return "028_checkmark_green";
            case 29:
                return "029_cross_red";
            case 30:
                return "030_filter";
            case 31:
                return "031_filter_delete";
            case 32:
                return "032_medicine_bottle";
            case 33:
                return "033_empty_circle";
            case 34:
                return "034_radio";
            case 35:
                return "035_checkbox_empty";
            case 36:
                return "036_checkbox_filled";
            case 37:
                return "037_checkmark_green_plain";
            case 38:
                return "038_cross_red_plain";
            case 39:
                return "039_download";
            case 40:
                return "040_down";
            case 41:
                return "041_up";
            case 42:
                return "042_left";
            case 43:
                return "043_right";
            case 44:
                return "044_enter_key";
            case 45:
                return "045_page_down";
            case 46:
                return "046_page_up";
            case 47:
                return "047_toggle_off";
            case 48:
                return "048_toggle_on";
            case 49:
                return "049_checkbox_filled_green";
            case 50:
                return "050_checkmark_yellow_plain";
            default:
                return "";
        }

    }
}
