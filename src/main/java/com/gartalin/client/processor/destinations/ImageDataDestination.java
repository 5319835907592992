package com.gartalin.client.processor.destinations;

import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.ImageManager;
import com.gartalin.library.java.log.LoggerObject;

import javafx.scene.image.Image;

/**
 * Input is the image title, then 0x1C, then exactly the declared number of raw image bytes. The
 * image is decoded on its own thread and shown with its title in image slot 1 to 3.
 */
public class ImageDataDestination extends BaseDestinationType {
	public enum IMAGE_TYPE {
		GIF, BMP, JPG, PNG, UNK
	}

	private final short			imageNumber;
	private final int			imageSize;
	private final IMAGE_TYPE	imageType;
	private final StringBuilder	title;
	private byte[]				imageData;
	private int					position	= 0;
	private boolean				toImageData	= false;

	public ImageDataDestination(short ImageNumber, int ImageSize, IMAGE_TYPE ImageType) {
		super();

		this.imageNumber = ImageNumber;
		this.imageSize = ImageSize;
		this.imageType = ImageType;

		title = new StringBuilder();

		// A size of zero or less leaves no buffer, so the destination finishes with the title and
		// the slot is cleared.
		if ( imageSize > 0 ) {
			imageData = new byte[imageSize];
		}

		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name() );
	}

	@Override
	protected void onAddData(char NewData) {
		if ( toImageData ) {
			imageData[position++] = (byte) NewData;

			if ( position >= imageData.length ) {
				Finish();
			}
		} else if ( NewData == '\u001c' ) {
			toImageData = true;

			if ( imageData == null ) {
				Finish();
			}
		} else {
			title.append( NewData );
		}
	}

	@Override
	protected boolean onFinish() {
		// No data, an unknown type, a slot outside 1 to 3 or under 20 bytes (not 'long' enough to be
		// an image) clears the slot instead of decoding.
		if ( imageData == null || imageType == IMAGE_TYPE.UNK || imageNumber < 1 || imageNumber > ImageManager.MAXNUM || position < 20 ) {
			ImageManager.SetImage( imageNumber, null );
			ImageManager.SetTitle( imageNumber, "" );

			return true;
		}

		final byte[] imagebytes = imageData;
		final String imageTitle = title.toString();

		new Thread( new SafeRunnable( "Create Image from Raw Data Thread" ) {
			@Override
			public void runThis() {
				Image image = null;
				try {
					image = BufferedImageDataDestination.Decode( imagebytes, imageType );
				} catch ( Exception e ) {
					LoggingManager.Display(	LoggerObject.LOGLEVEL.ERROR, e, null, "Image Error",
											"An error occured while trying to create the image to display" );
				} finally {
					// Always publishes a result, which is null with no title when decoding failed.
					ImageManager.SetTitle( imageNumber, image != null ? imageTitle : "" );
					ImageManager.SetImage( imageNumber, image );
				}
			}
		} ).start();

		return true;
	}

	@Override
	protected void onCleanUp() {
		imageData = null;
	}

	@Override
	protected void onForceCancel() {
		super.onForceCancel();

		ImageManager.SetTitle( imageNumber, "" );
		ImageManager.SetImage( imageNumber, null );
	}

	@Override
	public String Name() {
		return String.format( "Image via full data - %s - # %d - %d bytes", imageType.name(), imageNumber, imageSize );
	}
}
