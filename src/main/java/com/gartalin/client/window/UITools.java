/*
 * Switches the top tab pane between its full height of 130 and the height of one button row (29),
 * and relabels the hide/show button to match. A static flag remembers the current state so the
 * no-argument toggle can flip it.
 */
package com.gartalin.client.window;

import com.gartalin.client.Main;

import javafx.scene.layout.Pane;

public class UITools {
	
	private static final int DEFAULT_TOP_HEIGHT = 130;
	public static final int BUTTON_WIDTH = 90;
	public static final int BUTTON_HEIGHT = 29;
	
	private static boolean topPaneIsShowing = true;
	
	public static boolean isTopPaneShowing(){
		return topPaneIsShowing ;
	}
	
	public static void ToggleTopPane(){
		ToggleTopPane(!topPaneIsShowing);		
	}
	
	/**
	 * true expands the pane and false collapses it; the flag is updated only after the pane and
	 * label have changed.
	 */
	public static void ToggleTopPane(boolean ShowIt){
		Pane pane = Main.getWindowController().TopPane ;				
		if(ShowIt){
			Main.getWindowController().Hide_Tab_Button.setText("Hide Tabs");
			pane.setPrefHeight(DEFAULT_TOP_HEIGHT);				
		}else{			
			Main.getWindowController().Hide_Tab_Button.setText("Show Tabs");
			pane.setPrefHeight(BUTTON_HEIGHT);
		}
		if(topPaneIsShowing != ShowIt ){
			topPaneIsShowing = ShowIt ;
		}
	}
	
	
}
