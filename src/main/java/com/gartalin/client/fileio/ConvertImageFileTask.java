/*
 * Converts a local image file to a chosen format on an AsyncTask, with a ProgressWindow for
 * status. onPreExecute shows the window before onExecute runs. onExecute returns either the
 * original file, when the two extensions already match, or a fresh temporary file written by
 * ImageIO. The outcome handlers post a status text through updateMessage, which onUpdateMessage
 * puts into the window, and hiding the window with a negative response cancels the task.
 */
package com.gartalin.client.fileio;

import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.ProgressWindow;
import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.concurrent.AsyncTask;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * This class performs the function of converting from one image type to
 * another image type.
 * 
 */
public class ConvertImageFileTask extends AsyncTask<UploadFileObject,File> implements StageCallback
{
	public static enum IMAGE_FILE_TYPES
		{
		JPG,PNG,BMP,GIF
		}

	private final IMAGE_FILE_TYPES destinationFileType;
	/**
	 * Created with this task as its callback, so the window's show and hide events reach
	 * onWindowShown and onWindowHidden.
	 */
	private final ProgressWindow pw;

	public ConvertImageFileTask(final IMAGE_FILE_TYPES DestFileType)
		{
		destinationFileType = DestFileType;
		pw = new ProgressWindow(this);
		}

	@Override
	protected void onPreExecute()
		{
		pw.SetTitle("Image File Conversion");
		pw.SetMessage("Waiting to start converting image.");
		pw.Show();

		pw.ToggleProgressBar(false);
		pw.SetMaximum(1.0);
		pw.SetProgress(0.0);
		}

	@Override
	protected File onExecute(final UploadFileObject UploadObject) throws Exception
		{
		if (UploadObject == null)
			{
			throw new FSIException("Converting Image Failed","Original Image File is null",null);
			}
		
		//Check that source and destination files are valid
		UploadObject.TestIfValid();
		final File localFile = UploadObject.localFile.getFile();
		// Extensions are the last four characters of each name, compared case-sensitively:
		// "photo.png" and "upload.png" match, but ".PNG" against ".png" does not, so a conversion
		// runs. A name under four characters makes substring throw, failing the task.
		String originalExt = localFile.getName();
		originalExt=originalExt.substring(originalExt.length()-4);
		String destExt = UploadObject.remoteFileName.substring(UploadObject.remoteFileName.length()-4);
		
		// A match returns the source file itself, so no temporary file is made.
		if (destExt.equals(originalExt))
			{
			return localFile;
			}
		
		// Each conversion gets its own file in the working directory, for example
		// "tempimage123.png", removed when the program exits.
		final String convertFileName = "." + destinationFileType.name().toLowerCase(Locale.getDefault());
		final File convertedFile = File.createTempFile("tempimage",convertFileName,new File("."));
		convertedFile.deleteOnExit();
		try
			{
			// createTempFile has already created an empty file, so this removes it, keeping only
			// the unique name for ImageIO.write to fill.
			if (convertedFile.exists())
				{
				convertedFile.delete();
				}
			}
		catch (SecurityException e)
			{
			throw new FSIException("Convertimg Image Failed","Problem deleting previous temporary file",e);
			}

		try
			{
			// ImageIO.read returns null when no installed reader knows the format.
			BufferedImage image = ImageIO.read(localFile);
			if (image == null)
				{
				throw new FSIException("Convertimg Image Failed","Original file is not a readable image",null);
				}
			// JPG and BMP hold no alpha and their writers refuse an image with it, so such an
			// image is drawn onto a white one without
			if (image.getColorModel().hasAlpha() && (destinationFileType == IMAGE_FILE_TYPES.JPG || destinationFileType == IMAGE_FILE_TYPES.BMP))
				{
				final BufferedImage plain = new BufferedImage(image.getWidth(),image.getHeight(),BufferedImage.TYPE_INT_RGB);
				plain.createGraphics().drawImage(image,0,0,Color.WHITE,null);
				image = plain;
				}
			// ImageIO.write returns false and writes nothing when no writer exists for the format
			// name, which the exists check below turns into a failure.
			ImageIO.write(image,destinationFileType.name().toLowerCase(),convertedFile);
			}
		catch (IOException e)
			{
			throw new FSIException("Convertimg Image Failed","Problem converting image",e);
			}

		if (!convertedFile.exists())
			{
			throw new FSIException("Converting Image Failed","Converted Image File does not exist",null);
			}
		if (!convertedFile.canRead())
			{
			throw new FSIException("Converting Image Failed","Converted Image File cannot be read",null);
			}
		return convertedFile;
		}

	@Override
	protected void onUpdateMessage(String message)
		{
		pw.SetMessage(message);
		}

	@Override
	protected void onSuccessful(final File ConvertedFile)
		{
		// A null result is reported as a failure.
		if (ConvertedFile == null)
			{
			updateMessage("Conversion Failed");
			}
		else
			{
			updateMessage("Conversion Successful");
			}
		}

	@Override
	protected void onCancelled()
		{
		updateMessage("Conversion Failed");
		}

	@Override
	protected void onFailed(Throwable Problem)
		{
		updateMessage("Conversion Failed");
		LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR,Problem,null);
		}

	@Override
	public void onWindowShown(BaseStageWindow Window)
		{
		//Not used here			
		}

	@Override
	public void onWindowHidden(BaseStageWindow Window,STAGE_RESPONSE Response)
		{
		// Only a NEGATIVE response cancels; closing with any other response leaves the task
		// running.
		if (Response==STAGE_RESPONSE.NEGATIVE)
			{
			Cancel();
			}
		}

	/**
	 * The outcome handlers only change the window's message, so it stays open until this is called
	 * or the user closes it.
	 */
	public void CloseProgress()
		{
		pw.Close();
		}
	}
