/*
 * Collects a URL one char at a time until the 0x3 char, then loads the image from it into the
 * numbered slot through BufferedImageManager.
 */
package com.gartalin.client.processor.destinations;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.BufferedImageManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

import javafx.scene.image.Image;

public class BufferedImageURLDestination extends BaseDestinationType {
	private final char imageNumber;
	private StringBuilder urlBuilder;

	public BufferedImageURLDestination(char ImageNumber) {
		super();

		this.imageNumber = ImageNumber;

		urlBuilder = new StringBuilder();

		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name() );
	}

	@Override
	protected void onAddData(char NewData) {
		// The 0x3 char ends the URL and is not stored.
		if ( NewData == 0x3 ) {
			Finish();
		} else {
			urlBuilder.append( NewData );
		}
	}

	@Override
	protected boolean onFinish() {
		String url = urlBuilder.toString();

		// If the URL fails the StringUtils check, or the load fails, the slot is set to null.
		if ( StringUtils.isStringValid( url ) ) {
			try {
				// This constructor loads without background loading, so onFinish waits until the
				// download is done.
				Image image = new Image( url );
				// A load that fails gives an image in error instead of throwing.
				if ( image.isError() ) {
					throw image.getException();
				}
				BufferedImageManager.SetImage( imageNumber, image );

				return true;
			} catch ( Exception e ) {
				e.printStackTrace();
				LoggingManager.Display(	LoggerObject.LOGLEVEL.ERROR, e, null, "Cannot Download Buffered Image",
										"A problem occured while trying to download the buffered image via url " + url );
			}
		}

		BufferedImageManager.SetImage( imageNumber, null );

		return true;
	}

	@Override
	protected void onForceCancel() {
		// A cancelled destination leaves its slot empty.
		super.onForceCancel();

		BufferedImageManager.SetImage( imageNumber, null );
	}

	@Override
	public String Name() {
		// Shows the URL collected so far, so the name changes as chars arrive.
		return String.format( "Buffered Image via URL - %s", urlBuilder.toString() );
	}
}
