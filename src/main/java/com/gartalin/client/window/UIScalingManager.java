/*
 * Keeps the UI scale factor as static state and turns unscaled pixel sizes into scaled ones by
 * multiplying, which gives the button sizes and popup dimensions. It also records whether the main
 * window's top tab pane is expanded, and sets that pane's height and the toggle button's label to
 * match. resizePane rescales an existing pane from the previous scale to the current one.
 */
package com.gartalin.client.window;

import com.gartalin.client.Main;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Labeled;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;

public class UIScalingManager
{
    // Constants
    private static final int DEFAULT_DPI = 96;
    
    private static final int DEFAULT_TOP_HEIGHT = 130;
    private static final int DEFAULT_TOP_TOGGLE_HEIGHT = 26;
    private static final int DEFAULT_BOTTOM_HEIGHT = 30;
    private static final int MIN_WIDTH = 1024, MIN_HEIGHT = 700;
    private static final int BUTTON_WIDTH = 90;
    private static final int BUTTON_HEIGHT = 30;
    
    private static final int DEFAULT_FONT_SIZE = 11;
    
    private static boolean initialized = false;

    // Static Variables	
    private static Double scale = 1.0;
    private static Double lastScale = 1.0;
            
    public static void Initialize()
    {
        // The flag makes every call after the first do nothing.
        if (initialized) return;
        
        initialized = true;
    }
    
    public static double GetCurrentScale()
    {
        return scale;
    }
    
    public static double GetCorrectedDouble(double Original)
    {	
        // A button width of 90 at scale 1.25 gives 112.5.
        return Original * scale;
    }
    
    public static final double GetButtonWidth()
    {
        return GetCorrectedDouble(BUTTON_WIDTH);
    }
    
    public static final double GetButtonHeight()
    {
        return GetCorrectedDouble(BUTTON_HEIGHT);
    }
  
    private static boolean topPaneIsShowing = true;
            
    public static boolean isTopPaneShowing()
    {
        return topPaneIsShowing;
    }
    
    public static void ToggleTopPane()
    {
        // Flips the current state and passes it on; the one-argument form does the work.
        ToggleTopPane(!topPaneIsShowing);
    }
    
    public static void ToggleTopPane(boolean ShowIt)
    {
        final Pane pane = Main.getWindowController().TopPane;

        // Shown uses the full top height, 130 scaled; hidden shrinks the pane to one button's
        // height.
        if (ShowIt)
        {
            Main.getWindowController().Hide_Tab_Button.setText("Hide Tabs");
            pane.setPrefHeight(GetCorrectedDouble(DEFAULT_TOP_HEIGHT));
        }
        else
        {
            Main.getWindowController().Hide_Tab_Button.setText("Show Tabs");
            pane.setPrefHeight(GetCorrectedDouble(UITools.BUTTON_HEIGHT));
        }

        // The state is stored after the UI is updated, so a call with the current state still
        // reapplies the label and the height.
        if (topPaneIsShowing != ShowIt)
        {
            topPaneIsShowing = ShowIt;
        }
    }
    
    private static void resizePane(Pane ResizeMe)
    {
        // Expects the first child to be a TitledPane whose content is a GridPane; any other layout
        // throws ClassCastException.
        final TitledPane titledPane = (TitledPane) ResizeMe.getChildren().get(0);
        final GridPane gridPane = (GridPane) titledPane.getContent();

        // Removes the old scale before applying the new one. A left padding of 10 with lastScale 1
        // and scale 1.5 becomes 15, and since the scale is above 1.49 the top and bottom get 2
        // more, giving 17.
        double padding = gridPane.getPadding().getLeft() / lastScale * scale;
        double heightAdj = 1;
        if (scale > 1.49) heightAdj += 1;
        if (scale > 1.99) {heightAdj += 1;}
        
        gridPane.setPadding(new Insets(padding + heightAdj, padding, padding + heightAdj, padding));

        // The width is rescaled the same way, starting from the current laid-out width.
        double width = ResizeMe.getWidth() / lastScale * scale;
        ResizeMe.setPrefWidth(width);
    }

    @SuppressWarnings("unused")
    private static void setFontForChildren(Node ChildrenOfThis, Font ToThisFont)
    {
        // Walks the whole node tree and sets the font on every Labeled, including Labeled nodes
        // that are also Parents.
        if (ChildrenOfThis instanceof Labeled)
        {
                ((Labeled) ChildrenOfThis).setFont(ToThisFont);
        }

        if (ChildrenOfThis instanceof Parent)
        {
            for (Node child : ((Parent) ChildrenOfThis).getChildrenUnmodifiable())
            {
                setFontForChildren(child, ToThisFont);
            }
        }
    }
}
