/*
 * The main window's controller: the FXML loader injects its controls, then calls initialize(),
 * which gathers the function buttons, command buttons, image views and labels into arrays and sets
 * up tooltips and listeners. A separate, one-time Initialize() call then sets icons, sets the
 * starting connection button states and starts the status, image, buffered-image, command-button
 * and function-button managers. Reset() and Shutdown() hand on to those managers. Each @FXML
 * handler passes its work to a manager class and then returns keyboard focus to the console pane
 * through RefocusOnConsole(). Screen saving and printing run as asynchronous tasks, so their
 * handlers refocus in callbacks once the task reports back.
 */
package com.gartalin.client.window;

import com.gartalin.client.Main;
import com.gartalin.client.canvas.CanvasManager;
import com.gartalin.client.canvas.ScreenCaptureTask;
import com.gartalin.client.config.SessionManager;
import com.gartalin.client.config.SettingsWindowManager;
import com.gartalin.client.css.cssManager;
import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.input.ClipboardManager;
import com.gartalin.client.input.InputManager;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.AboutWindow;
import com.gartalin.client.popups.HelpWindow;
import com.gartalin.client.printing.PrintScreenTask;
import com.gartalin.client.update.UpdateManager;
import com.gartalin.library.java.log.LoggerObject.LOGLEVEL;
import com.gartalin.library.javafx.concurrent.AsyncTaskExecuteListener;
import com.gartalin.library.javafx.concurrent.AsyncTaskFinishedListener;
import com.gartalin.library.javafx.widgets.FSIImageView;

import java.awt.image.RenderedImage;
import java.io.File;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;

import javax.imageio.ImageIO;

import org.scenicview.ScenicView;

public class WindowController
{
	
	// Reference path for the FXML file
	public static final String FXMLResource = "/fsi-resources/Window.fxml";
	
	@FXML public BorderPane AppPane;
	
	// Top Pane with controls
	@FXML public AnchorPane TopPane;
	@FXML public AnchorPane BottomPane;

	@FXML public GridPane ControlButtonGridPane;
	@FXML public Button Hide_Tab_Button;
	@FXML public Button Hide_Images_Button;
	@FXML public Button Toggle_Full_Screen;
	
	// Tabs
	@FXML public TabPane TabPane;
	@FXML public Tab General_Tab;
	@FXML public Tab Commands_Tab;
	@FXML public Tab Functions_Tab;
	@FXML public Tab Development_Tab;
	@FXML public AnchorPane General_FilePane;
	@FXML public AnchorPane General_ConnectionPane;
	@FXML public AnchorPane General_EditPane;
	@FXML public AnchorPane General_HelpPane;
	@FXML public Button Session_New;
	@FXML public SplitMenuButton Session_Open;
	@FXML public SplitMenuButton Session_Save;
	@FXML public Button Settings;
	@FXML public Button Connection_Connect;
	@FXML public Button Connection_Disconnect;
	@FXML public SplitMenuButton Edit_Copy_Generic;
	@FXML public MenuItem Edit_Select_Control;
	@FXML public MenuItem Edit_Copy_Selected;
	@FXML public MenuItem Edit_Copy_Field;
	@FXML public MenuItem Edit_Copy_Screen;
	@FXML public Button Edit_Paste;
	@FXML public Button Edit_Save_Screen;
	@FXML public Button Edit_Print_Screen;
	@FXML public Button General_CheckUpdate;
	@FXML public Button General_Help;
	@FXML public Button General_About;
	
	// Command buttons
	@FXML private Button Command1;
	@FXML private Button Command2;
	@FXML private Button Command3;
	@FXML private Button Command4;
	@FXML private Button Command5;
	@FXML private Button Command6;
	@FXML private Button Command7;
	@FXML private Button Command8;
	@FXML private Button Command9;
	@FXML private Button Command10;
	@FXML private Button Command11;
	@FXML private Button Command12;
	
	// Function buttons
	@FXML Button Function1;
	@FXML private Button Function2;
	@FXML private Button Function3;
	@FXML private Button Function4;
	@FXML private Button Function5;
	@FXML private Button Function6;
	@FXML private Button Function7;
	@FXML private Button Function8;
	@FXML private Button Function9;
	@FXML private Button Function10;
	@FXML private Button Function11;
	@FXML private Button Function12;
	@FXML private Button Function13;
	@FXML private Button Function14;
	@FXML private Button Function15;
	@FXML private Button Function16;
	@FXML private Button Function17;
	@FXML private Button Function18;
	@FXML private Button Function19;
	@FXML private Button Function20;
	@FXML private Button Function21;
	@FXML private Button Function22;
	@FXML private Button Function23;
	@FXML private Button Function24;
	
	// Development Menu
	@FXML public CheckBox Developer_Crosshairs;
	@FXML public CheckBox Developer_Partial_Grid;
	@FXML public CheckBox Developer_Grid;
	@FXML public CheckBox Developer_Number_Grid;
	@FXML public CheckBox Developer_Center_Partial_Grid;
	@FXML public CheckBox Developer_Show_Brackets;
	@FXML public CheckBox Developer_UseMaterial;
	@FXML public Button Developer_TestSomething;
	@FXML public Button Developer_CanvasCharacters;
	@FXML public ChoiceBox<String> Developer_OutputMode;
	@FXML public Button Developer_ShowScenicView;
	
	// Bottom Pane with Images
	@FXML public SplitPane MainSplitPane;
	@FXML public AnchorPane Console_Pane;
	@FXML public GridPane Image_Pane;
	public FSIImageView Image1;
	public FSIImageView Image2 ;
	public FSIImageView Image3;
	@FXML Label ImageLabel1;
	@FXML Label ImageLabel2;
	@FXML Label ImageLabel3;
	
	/**
	 * Sized by ImageManager.MAXNUM but filled with only three views, so MAXNUM must be at least 3;
	 * any slots past index 2 stay null.
	 */
	FSIImageView[] Images;
	Label[] ImageLabels;
	
	// Bottom Toolbar with status
	@FXML GridPane Status_Grid;
	@FXML public Button Status_Connection;
	@FXML Label Status_Message;
	@FXML Label Status_FSHPAL;
	@FXML public Label Status_CapsLock;
	@FXML Label Status_Busy;
	@FXML public Button Status_Printer1;
	@FXML public Button Status_Printer2;
	@FXML public Button Status_Printer3;
	@FXML public Button Status_Printer4;
	
	/**
	 * Index i holds the button named with i + 1, so FunctionButtons[0] is Function1.
	 * CommandButtons follows the same rule.
	 */
	Button[] FunctionButtons;
	Button[] CommandButtons;
	
	@FXML
	public void initialize()
	{
	
		LoggingManager.Log(LOGLEVEL.DEBUG, "***** INIT TERMWINDOW *****", true);
		
		// Function Buttons
		FunctionButtons = new Button[FunctionButtonManager.COUNT];
		FunctionButtons[0] = Function1;
		FunctionButtons[1] = Function2;
		FunctionButtons[2] = Function3;
		FunctionButtons[3] = Function4;
		FunctionButtons[4] = Function5;
		FunctionButtons[5] = Function6;
		FunctionButtons[6] = Function7;
		FunctionButtons[7] = Function8;
		FunctionButtons[8] = Function9;
		FunctionButtons[9] = Function10;
		FunctionButtons[10] = Function11;
		FunctionButtons[11] = Function12;
		FunctionButtons[12] = Function13;
		FunctionButtons[13] = Function14;
		FunctionButtons[14] = Function15;
		FunctionButtons[15] = Function16;
		FunctionButtons[16] = Function17;
		FunctionButtons[17] = Function18;
		FunctionButtons[18] = Function19;
		FunctionButtons[19] = Function20;
		FunctionButtons[20] = Function21;
		FunctionButtons[21] = Function22;
		FunctionButtons[22] = Function23;
		FunctionButtons[23] = Function24;
		
		// Command Buttons
		CommandButtons = new Button[CommandButtonManager.COUNT];
		CommandButtons[0] = Command1;
		CommandButtons[1] = Command2;
		CommandButtons[2] = Command3;
		CommandButtons[3] = Command4;
		CommandButtons[4] = Command5;
		CommandButtons[5] = Command6;
		CommandButtons[6] = Command7;
		CommandButtons[7] = Command8;
		CommandButtons[8] = Command9;
		CommandButtons[9] = Command10;
		CommandButtons[10] = Command11;
		CommandButtons[11] = Command12;
		
		//*************************************************************************************************//
		// Create the image views in code and add them to the image grid
		Image1 = new FSIImageView();
		Image1.setId("Image1");
		Image1.SetMoveable(false);
		Image1.SetZoomable(false);
		Image2 = new FSIImageView();
		Image2.setId("Image2");
		Image2.SetMoveable(false);
		Image2.SetZoomable(false);
		Image3 = new FSIImageView();
		Image3.setId("Image3");
		Image3.SetMoveable(false);
		Image3.SetZoomable(false);
		
		// Store all the created images so we can work with them
		Images = new FSIImageView[ImageManager.MAXNUM];
		Images[0] = Image1;
		Images[1] = Image2;
		Images[2] = Image3;
		
		// Set up the images for rendering, even invisble ones
		for(FSIImageView img : Images)
		{
			// GridPane stores these constraints on the node itself, so setting them before the add
			// calls below still applies them when each view joins the grid.
			GridPane.setValignment(img, VPos.TOP);
			GridPane.setHalignment(img, HPos.CENTER);
			GridPane.setVgrow(img, Priority.NEVER);
			GridPane.setHgrow(img, Priority.NEVER);
			GridPane.setMargin(img, new Insets(3, 3, 3, 3));
			
			img.SetMoveable(false);
			img.SetZoomable(false);
			
			// Cycle the z-order of the view
			img.toBack();
			img.toFront();
		}
		
		// The views take column 0 at rows 0, 2 and 4, which leaves rows 1 and 3 between them.
		Image_Pane.add(Image1, 0, 0);
		Image_Pane.add(Image2, 0, 2);
		Image_Pane.add(Image3, 0, 4);
		
		// Store all the labels to work with
		ImageLabels = new Label[ImageManager.MAXNUM];
		ImageLabels[0] = ImageLabel1;
		ImageLabels[1] = ImageLabel2;
		ImageLabels[2] = ImageLabel3;
		
		// toFront moves each view to the end of Image_Pane's child list, so it draws above other
		// children in its cell. Image3 ends up last.
		Image1.toFront();
		Image2.toFront();
		Image3.toFront();
		//*************************************************************************************************//
		
		String shortcutKeyText = "Ctrl";
		if(SystemExecutor.isMacOSX()) shortcutKeyText = "Cmd";
		
		Edit_Paste.setTooltip(new Tooltip(shortcutKeyText + " + V"));
		Edit_Save_Screen.setTooltip(new Tooltip("Shift + Print Screen"));
		Edit_Print_Screen.setTooltip(new Tooltip(shortcutKeyText + " + Print Screen"));
		// Copy Field starts disabled, so its menu item can't be chosen until other code enables
		// it.
		Edit_Copy_Field.setDisable(true);
		
		// A tab's selection-changed event fires both when the tab is selected and when it is
		// deselected, so switching between two of these tabs runs the handler twice. Commands_Tab
		// gets no handler.
		General_Tab.setOnSelectionChanged(tabChangedHandler);
		Functions_Tab.setOnSelectionChanged(tabChangedHandler);
		Development_Tab.setOnSelectionChanged(tabChangedHandler);
		
		// Each time the tab pane gains focus (newValue true), focus moves straight back to the
		// console, so clicking a tab does not take keyboard input away from it.
		TabPane.focusedProperty().addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
			{
				if(newValue)
				{
					RefocusOnConsole();
				}
			}
		});
		
		// Ticking the box adds the material stylesheet to the main stage's scene, and unticking it
		// removes that entry again. The style change applies at once to the whole scene.
		Developer_UseMaterial.selectedProperty().addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
			{
				if(newValue)
				{
					Main.Stage.getScene().getStylesheets().add(cssManager.GetMaterialStyleSheet());
				}
				else
				{
					Main.Stage.getScene().getStylesheets().remove(cssManager.GetMaterialStyleSheet());
				}
			}
		});
		
	}
	
	
	/**
	 * Guards Initialize() so a second call does nothing; Reset() does not clear this flag.
	 */
	private boolean initialized = false;
	/**
	 * Must run after FXML loading, because it sets icons on injected controls and passes this
	 * controller, with its filled arrays, to ImageManager.
	 */
	public void Initialize()
	{
		if(initialized) return;
		
		IconManager.SetLabeledIcon(Session_New, (short)15);
		IconManager.SetLabeledIcon(Session_Open, (short)16);
		IconManager.SetLabeledIcon(Session_Save, (short)17);
		IconManager.SetLabeledIcon(Connection_Connect, (short)18);
		IconManager.SetLabeledIcon(Connection_Disconnect, (short)19);
		IconManager.SetLabeledIcon(Settings, (short)20);
		IconManager.SetLabeledIcon(Edit_Copy_Generic, (short)21);
		IconManager.SetLabeledIcon(Edit_Paste, (short)22);
		IconManager.SetLabeledIcon(Edit_Save_Screen, (short)23);
		IconManager.SetLabeledIcon(Edit_Print_Screen, (short)24);
		IconManager.SetLabeledIcon(General_CheckUpdate, (short)25);
		IconManager.SetLabeledIcon(General_Help, (short)26);
		IconManager.SetLabeledIcon(General_About, (short)27);
		
		// The window starts disconnected: only Connect can be pressed.
		Connection_Disconnect.setDisable(true);
		Connection_Connect.setDisable(false);
		
		StatusManager.Initialize();
		ImageManager.Initialize(this);
		BufferedImageManager.Initialize();
		CommandButtonManager.Initialize();
		FunctionButtonManager.Initialize();
		
		// The flag is set only after every step succeeds, so if a manager throws, a later call
		// repeats all of the steps, icons included.
		initialized = true;
	}
	
	
	/**
	 * Returns the image, function-button, command-button and status managers to their start state;
	 * BufferedImageManager is not reset here.
	 */
	public void Reset()
	{
		ImageManager.Reset();
		FunctionButtonManager.Reset();
		CommandButtonManager.Reset();
		StatusManager.Reset();
		
		RefocusOnConsole();
	}
	
	
	public void Shutdown()
	{
		// Cancels a print-screen task that is still running before the status manager shuts down;
		// a finished or never-started task is left alone.
		if(printScrTask != null && printScrTask.isRunning()) printScrTask.Cancel();
		StatusManager.Shutdown();
	}
	

	
	//*************************************************************************************************//
	// Top Pane Controls
	//*************************************************************************************************//
	@FXML
	private void handleHideTabs()
	{
		UITools.ToggleTopPane();
		RefocusOnConsole();
	}
	
	@FXML
	private void handleHideImages()
	{
		// The pane's current visibility picks the action: a visible pane is hidden, and a hidden
		// one is shown through ShowIfAnyImages.
		if(Image_Pane.isVisible()) ImageManager.HideImagePane();
		else ImageManager.ShowIfAnyImages();
		
		RefocusOnConsole();
	}
	
	@FXML
	public void handleToggleFullscreen()
	{
		// Reads the stage's current full-screen state and sets the opposite, so each click toggles
		// between full screen and windowed.
		boolean isFullNow = Main.Stage.isFullScreen();
		Main.Stage.setFullScreen(!isFullNow);
		
		RefocusOnConsole();
	}
	//*************************************************************************************************//
	
	
	//*************************************************************************************************//
	// Tabs/Menu Actions
	//*************************************************************************************************//
	private final EventHandler<Event> tabChangedHandler = new EventHandler<Event>()
	{
		@Override
		public void handle(Event event)
		{
			// Unlike the Hide Tabs button, which calls ToggleTopPane() with no argument, tab
			// changes pass true.
			UITools.ToggleTopPane(true);
		}
	};
	//*****************************************//
	
	// General:File
	//*****************************************//
	
	//*****************************************//

	@FXML
	private void handleNewSession()
	{
		SessionManager.CreateNewSession();
		RefocusOnConsole();
	}
	
	@FXML
	private void handleOpenSession()
	{
		// The two open entries differ only in this flag: the plain Open passes false, and
		// handleOpenSessionHere passes true.
		SessionManager.AskToOpenExistingSession(false);
		RefocusOnConsole();
	}
	
	@FXML
	private void handleOpenSessionHere()
	{
		SessionManager.AskToOpenExistingSession(true);
		RefocusOnConsole();
	}
	
	@FXML
	private void handleSaveSession()
	{
		// Logged at EMERGENCY level. Save passes true to SaveSession, while Save As goes through
		// AskToSaveCurrentSession.
		LoggingManager.Log(LOGLEVEL.EMERGENCY, "Save Session");
		SessionManager.SaveSession(true);
		RefocusOnConsole();
	}
	
	@FXML
	private void handleSaveSessionAs()
	{		
		LoggingManager.Log(LOGLEVEL.EMERGENCY, "Save Session As");
		SessionManager.AskToSaveCurrentSession();
		RefocusOnConsole();
	}

	//*****************************************//
	
	// General:Connection
	//*****************************************//
	@FXML
	private void handleSettings()
	{		
		SettingsWindowManager.DisplaySettingsWindow();
		RefocusOnConsole();
	}
	//*****************************************//

	// General:Edit
	//*****************************************//
	
	@FXML
	private void handleGenericCopy()
	{
		ClipboardManager.CopyGeneric();
		RefocusOnConsole();
	}
	
	@FXML
	private void handleCopySelected()
	{
		ClipboardManager.CopySelected();
		RefocusOnConsole();
	}
	
	@FXML
	private void handleCopyField()
	{
		ClipboardManager.CopyField();
		RefocusOnConsole();
	}
	
	@FXML
	private void handleCopyScreen()
	{
		ClipboardManager.CopyScreen();
		RefocusOnConsole();
	}
	
	@FXML
	private void handlePasteClipboard()
	{
		ClipboardManager.Paste();
		RefocusOnConsole();
	}
	
	@FXML
	private void handleSaveScreen()
	{		
		// The capture runs asynchronously, and each of the three callbacks ends with
		// RefocusOnConsole(), so focus returns whether the capture succeeds, is cancelled or
		// fails.
		CanvasManager.CaptureScreen(new AsyncTaskFinishedListener<Image>()
		{
			@Override
			public void onSuccessful(Image Result)
			{
				// The save dialog opens only after a successful capture and uses the chooser set
				// up by ScreenCaptureTask, attached to the main stage.
				FileChooser fc = ScreenCaptureTask.GetSaveChooser();
				File file = fc.showSaveDialog(Main.Stage);

				// A null file means the dialog was closed without choosing. This refocuses the
				// console and returns.
				if(file == null) { RefocusOnConsole(); return; }
				
				try
				{
					// Passing null makes SwingFXUtils create a new BufferedImage, which ImageIO
					// then writes to the chosen file in PNG format.
					RenderedImage img = SwingFXUtils.fromFXImage(Result, null);
					ImageIO.write(img, "png", file);
				}
				catch(Exception e)
				{
					// A write error is shown to the user with the target path and its stack trace
					// is printed; focus still returns to the console afterwards.
					LoggingManager.Display(LOGLEVEL.ERROR, e, null, "Failed to Save Screen", "Failed to save the screen to "+file.getAbsolutePath());
					e.printStackTrace();
				}
				
				RefocusOnConsole();
			}
			
			@Override
			public void onCancelled()
			{
				RefocusOnConsole();
			}

			@Override
			public void onFailed(Throwable Exception)
			{
				RefocusOnConsole();
			}
		});
	}
	
	/**
	 * Holds the most recent print task, so a second click while it runs starts nothing new, and
	 * Shutdown() can cancel it.
	 */
	private PrintScreenTask printScrTask;
	@FXML
	private void handlePrintScreen()
	{
		// While a print task is running, a click only refocuses. Otherwise a new task is created,
		// and its post-execute listener refocuses the console when it ends.
		if(printScrTask != null && printScrTask.isRunning()) RefocusOnConsole();
		else
		{
			printScrTask = new PrintScreenTask();
			printScrTask.AddExecuteListener(new AsyncTaskExecuteListener()
			{
				@Override
				public void onPreExecute() {}
				
				@Override
				public void onPostExecute()
				{
					RefocusOnConsole();
				}
			});
			printScrTask.Start(null, false);
		}
	}
	
	//*****************************************//
	
	// Functions
	//*****************************************//
	@FXML void handleFunction1() { InputManager.EmulateKeyPress(KeyCode.F1); RefocusOnConsole(); }
	@FXML private void handleFunction2() { InputManager.EmulateKeyPress(KeyCode.F2); RefocusOnConsole(); }
	@FXML private void handleFunction3() { InputManager.EmulateKeyPress(KeyCode.F3); RefocusOnConsole(); }
	@FXML private void handleFunction4() { InputManager.EmulateKeyPress(KeyCode.F4); RefocusOnConsole(); }
	@FXML private void handleFunction5() { InputManager.EmulateKeyPress(KeyCode.F5); RefocusOnConsole(); }
	@FXML private void handleFunction6() { InputManager.EmulateKeyPress(KeyCode.F6); RefocusOnConsole(); }
	@FXML private void handleFunction7() { InputManager.EmulateKeyPress(KeyCode.F7); RefocusOnConsole(); }
	@FXML private void handleFunction8() { InputManager.EmulateKeyPress(KeyCode.F8); RefocusOnConsole(); }
	@FXML private void handleFunction9() { InputManager.EmulateKeyPress(KeyCode.F9); RefocusOnConsole(); }
	@FXML private void handleFunction10() { InputManager.EmulateKeyPress(KeyCode.F10); RefocusOnConsole(); }
	@FXML private void handleFunction11() { InputManager.EmulateKeyPress(KeyCode.F11); RefocusOnConsole(); }
	@FXML private void handleFunction12() { InputManager.EmulateKeyPress(KeyCode.F12); RefocusOnConsole(); }
	@FXML private void handleFunction13() { InputManager.EmulateKeyPress(KeyCode.F13); RefocusOnConsole(); }
	@FXML private void handleFunction14() { InputManager.EmulateKeyPress(KeyCode.F14); RefocusOnConsole(); }
	@FXML private void handleFunction15() { InputManager.EmulateKeyPress(KeyCode.F15); RefocusOnConsole(); }
	@FXML private void handleFunction16() { InputManager.EmulateKeyPress(KeyCode.F16); RefocusOnConsole(); }
	@FXML private void handleFunction17() { InputManager.EmulateKeyPress(KeyCode.F17); RefocusOnConsole(); }
	@FXML private void handleFunction18() { InputManager.EmulateKeyPress(KeyCode.F18); RefocusOnConsole(); }
	@FXML private void handleFunction19() { InputManager.EmulateKeyPress(KeyCode.F19); RefocusOnConsole(); }
	@FXML private void handleFunction20() { InputManager.EmulateKeyPress(KeyCode.F20); RefocusOnConsole(); }
	@FXML private void handleFunction21() { InputManager.EmulateKeyPress(KeyCode.F21); RefocusOnConsole(); }
	@FXML private void handleFunction22() { InputManager.EmulateKeyPress(KeyCode.F22); RefocusOnConsole(); }
	@FXML private void handleFunction23() { InputManager.EmulateKeyPress(KeyCode.F23); RefocusOnConsole(); }
	@FXML private void handleFunction24() { InputManager.EmulateKeyPress(KeyCode.F24); RefocusOnConsole(); }
	//*****************************************//
	
	// General:Help
	//*****************************************//
	
	@FXML
	private void handleAbout()
	{
		// Each click builds a new AboutWindow instead of reusing one.
		new AboutWindow(null).Show();
		RefocusOnConsole();
	}
	
	@FXML
	private void handleCheckForUpdate()
	{
		// Passes true to CheckForUpdate.
		UpdateManager.CheckForUpdate(true);
		RefocusOnConsole();
	}
	
	@FXML
	private void handleHelp()
	{
		HelpWindow.Show(null);
		RefocusOnConsole();
	}
	
	// Development
	//*****************************************//
	
	@FXML
	private void handleTestSomething()
	{
		// Only refocuses the console; it runs no other action.
		RefocusOnConsole();
	}
	
	@FXML
	private void handleOutputCharacters()
	{
		CanvasManager.OutputCharactersToConsole();
		RefocusOnConsole();
	}
	//*****************************************//
	//*************************************************************************************************//
	
	@FXML
	public void handleShowScenicView()
	{
		// Opens the ScenicView inspector on the main stage's scene.
		ScenicView.show(Main.Stage.getScene());
		RefocusOnConsole();
	}
	
	/**
	 * Every handler ends here so keyboard input goes back to the console pane. requestFocus is
	 * only a request, so it takes effect only when the pane can take focus.
	 */
	public void RefocusOnConsole()
	{
		Console_Pane.requestFocus();
	}
	
}
