package com.gartalin.client.processor.destinations;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.ImageManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

import javafx.scene.image.Image;

public class ImageURLDestination extends BaseDestinationType {

	private StringBuilder urlBuilder;
	private String imageTitle;
	private final short imageNumber;
	
	public ImageURLDestination(short ImageNumber) {
		
		imageNumber = ImageNumber;
		urlBuilder = new StringBuilder();
		
		LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Creating " + Name());
	}
	
	/**
	 * Determine if the current new character is to end the destination.
	 * @param NewData the new data as a character.
	 * @return if this marks the end of the string.
	 */
	private boolean isEndingCharacter(Character NewData) {
		if (imageTitle == null)
			return NewData == '\u001C';
		
		return NewData == '\u0003';
	}
	
	@Override
	protected void onAddData(char NewData) {
		
		if (isEndingCharacter(NewData)) {

			if (imageTitle == null) {
				imageTitle = urlBuilder.toString();
				urlBuilder = new StringBuilder();
			}
			else {
				Finish();
			}
				
		}
		else {
			urlBuilder.append(NewData);
		}
	}

	@Override
	protected boolean onFinish() {
		
		String url = urlBuilder.toString();
		
		if ((StringUtils.isStringValid(url)) && ((imageNumber > 0) && (imageNumber <= 3))) {
			
			if (StringUtils.isStringValid(imageTitle)) {
				ImageManager.SetTitle(imageNumber, imageTitle);
			}
			
			try {
				Image image = new Image(url);
				ImageManager.SetImage(imageNumber, image);
				
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				
				LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, ex, null, "Cannot Download Image", "A problem occured while trying to download the image via url " + url);
			}
		}
		
		ImageManager.SetImage(imageNumber, null);
		ImageManager.SetTitle(imageNumber, "");
		return true;
	}
	
	@Override
	protected void onForceCancel() {
		
		super.onForceCancel();
		ImageManager.SetTitle(imageNumber, "");
		ImageManager.SetImage(imageNumber, null);
	}
	
	@Override
	public String Name() {
		return String.format("Image via URL - %s", urlBuilder.toString());
	}
}
