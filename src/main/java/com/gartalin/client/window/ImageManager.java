package com.gartalin.client.window;

import com.gartalin.client.Main;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.ImageWindow;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.settings.SettingObject;
import com.gartalin.library.javafx.input.KeyboardShortcut;
import com.gartalin.library.javafx.widgets.FSIImageView;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.RowConstraints;

/**
 * Manages the window images on the right side of the main window 
 */
public class ImageManager
{
	/**
	 * We only support a fixed maximum number of images
	 */
	public static final int MAXNUM = 3; 
	
	public static final int DEF_WIDTH_PERCENT = 30;
  
  /**
   * Three image rows plus three title rows give 3 × (28 + 5) = 99% of the pane height.
   */
  private static final double IMAGE_ROW_HEIGHT_PERCENT = 28.0;
  private static final double TITLE_ROW_HEIGHT_PERCENT = 5.0;

	/**
	 * Windows are created the first time a slot is opened and stay null until then.
	 */
	private static final ImageWindow[] imageWindows = new ImageWindow[MAXNUM];
	/**
	 * Public methods take 1-based slot numbers; these arrays are 0-based.
	 */
	private static final ObjectProperty<Image>[] images = new ObjectProperty[MAXNUM];
	private static final StringProperty[] imageTitles = new SimpleStringProperty[MAXNUM];
	
	private static WindowController parentController;
	
	// SETUP HANDLING: CALLED ON APPLICATION STARTUP
	/**
	 * Performs all startup work for the ImageManager
	 * @param Controller parent window controller
	 */
	static void Initialize(WindowController Controller)
	{
		// This must run before any other method, because images and imageTitles hold nulls until
		// here. The controller's Images and ImageLabels need at least MAXNUM entries.
		parentController = Controller;
		
		// Listen for image changes, set the backing property
		for (int idx = 0; idx < images.length; idx++)
		{
			images[idx] = new SimpleObjectProperty<Image>();
      
      // If the image is changed, that means the previous image is no longer being held
      // Which means we can close the window associated with that image
			images[idx].addListener(new ImageChangedClass(idx));
			// The view's image is bound, so it can only be changed through images[idx]. Setting it
			// on the view directly throws.
			parentController.Images[idx].imageProperty().bind(images[idx]);
			
			// Image titles change, they go into the string property
			imageTitles[idx] = new SimpleStringProperty();
			parentController.ImageLabels[idx].textProperty().bind(imageTitles[idx]);
		}
		
		// Set up images in general
		for (FSIImageView view : parentController.Images)
		{
			view.setPreserveRatio(true);
			view.SetMoveable(false);
			view.SetZoomable(false);
		}
		
		// The entire image area should do something on click, so put the listener on the entire pane
		parentController.Image_Pane.addEventHandler(MouseEvent.MOUSE_CLICKED, imagePaneClickHandler);
		
		// Resize Pane on stage size change, maximization, etc.
		parentController.Image_Pane.setStyle("-fx-background-color: #F4F4F4;");
		// Keeps the hide/show button text in step with the pane's visibility.
		parentController.Image_Pane.visibleProperty().addListener(imagesVisibleListener);
		Main.Stage.widthProperty().addListener(widthListener);
		Main.Stage.heightProperty().addListener(heightListener);
		Main.Stage.maximizedProperty().addListener(maximizedListener);
		// There are no images yet, so the button starts disabled.
		disableImageHideButton();
    
		ConfigManager.GetSharedConfig().LeaveImagePaneOpen.AddChangeListener(leaveImagePaneOpenChanged);
    
    // This calls the private method, so the pane is shown on the calling thread.
    if(ConfigManager.GetSharedConfig().LeaveImagePaneOpen.GetValue() == true)
    {
      showImagePane();
    }
  }
  
  public static void Reset()
  {
    for(ImageWindow window : imageWindows)
    {
      if(window != null)
      {
        if(window.isShowing())
        {
          window.Close();
        }
      }
    }
    // Slot 0 means all slots. The clearing is queued on the FX thread, and each cleared slot
    // closes its window through its listener.
    SetImage(0, null);
    SetTitle(0, null);
    HideImagePane();
  }
  
	// MISC ONGOING METHODS
	/**
	 * Sets the image title displayed above the images
	 * @param Number 0 = ALL, # for specific
	 * @param Title new title. null is blank
	 */
	public static void SetTitle(int Number, final String Title)
	{
		// The pre-decrement makes the number 0-based. 0 or anything outside 1..3 sets every title.
		if (--Number < 0 || Number >= MAXNUM)
		{
			for (int x = 0; x < MAXNUM; x++)
			{
				setTitle(x, Title);
			}
		}
		else
		{
			setTitle(Number, Title);
		}
	}
	
	private static void setTitle(final int Number, final String Title)
	{
		// This is always queued, even on the FX thread, so the title is not yet set when the call
		// returns.
		Platform.runLater(new SafeRunnable("Set Image Title " + Number)
		{
			@Override public void runThis()
			{
				imageTitles[Number].setValue(Title);
			}
		});
	}
	
	/**
	 * Sets an image displayed in the image pane
	 * @param Number image slot; 0 = all
	 * @param Image image to display, null to clear
	 */
	public static void SetImage(int Number, final Image Image)
	{
		// Same numbering as SetTitle. The value is applied later on the FX thread, where the
		// change listener runs.
		if (--Number < 0 || Number >= MAXNUM)
		{
			for (int x = 0; x < MAXNUM; x++)
			{
				setImage(x, Image);
			}
		}
		else
		{
			setImage(Number, Image);
		}
	}
	
	private static void setImage(final int Number, final Image Image)
	{
		Platform.runLater(new SafeRunnable("Set Image " + Number)
		{
			@Override public void runThis()
			{
				images[Number].setValue(Image);
        if(Image != null)
        {
          Main.getWindowController().Images[Number].toFront();
        }
			}
		});
	}
	
	// GETTERS
	/**
	 * Are there any valid images received for display?
	 * @return Yes/No
	 */
	public static boolean HasImages()
	{
		// Throws if called before Initialize, since the slots are still null then.
		int count = 0;
		for (ObjectProperty<Image> ImageProperty : images)
		{
			if (ImageProperty.getValue() != null)
			{
				count++;
			}
		}
		return (count > 0);
	}
	
	/**
	 * Has a valid image been received for display?
	 * @param Number image slot; 0 or out of range = first image
	 * @return Yes/No
	 */
	public static boolean HasImage(int Number)
	{
		// if 0 passed in, use first image
		if (--Number < 0 || Number >= MAXNUM)
		{
			Number = 0;
		}
		
		// 0 or out of range checks slot 1.
		return images[Number] != null && images[Number].getValue() != null;
	}
	
	// COMMANDS / HANDLERS
  /**
   * Shows the image in a non-modal window
   * If a Window is already open, will show it in that
   * If no Window is currently open, will open one and show it there
   */
	public static void ShowImageWindow(int Number)
	{
		try
		{
			// 1-based index, NOT 0-based
			if (--Number < 0 || Number >= MAXNUM)
			{
				// 0 or out of range opens slot 1.
				Number = 0;
			}
			final int number = Number;

			if(images[number].getValue() != null)
			{
				final StringProperty title = imageTitles[number];
				final ObjectProperty<Image> image = images[number];

				// If we already have an image window stored, change it
				if (imageWindows[number] != null && imageWindows[number].isShowing())
				{
					// An open window for this slot is reused and refocused instead of opening a
					// second one.
					imageWindows[number].ChangeImage(image.getValue());
					imageWindows[number].ChangeTitle(title.getValue());
					imageWindows[number].RequestFocus();
				}
				else
				{
					// This replaces any stored window that is no longer showing.
					imageWindows[number] = new ImageWindow(number);
					LoggerObject logger = LoggingManager.GetLowLevelLoggerObject();
					// The slot is looked up when the key is pressed, so it closes whichever window
					// is stored then.
					KeyboardShortcut.KeyboardShortcutInterface closeWindow = new KeyboardShortcut.KeyboardShortcutInterface()
					{
						@Override public void doKeyboardShortcut()
						{
							imageWindows[number].Close();
						}
					};
					// Each slot gets its own close key.
					if(number == 0)
					{
						imageWindows[number].AddKeyboardShortcut(new KeyboardShortcut("Close Window", 
																																					WindowKeyboardShortcuts.Image1KeyCode, 
																																					false, false, true, closeWindow, logger));
					}
					else if(number == 1)
					{
						imageWindows[number].AddKeyboardShortcut(new KeyboardShortcut("Close Window", 
																																					WindowKeyboardShortcuts.Image2KeyCode, 
																																					false, false, true, closeWindow, logger));
					}
					else if(number == 2)
					{
						imageWindows[number].AddKeyboardShortcut(new KeyboardShortcut("Close Window", 
																																					WindowKeyboardShortcuts.Image3KeyCode, 
																																					false, false, true, closeWindow, logger));
					}

					imageWindows[number].Show(title.getValue(), image.getValue());
				}
			}
			else
			{
				// The logged number is 0-based.
				LoggingManager.Log(LoggerObject.LOGLEVEL.INFO, "Image %d clicked but no image data to show", number);
			}
		}
		catch(Exception e)
		{
			LoggingManager.Display(LoggerObject.LOGLEVEL.CRITICAL, e, null, "Cannot Show Image Window", "Something happened when we tried to show the image window.");
		}
	}

	/**
	 * Shows the image pane if an image has been received or the pane is set to stay open;
	 * otherwise reports that there are no images and hides the pane.
	 */
	public static void ShowIfAnyImages()
	{
		// With no images and the stay-open setting off, the user gets a status message and the
		// pane is hidden.
		if (HasImages() == false && ConfigManager.GetSharedConfig().LeaveImagePaneOpen.GetValue() == false)
		{
			StatusManager.SetMessage("No Images To Display", true);
			StatusManager.Show();
			HideImagePane();
		}
		else
		{
			ShowImagePane();
		}
	}

	/**
	 * Shows the ImagePane IF it has images
	 */
	public static void ShowImagePane()
	{
		if (Platform.isFxApplicationThread())
		{
			showImagePane();
		}
		else
		{
			Platform.runLater(new SafeRunnable("Show Image Pane")
			{
				@Override public void runThis()
				{
					ImageManager.showImagePane();
				}
			});
		}
	}

	/**
	 * Hides the ImagePane UNLESS it is set to force show
	 */
	public static void HideImagePane()
	{
		if (Platform.isFxApplicationThread())
		{
			hideImagePane();
		}
		else
		{
			Platform.runLater(new SafeRunnable("Hide Image Pane")
			{
				@Override public void runThis()
				{
					ImageManager.hideImagePane();
				}
			});
		}
	}

	private static void showImagePane()
	{
		// Does nothing unless an image exists or the stay-open setting is on.
		if(HasImages() || ConfigManager.GetSharedConfig().LeaveImagePaneOpen.GetValue() == true)
		{
			parentController.Image_Pane.setVisible(true);
			resizeImagePane();
		}
	}
	
	private static void hideImagePane()
	{
		// The stay-open setting keeps the pane visible. Resizing always runs, so a hidden pane
		// collapses to width 0.
		if (ConfigManager.GetSharedConfig().LeaveImagePaneOpen.GetValue() == false)
		{
			parentController.Image_Pane.setVisible(false);
		}
		resizeImagePane();
	}

	
	// KNOWS HOW TO RESIZE. NEEDS TO RUN WHENEVER SOMETHING HAPPENS THAT MIGHT MAKE ME DO IT.
	private static void resizeImagePane()
	{
		// Listeners can fire before the stage exists.
		if(Main.Stage == null)
		{
			return;
		}
		int widthPerc = ConfigManager.GetSharedConfig().ImagePaneWidth.GetValue();
		// The width is clamped to 10..40 percent, and a clamped value is written back to the
		// config.
		if (widthPerc < 10)
		{
			widthPerc = 10;
			ConfigManager.GetSharedConfig().ImagePaneWidth.SetValue(widthPerc);
		}
		if (widthPerc > 40)
		{
			widthPerc = 40;
			ConfigManager.GetSharedConfig().ImagePaneWidth.SetValue(widthPerc);
		}
		// For example, a 1200-wide stage at 30% gives a 360-wide pane.
		double paneWidth = Main.Stage.getWidth() * (widthPerc/100.0);
		boolean display = ConfigManager.GetSharedConfig().LeaveImagePaneOpen.GetValue();
		// The pane is laid out if the setting is on, or if it is visible and holds an image.
		if (HasImages() && parentController.Image_Pane.isVisible())
		{
			display = true;
		}
		if (display)
		{
			parentController.Image_Pane.setPrefWidth(paneWidth);
			final double imageWidth = paneWidth - UIScalingManager.GetCorrectedDouble(10.0);
			// This reads the current pane height, which is why stage height changes also trigger a
			// resize.
			final double imageRowHeight = parentController.Image_Pane.getHeight() * (IMAGE_ROW_HEIGHT_PERCENT / 100.0);
			// Whether slot 3 has an image decides between a two-row and a three-row layout.
			boolean hasThirdImage = images[MAXNUM - 1].getValue() != null;
      
      // Without a third image, the first row takes double height and the third row collapses;
      // every other row uses a multiplier of 1
      int heightMultiplier = 1;
			// With no third image: row 1 is 56% / 10%, row 2 is 28% / 5% and row 3 is 0, still 99%
			// in total.
			for (int idx = 0; idx < MAXNUM; idx++)
			{
            if(hasThirdImage == false)
            {
              if(idx == 0)
              {
                heightMultiplier = 2;
              }
              else if(idx == 2)
              {
                heightMultiplier = 0;
              }
            }
            
            // Even rows hold images and odd rows hold titles, so the grid needs 2 × MAXNUM row
            // constraints.
            RowConstraints imageRow = parentController.Image_Pane.getRowConstraints().get(idx*2);
            RowConstraints titleRow = parentController.Image_Pane.getRowConstraints().get(idx*2+1);
            
            imageRow.setPercentHeight(IMAGE_ROW_HEIGHT_PERCENT * heightMultiplier);
            titleRow.setPercentHeight(TITLE_ROW_HEIGHT_PERCENT * heightMultiplier);
            
						final ImageView imageView = parentController.Images[idx];
						if (imageView != null)
						{
							imageView.setFitWidth(imageWidth);
							imageView.setFitHeight(imageRowHeight * heightMultiplier);
						}
            // The multiplier is reset so that 2 and 0 apply only to their own rows.
            heightMultiplier = 1;
			}
		}
		else
		{
			// A hidden pane takes no width.
			parentController.Image_Pane.setPrefWidth(0);
		}
		
	}
  
	private static void disableImageHideButton()
	{
		parentController.Hide_Images_Button.setDisable(true);
		parentController.Hide_Images_Button.setText("No Images");
	}

	
	/**
	 * Used to perform stuff when the image value changes
	 */
	private static class ImageChangedClass implements ChangeListener<Image>
	{
		private final int imageNumber;
    
		ImageChangedClass(final int ImageNumber)
		{
			imageNumber = ImageNumber;
		}

		@Override
		public void changed(ObservableValue<? extends Image> observable, Image oldValue, Image newValue)
		{
			System.out.println("Image changed!");
			// Clearing a slot closes the window that was showing its old image.
			if(newValue == null)
			{
				// Get rid of the old window, not using that image!
				if(imageWindows[imageNumber] != null)
				{
					imageWindows[imageNumber].Close();
				}
			}
      
			if (HasImages() == false)
			{
				HideImagePane();
				disableImageHideButton();
			}
			else
			{
				parentController.Hide_Images_Button.setDisable(false);
				// The pane appears on its own only when AutoShowImages is on.
				if (ConfigManager.GetSharedConfig().AutoShowImages.GetValue() == true)
				{
					ShowImagePane();
				}
				if (newValue != null)
				{
					parentController.Hide_Images_Button.setText("*New Images*");
					StatusManager.SetMessage("New Images To Display", true);
					StatusManager.Show();
				}
			}

      // Set the front of the images
      if(newValue != null)
      {
        // Keeps a newly set image above the others in the pane.
        parentController.Images[imageNumber].toFront();
      }
		}
	};
	
	private static final EventHandler<MouseEvent> imagePaneClickHandler = new EventHandler<MouseEvent>()
	{
		@Override
		public void handle(MouseEvent event)
		{
			// Only a plain primary click with no modifiers, on an event not already consumed,
			// opens a window.
			if (event.isPopupTrigger())
			{
				return;
			}
			
			if (event.isAltDown() || 
				event.isControlDown() || 
				event.isShortcutDown() || 
				event.isMetaDown() || 
				event.isShiftDown())
			{
				return;
			}
			
			if (event.isSecondaryButtonDown() || event.isMiddleButtonDown())
			{
				return;
			}
			
			if(event.isConsumed())
			{
				return;
			}

			
			// if we've made it this far, actually manage the mouse click
			double x = event.getX();
			double y = event.getY();
			
			// run through the images, select the one whose position we clicked in (no pixel-specific info)
			// <= to account for clicking at x=0,y=0
			for (FSIImageView view : parentController.Images)
			{
				double viewMinX  = view.getBoundsInParent().getMinX();
				double viewMinY  = view.getBoundsInParent().getMinY();
				double viewMaxX  = view.getBoundsInParent().getMaxX();
				double viewMaxY  = view.getBoundsInParent().getMaxY();
															
				// The view's id must end in a 1-based slot digit, for example "...2" opens slot 2.
				// A non-digit ending throws NumberFormatException. The click is consumed even on
				// an empty view, so the first view hit wins.
				if (x >= viewMinX && x <= viewMaxX && y >= viewMinY && y <= viewMaxY)
				{
					// display the full image
					int imgNum = Integer.valueOf(view.getId().substring(view.getId().length() -1));
					if (view.getImage() != null)
					{
						ShowImageWindow(imgNum);
					}
					
					event.consume();
					break;
				}
			}
		}
	};
		
	private static final ChangeListener<Number> widthListener = new ChangeListener<Number>()
	{
		@Override public void changed(ObservableValue<? extends Number> size, Number oldSize, Number newSize)
		{
			resizeImagePane();
		}
	};
	private static final ChangeListener<Number> heightListener = new ChangeListener<Number>()
	{
		@Override public void changed(ObservableValue<? extends Number> size, Number oldSize, Number newSize)
		{
			resizeImagePane();
		}
	};
	private static final ChangeListener<Boolean> imagesVisibleListener = new ChangeListener<Boolean>()
	{
		@Override public void changed(ObservableValue<? extends Boolean> visible, Boolean wasVisible, Boolean isVisible)
		{
			Button button = parentController.Hide_Images_Button;
			System.out.printf("Are images visible? %s\n", String.valueOf(isVisible));
			if (HasImages() == true)
			{
				if (isVisible)
				{
					button.setText("Hide Images");
				}
				else
				{
					button.setText("Show Images");
				}
			}
			else
			{
				disableImageHideButton();
			}

		}
	};
	private static final ChangeListener<Boolean> maximizedListener = new ChangeListener<Boolean>()
	{
		@Override public void changed(final ObservableValue<? extends Boolean> size, final Boolean wasMaximized, final Boolean isMaximized)
		{
			// The 100 ms sleep runs on a new thread so the FX thread is not blocked. The resize
			// then runs on the FX thread.
			Thread temp = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Wait briefly before resizing
				    try
					{
						Thread.sleep(100);
					}
					catch(Exception e){}
					Platform.runLater(new SafeRunnable("Resize Image Pane")
					{
						@Override public void runThis()
						{
							resizeImagePane();
						}
					});
				}
			});
	
			temp.start();
		}
	};
	private static final SettingObject.SettingChangedListener<Boolean> leaveImagePaneOpenChanged = new SettingObject.SettingChangedListener<Boolean>()
	{
		// Turning the setting off with no images hides the pane and shows the "No Images" status.
		@Override public void SettingChanged(SettingObject<Boolean> observable, Boolean oldValue, Boolean NewValue, boolean FromFile)
		{
			ImageManager.ShowIfAnyImages();
		}
	};
}
