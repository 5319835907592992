package com.gartalin.client.processor.destinations;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.window.ImageManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.concurrent.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javafx.scene.image.Image;

public class ImageURLDestination extends BaseDestinationType {

	/**
	 * Image loads still running, kept so they can be cancelled before a newer image takes the slot.
	 */
	private static final List<LoadImageTask> tasks = Collections.synchronizedList(new ArrayList<>());
	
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
		
		if ((StringUtils.isStringValid(url)) && ((imageNumber > 0) && (imageNumber <= ImageManager.MAXNUM))) {
			
			if (StringUtils.isStringValid(imageTitle)) {
				ImageManager.SetTitle(imageNumber, imageTitle);
			}
			
			// The image is loaded in the background, and the slot is set when the load ends.
			LoadImageTask task = new LoadImageTask(imageNumber, url);
			tasks.add(task);
			task.Start(url, false);
			
			return true;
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
	
	/**
	 * Cancel every image load still running.
	 */
	public static void CancelAllTasks() {
		synchronized (tasks) {
			for (LoadImageTask task : tasks) {
				task.Cancel();
			}
			tasks.clear();
		}
	}
	
	/**
	 * Cancel the image loads still running for one image slot.
	 * @param ImageNumber the image slot, 1 to 3.
	 */
	public static void CancelTasksForImage(short ImageNumber) {
		synchronized (tasks) {
			Iterator<LoadImageTask> iter = tasks.iterator();
			while (iter.hasNext()) {
				LoadImageTask task = iter.next();
				if (task.imageNumber == ImageNumber) {
					task.Cancel();
					iter.remove();
				}
			}
		}
	}
	
	/**
	 * Loads the image from its URL on its own thread. A load cancelled while running does not set
	 * the slot.
	 */
	private static class LoadImageTask extends AsyncTask<String, Image> {
		
		private final short imageNumber;
		private final String url;
		
		private LoadImageTask(short ImageNumber, String URL) {
			imageNumber = ImageNumber;
			url = URL;
		}
		
		@Override
		protected Image onExecute(String URL) throws Exception {
			Image image = new Image(URL);
			// A load that fails gives an image in error instead of throwing.
			if (image.isError())
				throw image.getException();
			return image;
		}
		
		@Override
		protected void onSuccessful(Image result) {
			tasks.remove(this);
			ImageManager.SetImage(imageNumber, result);
		}
		
		@Override
		protected void onCancelled() {
			tasks.remove(this);
		}
		
		@Override
		protected void onFailed(Throwable exception) {
			tasks.remove(this);
			
			LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, exception, null, "Cannot Download Image", "A problem occured while trying to download the image via url " + url);
			
			ImageManager.SetImage(imageNumber, null);
			ImageManager.SetTitle(imageNumber, "");
		}
	}
}
