package com.gartalin.library.javafx.widgets;

import com.gartalin.library.java.log.LoggerObject;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.ZoomEvent;

/**<pre>
 * A custom ImageView that be customized to:
 * <pre>
 * - Set width and height
 * - Set view mode
 * - Zoom
 * - Move
 * - Rotate
 * - Load images
 * - Anti-aliased
 *	
 * This class supports Move/Zoom/Rotate.  These items have been built into the context menu
 * for the frame and if used will allow the image to be dragged and zoomed on the fly as well as rotated
 * at 90 degree increments.
 */
public class FSIImageView extends ImageView {
	/**
	 * Scale limits for zooming, as multiples of the original size.
	 */
	private static final double MIN_ZOOM = 0.75, MAX_ZOOM = 6.0; 
	
	private LoggerObject logger;
	private LoggerObject.LOGLEVEL logLevel = LoggerObject.LOGLEVEL.VERBOSE;

	/**
	 * Set by the first primary press, so they are null until the image has been pressed.
	 */
	private Number pressedX, pressedY;
	private Number distX, distY;

	private boolean zoomable = true, moveable = true;

	private final ContextMenu ctxMenu = new ContextMenu();

	public FSIImageView() {
		super();

		initialize();
	}

	public FSIImageView(String URL) {
		super(URL);

		initialize();
	}

	public FSIImageView(Image Img) {
		super(Img);

		initialize();
	}

	/**
	 * Preserve ratio keeps the aspect fixed when width or height is set. Handlers are also placed
	 * on the parent once one exists.
	 */
	private void initialize() {
		rebuildContextMenu();

		this.setPreserveRatio(true);

		SetMoveable(true);
		SetZoomable(true);

		this.setOnContextMenuRequested(contextEvent);
		this.parentProperty().addListener(parentChanged);
	}

	/** Set the logger object for logging within this image control. */
	public void SetLoggerObject(LoggerObject Logger) {
		this.logger = Logger;
	}

	/** Set the log level to write to the logger object (only if this image included a logger object) */
	public void SetLogLevel(LoggerObject.LOGLEVEL Level) {
		this.logLevel = Level;
	}

	/** Can movement of this image control be set or not.*/
	public void SetMoveable(boolean SetIt) {
		if (SetIt) {
			this.setOnMousePressed(pressedEvent);
			this.setOnMouseDragged(draggedEvent);
		} else {
			this.setOnMousePressed(null);
			this.setOnMouseDragged(null);
		}

		moveable = SetIt;

		rebuildContextMenu();

		setEventHandlers();
	}

	/** Can zooming of this image control be set or not. */
	public void SetZoomable(boolean SetIt) {
		if (SetIt) {
			this.setOnScroll(scrollEvent);
			
			this.setOnZoom(zoomEvent);
		} else {
			this.setOnScroll(null);
			this.setOnZoom(null);
		}
		
		// Scale goes back to 1.0 whenever zooming is switched, on or off.
		ResetZoom();

		zoomable = SetIt;

		rebuildContextMenu();
		
		setEventHandlers();
	}

	
	/** Zoom in the event by a factor (use a negative number to zoom out). */
	public void Zoom(double ZoomFactor) {
		if (zoomable == false)
			return;

		// The limit is checked on the current scale before adding, so one step can pass it. At
		// scale 5.9, a step of +0.25 gives 6.15. At scale 0.8, a step of -0.25 gives 0.55. Only X
		// is checked, since these methods keep X and Y equal.
		if (ZoomFactor < 0) {
			if (this.getScaleX() <= MIN_ZOOM)
				return;
		} else {
			if (this.getScaleX() >= MAX_ZOOM)
				return;
		}

		this.setScaleX(this.getScaleX() + ZoomFactor);
		this.setScaleY(this.getScaleY() + ZoomFactor);

		log("Zooming by %f", ZoomFactor);
	}
	
	/** Reset the zoom level back to default. */
	public void ResetZoom() {
		this.setScaleX(1.0);
		this.setScaleY(1.0);
	}


	/** Move the image to the indicated X and Y coordinates. */
	public void Move(double X, double Y) {
		if (moveable == false)
			return;

		this.setX(X);
		this.setY(Y);
	}

	/** Reset the image position back to its origin. */
	public void ResetPosition() {
		// Scaling happens around the centre, so bounds can start left of or above the origin. A
		// 100-wide image at scale 2 has a minX of -50, so X becomes 50 and the image stays in
		// view.
		this.setX(0);
		this.setY(0);

		// Shift back into view if the bounds fall below zero
		Bounds inParent = this.getBoundsInParent();
		if (inParent.getMinX() < 0)
			this.setX(inParent.getMinX() * -1);
		if (inParent.getMinY() < 0)
			this.setY(inParent.getMinY() * -1);
	}

	
	/** Rotate this image by a specific amount (in degrees). */
	public void Rotate(double Degrees) {
		// The result is kept in [0, 360). For example, 0 + -90 gives 270, and 270 + 90 gives 0.
		double destRotate = this.getRotate() + Degrees;

		while(destRotate < 0)
			destRotate+= 360;
		
		while(destRotate >= 360)
			destRotate-= 360;
		
		this.setRotate(destRotate);

		log("Rotating by %f degrees", Degrees);
	}
	
	/** Rotate this image back to 0. */
	public void ResetRotation() {
		this.setRotate(0);
	}

	
	/**
	 * Groups appear in this order: zoom, position, rotation. A separator goes only between groups
	 * that are present, and rotation is always offered.
	 */
	private void rebuildContextMenu() {
		ctxMenu.getItems().clear();

		if (zoomable == true) {
			MenuItem ctxZoomIn = new MenuItem("Zoom In");
			ctxZoomIn.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					Zoom(0.25);
				}
			});

			MenuItem ctxZoomOut = new MenuItem("Zoom Out");
			ctxZoomOut.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					Zoom(-0.25);
				}
			});

			MenuItem ctxResetZoom = new MenuItem("Reset Zoom");
			ctxResetZoom.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					ResetZoom();
				}
			});

			if (ctxMenu.getItems().size() > 0)
				ctxMenu.getItems().add(new SeparatorMenuItem());

			ctxMenu.getItems().addAll(ctxZoomIn, ctxZoomOut, ctxResetZoom);
		}

		if (moveable == true) {
			MenuItem ctxResetPosition = new MenuItem("Reset Position");
			ctxResetPosition.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					ResetPosition();
				}
			});

			if (ctxMenu.getItems().size() > 0)
				ctxMenu.getItems().add(new SeparatorMenuItem());

			ctxMenu.getItems().addAll(ctxResetPosition);
		}

		if (ctxMenu.getItems().size() > 0) {
			ctxMenu.getItems().add(new SeparatorMenuItem());
		}

		final MenuItem ctxRotateCW = new MenuItem("Rotate CW");
		ctxRotateCW.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				Rotate(90);
			}
		});

		final MenuItem ctxRotateCCW = new MenuItem("Rotate CCW");
		ctxRotateCCW.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				Rotate(-90);
			}
		});

		final MenuItem ctxResetRotate = new MenuItem("Reset Rotation");
		ctxResetRotate.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				ResetRotation();
			}
		});

		ctxMenu.getItems().addAll(ctxRotateCW, ctxRotateCCW, ctxResetRotate);

		ctxMenu.setHideOnEscape(true);
	}

	
	private final EventHandler<MouseEvent> pressedEvent = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent event) {
			// Presses with a modifier, with a non-primary button, or that trigger a popup are left
			// to other handlers such as the context menu.
			if (event.isAltDown() || event.isControlDown() || event.isShortcutDown())
				return;

			if (event.isSecondaryButtonDown() || event.isMiddleButtonDown())
				return;

			if (event.getButton() != MouseButton.PRIMARY)
				return;

			if (event.isPopupTrigger())
				return;

			if(event.isConsumed())
				return;
			
			pressedX = event.getX();
			pressedY = event.getY();

			// The offset from the image origin to the press point. Dragging subtracts it so the
			// same point stays under the cursor.
			distX = pressedX.doubleValue() - getX();
			distY = pressedY.doubleValue() - getY();

			event.consume();
		}
	};

	private final EventHandler<MouseEvent> draggedEvent = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent event) {
			if (event.isAltDown() || event.isControlDown() || event.isShortcutDown())
				return;

			if (event.isSecondaryButtonDown() || event.isMiddleButtonDown())
				return;

			if (event.getButton() != MouseButton.PRIMARY)
				return;

			if (event.isPopupTrigger())
				return;

			if(event.isConsumed())
				return;
			
			// A drag only moves the image when the press lay at least 0.1 right of and below the
			// image origin.
			if(distX.doubleValue() < 0.1 || distY.doubleValue() < 0.1)
				return;
			
			Move(event.getX() - distX.doubleValue(), event.getY() - distY.doubleValue());

			event.consume();
		}
	};

	private final EventHandler<ZoomEvent> zoomEvent = new EventHandler<ZoomEvent>() {
		@Override
		public void handle(ZoomEvent event) {
			if (zoomable == false)
				return;

			// Gesture zoom multiplies the scale. A gesture whose result falls outside [0.75, 6.0]
			// is ignored entirely, so scale 5 × 1.3 = 6.5 does nothing.
			double zoomFactor = getScaleX() * event.getZoomFactor();

			if (zoomFactor < MIN_ZOOM || zoomFactor > MAX_ZOOM)
				return;

			
			setScaleX(getScaleX() * event.getZoomFactor());
			setScaleY(getScaleY() * event.getZoomFactor());
			
			event.consume();
		}
	};

	private final EventHandler<ScrollEvent> scrollEvent = new EventHandler<ScrollEvent>() {
		@Override
		public void handle(ScrollEvent event) {
			if (event.isAltDown() || event.isControlDown() || event.isShortcutDown())
				return;
			
			// Skip direct (touch screen) scroll events
			if(event.isDirect())
				return;
			
			// Skip any inertial scroll
			if (event.isInertia() || event.getDeltaY() == 0)
				return;

			// Determine # of zoom ups or downs
			int count = (int)(event.getDeltaY() / event.getMultiplierY());
			
			// One step per multiplier of delta, with the fraction dropped. A deltaY of 80 with a
			// multiplier of 40 gives 2 steps, zooming by 0.5. A delta below one multiplier gives 0
			// steps.
			if(count < 0)
				count = count * -1;

			// Each increment at 0.25
			double zoomAmt = 0.0;
			
			for(int x = 0; x < count; x++)
				zoomAmt+= 0.25;

			// Zoom out if mouse wheel moves that way
			if(event.getDeltaY() < 0)
				zoomAmt = zoomAmt * -1;
			
			Zoom(zoomAmt);			
			
			event.consume();
		}
	};

	private final EventHandler<ContextMenuEvent> contextEvent = new EventHandler<ContextMenuEvent>() {
		@Override
		public void handle(ContextMenuEvent event) {
			// Hiding first lets a repeated request reopen the menu at the new pointer position.
			if (ctxMenu.isShowing())
				ctxMenu.hide();

			ctxMenu.show(FSIImageView.this, event.getScreenX(), event.getScreenY());
		}
	};
	
	/**
	 * Handlers move to each new parent, so scrolling, zooming and the context menu also work over
	 * the parent's area.
	 */
	private final ChangeListener<Parent> parentChanged = new ChangeListener<Parent>() {
		@Override
		public void changed(ObservableValue<? extends Parent> observable, Parent oldValue, Parent newValue) {
			if (oldValue != null) {
				if (oldValue.getOnScroll() == scrollEvent)
					oldValue.setOnScroll(null);
				if (oldValue.getOnZoom() == zoomEvent)
					oldValue.setOnZoom(null);
				if (oldValue.getOnContextMenuRequested() == contextEvent)
					oldValue.setOnContextMenuRequested(null);
			}

			setEventHandlers();
		}
	};
	
	private void setEventHandlers() {
		// This overwrites any scroll, zoom or context-menu handler the parent already had.
		if(getParent() != null) {
			if(zoomable) {
				getParent().setOnScroll(scrollEvent);
				getParent().setOnZoom(zoomEvent);
			}
			
			getParent().setOnContextMenuRequested(contextEvent);
		}
	}
	
	
	private void log(String Message) {
		if (logger != null)
			logger.LogMessage("FSIImageView: " + Message, logLevel);
	}

	/**
	 * Format and Args follow String.format rules.
	 */
	private void log(String Format, Object... Args) {
		log(String.format(Format, Args));
	}
}
