/*
 * Builds an input-blocking utility popup of client settings, laid out on a grid of four columns
 * and six rows, with check boxes and a two-digit numeric field for the image-pane width. Save
 * records a positive response and closes the stage, while Cancel closes it without setting one.
 * Two more buttons act at once: one opens the font picker, the other clears the stored image
 * window geometry in the session config. Focus goes to Cancel when the window is shown or asked to
 * take focus.
 */
package com.gartalin.client.config;

import com.gartalin.client.Main;
import com.gartalin.client.canvas.CanvasManager;
import com.gartalin.client.popups.BasePopupWindow;
import com.gartalin.client.popups.FontPickerWindow;
import com.gartalin.client.window.ImageManager;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;
import com.gartalin.library.javafx.widgets.FSITextField;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.stage.StageStyle;

final class SettingsWindow extends BasePopupWindow implements StageCallback 
{	
	private static final double height = 450;
	private static final double width = 550;
	
	private Button cancelButton;
	private Button acceptButton;
	
	/**
	 * Package-private, so other classes in this package can read or preset these choices; nothing
	 * in this class reads them.
	 */
	CheckBox CtrlCForceQuits;
	CheckBox AutoOpenImages;
	CheckBox ImagesOnLeft;
	CheckBox LeaveImagePaneOpen;
	CheckBox ConsoleOnly;
	
	FSITextField ImagePaneWidth;
	
	/**
	 * Lets Enter in the width field act like clicking Save, by firing the accept button.
	 */
	private final EventHandler<ActionEvent> enterHandler = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent arg0) 
        {
            // acceptButton is assigned in childOnBuildStage, so this handler relies on the stage
            // having been built first.
            acceptButton.fire();    
        }
	};
	
	SettingsWindow(StageCallback Callback)
	{
		super(Callback);
	}
	
	@Override
	protected String getTitle() 
	{
		return "Settings Window";
	}
	
	@Override
	protected boolean ShouldBlockInput() 
	{
		return true;
	}
	
	@Override
	protected boolean childOnBuildStage() 
	{
		GridPane gridPane = new GridPane();
	    gridPane.setHgap(0);
	    gridPane.setVgap(0);
	    gridPane.setPadding(new Insets(10, 10, 10, 10));

	    // 100 / 4 is integer division giving exactly 25, so the four columns fill the full width.
	    ColumnConstraints column0 = new ColumnConstraints(); column0.setPercentWidth(100 / 4);
	    ColumnConstraints column1 = new ColumnConstraints(); column1.setPercentWidth(100 / 4);
	    ColumnConstraints column2 = new ColumnConstraints(); column2.setPercentWidth(100 / 4);
	    ColumnConstraints column3 = new ColumnConstraints(); column3.setPercentWidth(100 / 4);

	    // The float cast avoids integer division, where 1 / 6 would give 0. Each of the six rows
	    // gets about 16.67 percent.
	    double percHeight = (float) 1 / 6 * 100;
	    RowConstraints row0 = new RowConstraints(); row0.setPercentHeight(percHeight);
	    RowConstraints row1 = new RowConstraints(); row1.setPercentHeight(percHeight);
	    RowConstraints row2 = new RowConstraints(); row2.setPercentHeight(percHeight);
	    RowConstraints row3 = new RowConstraints(); row3.setPercentHeight(percHeight);
	    RowConstraints row4 = new RowConstraints(); row4.setPercentHeight(percHeight);
	    RowConstraints row5 = new RowConstraints(); row5.setPercentHeight(percHeight);

	    gridPane.getColumnConstraints().addAll(column0, column1, column2, column3);
	    gridPane.getRowConstraints().addAll(row0, row1, row2, row3, row4, row5);
	    
	    CtrlCForceQuits = new CheckBox("Ctrl-C Always Force Quits");
	    CtrlCForceQuits.setFont(BUTTON_FONT);
	    
	    ImagesOnLeft = new CheckBox("Images on Left Hand Side");
	    ImagesOnLeft.setFont(BUTTON_FONT);
	    
	    AutoOpenImages = new CheckBox("Images Automatically Display");
	    AutoOpenImages.setFont(BUTTON_FONT);
	    
	    LeaveImagePaneOpen = new CheckBox("Leave Image Pane Open");
	    LeaveImagePaneOpen.setFont(BUTTON_FONT);
	    
	    ImagePaneWidth = new FSITextField();
	    // Digits only and at most two characters, so the field holds text for values from 0 to 99.
	    ImagePaneWidth.setNumericOnly(true);
	    ImagePaneWidth.setMaxLength(2);
	    ImagePaneWidth.setFont(BUTTON_FONT);	    
	    ImagePaneWidth.setOnAction(enterHandler);
	    ImagePaneWidth.setMaxWidth(getButtonWidth() * 0.75d);
	    	    
	    Label imagePaneWLabel = new Label("Image Pane Width %");
	    imagePaneWLabel.setFont(BUTTON_FONT);
	    imagePaneWLabel.setWrapText(true);
	    
	    ConsoleOnly = new CheckBox("Capture Console Only");
	    ConsoleOnly.setFont(BUTTON_FONT);
	    
	    Button fontButton = new Button("Change Font");
	    fontButton.setPrefSize(getButtonWidth() * 2, getButtonHeight());
	    fontButton.setFont(BUTTON_FONT);
	    fontButton.setOnAction(event -> 
		{	
			// Opens the font picker seeded with the current canvas font. When the picker closes,
			// focus returns to this stage, then to Save after a positive answer or to Cancel
			// otherwise.
			FontPickerWindow.Show
			(	
				new StageCallback() 
				{				
					@Override
					public void onWindowShown(BaseStageWindow Window) 
					{
						Window.RequestFocus();						
					}				
					
					@Override
					public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response) 
					{
						stage.requestFocus();
						if(Response == STAGE_RESPONSE.POSITIVE)
							acceptButton.requestFocus();
						else
							cancelButton.requestFocus();
					}
				},
				CanvasManager.GetFont()
			);
		});
	    
	    Button resetImgPosBtn = new Button("Reset Image Windows");
	    resetImgPosBtn.setPrefSize(getButtonWidth() * 2, getButtonHeight());
	    resetImgPosBtn.setFont(BUTTON_FONT);
	    resetImgPosBtn.setOnAction(event -> 
		{	
	    	// When no session config is loaded, the click does nothing.
	    	SessionConfigFile sessionFile = ConfigManager.GetSessionConfig();
	    	if(sessionFile != null)
	    	{
	    		sessionFile.StopUpdatingOnChanges();
	    		// For every image window slot from 0 to ImageManager.MAXNUM - 1, zeroes the stored
	    		// size and position and clears the maximized flag, with change updates paused.
	    		// Update(false) is then called once before updates resume.
	    		for(int x = 0; x < ImageManager.MAXNUM; ++x)
	    		{
	    			sessionFile.ImageWindowHeight[x].SetValue(0);
	    			sessionFile.ImageWindowWidth[x].SetValue(0);
	    			
	    			sessionFile.ImageWindowX[x].SetValue(0);
	    			sessionFile.ImageWindowY[x].SetValue(0);
	    			
	    			sessionFile.ImageWindowMaximized[x].SetValue(false);
	    		}
	    		
	    		sessionFile.Update(false);
	    		sessionFile.StartUpdatingOnChanges();
	    	}
		});
	    
	    acceptButton = new Button("Save");
	    acceptButton.setPrefSize(getButtonWidth() * 2, getButtonHeight());
	    acceptButton.setFont(BUTTON_FONT);
	    acceptButton.setOnAction(event -> 
		{	
	    	// Only Save sets a positive response; Cancel leaves response at whatever value the
	    	// base class holds.
	    	response = STAGE_RESPONSE.POSITIVE;
			stage.close();
		});
	    
	    cancelButton = new Button("Cancel");
	    cancelButton.setPrefSize(getButtonWidth() * 2, getButtonHeight());
	    cancelButton.setFont(BUTTON_FONT);
	    cancelButton.setOnAction(event -> 
		{	
			stage.close();
		});
	    
	    // The checkboxes each span two columns: the image options fill the left half in rows 0 to
	    // 2, with the width label and field side by side in row 3. The right half holds the other
	    // two checkboxes in rows 0 and 1.
	    gridPane.add(AutoOpenImages, 0, 0, 2, 1);
	    GridPane.setValignment(AutoOpenImages, VPos.CENTER); 
	    GridPane.setHalignment(AutoOpenImages, HPos.LEFT);
	    
	    gridPane.add(LeaveImagePaneOpen, 0, 1, 2, 1);
	    GridPane.setValignment(LeaveImagePaneOpen, VPos.CENTER); 
	    GridPane.setHalignment(LeaveImagePaneOpen, HPos.LEFT);
	    
	    gridPane.add(ImagesOnLeft, 0, 2, 2, 1);
	    GridPane.setValignment(ImagesOnLeft, VPos.CENTER); 
	    GridPane.setHalignment(ImagesOnLeft, HPos.LEFT);
	    
	    gridPane.add(imagePaneWLabel, 0, 3, 1, 1);
	    GridPane.setValignment(imagePaneWLabel, VPos.CENTER); 
	    GridPane.setHalignment(imagePaneWLabel, HPos.LEFT);
	    
	    gridPane.add(ImagePaneWidth, 1, 3, 1, 1);
	    GridPane.setValignment(ImagePaneWidth, VPos.CENTER); 
	    GridPane.setHalignment(ImagePaneWidth, HPos.LEFT);
	    
	    gridPane.add(CtrlCForceQuits, 2, 0, 2, 1);
	    GridPane.setValignment(CtrlCForceQuits, VPos.CENTER); 
	    GridPane.setHalignment(CtrlCForceQuits, HPos.LEFT);
	    
	    gridPane.add(ConsoleOnly, 2, 1, 2, 1);
	    GridPane.setValignment(ConsoleOnly, VPos.CENTER); 
	    GridPane.setHalignment(ConsoleOnly, HPos.LEFT);

	    // Rows are counted from the end: with six rows, size - 2 puts the font and reset buttons
	    // on row 4, and size - 1 puts Save and Cancel on row 5.
	    gridPane.add(fontButton, 0, gridPane.getRowConstraints().size() - 2, 2, 1);
	    GridPane.setValignment(fontButton, VPos.CENTER);
	    GridPane.setHalignment(fontButton, HPos.CENTER);
	    
	    gridPane.add(resetImgPosBtn, 2, gridPane.getRowConstraints().size() - 2, 2, 1);
	    GridPane.setValignment(resetImgPosBtn, VPos.CENTER);
	    GridPane.setHalignment(resetImgPosBtn, HPos.CENTER);
	    
	    gridPane.add(acceptButton, 0, gridPane.getRowConstraints().size() - 1, 2, 1);
	    GridPane.setValignment(acceptButton, VPos.CENTER);
	    GridPane.setHalignment(acceptButton, HPos.CENTER);
	    
	    // Column size - 2 is 2, so Cancel spans the right two columns beside Save.
	    gridPane.add(cancelButton, gridPane.getColumnConstraints().size() - 2, gridPane.getRowConstraints().size() - 1, 2, 1);
	    GridPane.setValignment(cancelButton, VPos.CENTER);
	    GridPane.setHalignment(cancelButton, HPos.CENTER);
	    	    
	    Scene thisScene = new Scene(gridPane, width, height);
		stage.setWidth(width);
		stage.setHeight(height);
		stage.setScene(thisScene);
		stage.setTitle("Settings");
		stage.setResizable(false);
		// initStyle and initOwner must run before the stage is first shown, because JavaFX rejects
		// them once it is showing.
		stage.initStyle(StageStyle.UTILITY);
		stage.initOwner(Main.Stage.getScene().getWindow());
		// Centres the popup over the main window. A main window at x 100 and 1200 wide, with the
		// 550-wide scene, gives x = 100 + (1200 - 550) / 2 = 425.
		stage.setX(Main.Stage.getX() + (Main.Stage.getWidth() - stage.getScene().getWidth()) / 2);
		stage.setY(Main.Stage.getY() + (Main.Stage.getHeight() - stage.getScene().getHeight()) / 2);
		stage.setAlwaysOnTop(false);
		
		return(true);
	}
	
	/**
	 * The shown window is compared with this instance, so callbacks about other windows leave
	 * focus alone; for this window, focus goes to Cancel.
	 */
	@Override
	public void onWindowShown(BaseStageWindow Window) 
	{
		if(Window == this)
			cancelButton.requestFocus();					
	}
	
	@Override
	public void onWindowHidden(BaseStageWindow baseStageWindow, STAGE_RESPONSE stageResponse){}	
	
	/**
	 * Focus requests also go to Cancel, keeping it the default focus target, as in onWindowShown.
	 */
	@Override
	protected void onRequestFocus() 
	{
		cancelButton.requestFocus();
	}
}
