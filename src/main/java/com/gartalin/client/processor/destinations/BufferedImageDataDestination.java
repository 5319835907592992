/*
 * Collects raw image bytes for a numbered image slot, decodes them on a separate thread and hands
 * the result to BufferedImageManager. The constructor clears the slot and sizes a buffer to the
 * announced byte count. onAddData stores one byte per char and calls Finish once the buffer is
 * full, or on the first char when there is no buffer. onFinish copies the bytes out and starts a
 * thread that runs Decode, which picks an ImageIO reader for the image type and converts the
 * result to a JavaFX image.
 */
package com.gartalin.client.processor.destinations;

import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.BufferedImageManager;
import com.gartalin.library.java.log.LoggerObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class BufferedImageDataDestination extends BaseDestinationType {
	private final int imageSize;
	private final char imageNumber;
	private final ImageDataDestination.IMAGE_TYPE imageType;
	/**
	 * Null when the announced size is 0 or below.
	 */
	private ByteBuffer imageData;

	public BufferedImageDataDestination(char ImageNumber, int ImageSize, ImageDataDestination.IMAGE_TYPE ImageType) {
		super();

		this.imageNumber = ImageNumber;
		this.imageSize = ImageSize;
		this.imageType = ImageType;

		if ( imageSize > 0 ) {
			imageData = ByteBuffer.allocate( imageSize );
			imageData.position( 0 );
		} else {
			imageData = null;
		}
		
		BufferedImageManager.SetImage( imageNumber, null );

		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name() );
	}

	@Override
	protected void onAddData(char NewData) {
		if ( imageData != null ) {
			// When the buffer is full, it is replaced by one 50 bytes larger and the held bytes
			// are copied in. For example, a full 100-byte buffer becomes 150 bytes with position
			// 100.
			if ( !imageData.hasRemaining() ) {
				ByteBuffer temp = imageData.asReadOnlyBuffer();
				temp.position( 0 );
				imageData.clear();

				imageData = ByteBuffer.allocate( temp.capacity() + 50 );
				imageData.position( 0 );
				imageData.put( temp );
			}

			// Only the low 8 bits of the char are kept, so each char carries one byte.
			imageData.put( (byte) NewData );

			// Finishes as soon as the announced size is reached; no terminator char is used.
			if ( !imageData.hasRemaining() ) {
				Finish();
			}
		} else {
			// With no buffer, the first char ends the destination and onFinish sets the slot to
			// null.
			Finish();
		}
	}

	@Override
	protected boolean onFinish() {
		if ( imageData == null || imageSize <= 0 || imageType == ImageDataDestination.IMAGE_TYPE.UNK ) {
			BufferedImageManager.SetImage( imageNumber, null );
		} else {
			// The position equals the number of bytes written.
			final int length = imageData.position();

			// With fewer than 20 bytes nothing is decoded, and the slot stays as the constructor
			// cleared it.
			if ( length < 20 ) {
				// not 'long' enough to be an image
				return true;
			}

			// The bytes are copied so the decode thread has its own data and does not read the
			// buffer that onCleanUp resets once this returns.
			final byte[] imagebytes = new byte[length];

			imageData.position( 0 );

			for ( int x = 0; x < length; x++ ) {
				imagebytes[x] = imageData.get();
			}

			// Decoding runs on a new thread, so onFinish returns before the image exists.
			new Thread( new SafeRunnable("Create Image from Raw Data Thread") {
				@Override
				public void runThis() {
					Image image = null;
					try {
						image = Decode( imagebytes, imageType );
					} catch ( Exception e ) {
						e.printStackTrace();

						LoggingManager.Display(	LoggerObject.LOGLEVEL.ERROR, e, null, "Buffered Image Error",
												"An error occured while trying to create buffered image to display" );
					} finally {
						// The slot is set in finally, so it is updated even when decoding fails;
						// in that case it gets null.
						BufferedImageManager.SetImage( imageNumber, image );
					}

				}
			} ).start();
		}

		return true;
	}

	/**
	 * Decodes image bytes with the ImageIO reader of their type. UNK is read as GIF. Also used by
	 * ImageDataDestination for the images of the side pane.
	 */
	static Image Decode( byte[] ImageBytes, ImageDataDestination.IMAGE_TYPE ImageType ) throws IOException {
		String imgType = null;

		switch(ImageType) {
		case BMP:
			imgType = "bmp";
			break;

		case JPG:
			imgType = "jpeg";
			break;

		case PNG:
			imgType = "png";
			break;

		case UNK:
		default:
			imgType = "gif";
			break;
		}

		LoggingManager.Log( LoggerObject.LOGLEVEL.DEBUG, "Received Image Type %s", imgType );

		Iterator<?> readers = ImageIO.getImageReadersByFormatName( imgType );
		// next() throws NoSuchElementException when no reader is registered for the format, and
		// that ends in the caller's catch.
		ImageReader reader = (ImageReader) readers.next();

		ImageInputStream iis = ImageIO.createImageInputStream( new ByteArrayInputStream( ImageBytes ) );
		try {
			// The true argument makes the reader read forward only, which is enough because only
			// image index 0 is read.
			reader.setInput( iis, true );

			ImageReadParam param = reader.getDefaultReadParam();

			BufferedImage awtImage = reader.read( 0, param );

			LoggingManager.Log( LoggerObject.LOGLEVEL.VERBOSE, "Image is %d wide and %d tall", awtImage.getWidth(), awtImage.getHeight() );

			return SwingFXUtils.toFXImage( awtImage, null );
		} finally {
			// The reader and the stream are released whether or not the read succeeds.
			reader.dispose();
			if ( iis != null ) {
				iis.close();
			}
		}
	}

	@Override
	protected void onCleanUp() {
		if ( imageData != null ) {
			imageData.clear();
		}
	}

	@Override
	protected void onForceCancel() {
		super.onForceCancel();

		BufferedImageManager.SetImage( imageNumber, null );
	}

	@Override
	public String Name() {
		// imageNumber is a char and is printed as its numeric code.
		return String.format( "Buffered Image via full data - %s - # %d - %d bytes", imageType.name(), (int) imageNumber, imageSize );
	}
}
