/*
 * Extracts every entry of a zip archive into an output folder as a JavaFX Task, with a
 * ProgressWindow showing its state. call() runs on the worker and writes the status, current entry
 * name, bytes written and entry size into properties, then posts a message. When the message
 * property changes, messageListener shows the window and rebuilds its text and bar from those
 * properties according to status. A cancel from the window or Cancel() stops extraction between
 * reads and entries. An entry that resolves outside the output folder raises an IOException, which
 * like other I/O failures sets error status and returns false.
 */
package com.gartalin.client.fileio;

import com.gartalin.client.popups.ProgressWindow;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;

public class UnzipFileTask extends Task<Boolean> implements BaseFileTask
{
	/**
	 * Negative codes mean the task ended without success and positive codes mean work started.
	 * messageListener switches on these values.
	 */
	private static final int STATUS_ERROR = -2;
	private static final int STATUS_CANCELLED = -1;
	private static final int STATUS_NOTHING = 0;
	private static final int STATUS_UNZIPPING = 1;
	private static final int STATUS_COMPLETED = 2;

	private String outputFolder;
	private final File zipFile;

	private final ProgressWindow progressWindow;
	private final IntegerProperty status;
	private final LongProperty currentFileProgress, currentFileLength;
	private final StringProperty currentFile;

	/**
	 * Default Constructor
	 * @param ZipFile The file to unzip
	 * @param OutputFolder The folder to extract to
	 */
	public UnzipFileTask(File ZipFile, String OutputFolder)
	{
		// Field initializers run before this body, so the listener fields declared further down
		// are already set when they are registered here.
		progressWindow = new ProgressWindow(new ProgressResponse());

		zipFile = ZipFile;
		outputFolder = OutputFolder;
		messageProperty().addListener(messageListener);

		status = new SimpleIntegerProperty();
		status.setValue(STATUS_NOTHING);
		status.addListener(statusListener);

		currentFile = new SimpleStringProperty();
		currentFile.addListener(currentFileListener);

		currentFileProgress = new SimpleLongProperty();
		currentFileLength = new SimpleLongProperty();
	}

	@Override
	public void CloseProgress()
	{
		if (progressWindow.isShowing())
			progressWindow.Close();
	}

	private final ChangeListener<Number> statusListener = new ChangeListener<Number>()
	{
		@Override
		public void changed(ObservableValue<? extends Number> value, Number oldValue, Number newValue)
		{
			updateMessage("update!");
		}
	};

	private final ChangeListener<String> currentFileListener = new ChangeListener<String>()
	{
		@Override
		public void changed(ObservableValue<? extends String> value, String oldValue, String newValue)
		{
			updateMessage("update!");
		}
	};

	@Override
	protected Boolean call() throws Exception
	{
		final byte[] buffer = new byte[1024];
		try
		{
			status.setValue(STATUS_UNZIPPING);

			// An empty folder extracts relative to the working directory, which the containment
			// check below treats as ".".
			if (outputFolder == null || outputFolder.isEmpty())
				outputFolder = "";
			else
			{
				final File folder = new File(outputFolder);
				if (!folder.exists())
					folder.mkdirs();

				// The trailing separator makes outputFolder + entryName a child path instead of a
				// longer sibling name.
				outputFolder += File.separator;
			}

			final ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry ze = zis.getNextEntry();
			// A cancel from the progress window stops before the next entry and the next read.
			while (ze != null && !isCancelled())
			{
				final String fileName = ze.getName();
				final File newFile = new File(outputFolder + fileName);
				//Reject entries that would be extracted outside of the output folder
				final String outputRoot = new File(outputFolder.isEmpty() ? "." : outputFolder).getCanonicalPath()
					+ File.separator;
				if (!newFile.getCanonicalPath().startsWith(outputRoot))
					throw new IOException("Zip entry is outside of the output folder: " + fileName);
				currentFile.setValue(fileName);
				updateMessage("update!");
				// A folder entry only makes the folder.
				if (ze.isDirectory())
				{
					newFile.mkdirs();
					ze = zis.getNextEntry();
					continue;
				}
				// Parent folders are created here because archives need not list them as separate
				// entries.
				if (newFile.getParent() != null)
					new File(newFile.getParent()).mkdirs();

				final FileOutputStream fos = new FileOutputStream(newFile);
				int len;
				// ZipEntry.getSize can be -1 when the size is not recorded, and that value then
				// becomes the progress maximum.
				currentFileLength.setValue(ze.getSize());
				long currentSize = 0;
				int updateDisplay = 0;
				// Cancellation is checked before every 1024-byte read; read returns -1 at the end
				// of the entry, which ends the loop.
				while (!isCancelled() && (len = zis.read(buffer)) > 0)
				{
					fos.write(buffer, 0, len);

					currentSize += len;
					currentFileProgress.setValue(currentSize);
					if (++updateDisplay > 10)
					{
						updateMessage("update!");
					}
				}
				updateMessage("update!");
				fos.close();
				ze = zis.getNextEntry();
			}

			// A cancelled run still returns true; only the status tells it apart from a completed
			// one.
			status.setValue(isCancelled() ? STATUS_CANCELLED : STATUS_COMPLETED);

			zis.closeEntry();
			zis.close();

			return true;
		}
		catch (IOException ex)
		{
			// The entry name that tripped the containment check is printed with the stack trace.
			status.setValue(STATUS_ERROR);
			ex.printStackTrace();
			return false;
		}
	}

	private final ChangeListener<String> messageListener = new ChangeListener<String>()
	{
		@Override
		public void changed(ObservableValue<? extends String> value, String oldValue, String newValue)
		{
			if (!progressWindow.isShowing())
				progressWindow.Show();

			final StringBuilder bld = new StringBuilder();
			final String fileName = zipFile.getName();
			// In the UNZIPPING case, progress covers only the current entry, not the whole
			// archive.
			switch (status.getValue())
			{
				case STATUS_CANCELLED:
					bld.append("Cancelled unzipping " + fileName);
					progressWindow.SetProgress(0);
					progressWindow.SetMaximum(0);
					break;
				case STATUS_ERROR:
					bld.append("Error unzipping " + fileName);
					progressWindow.SetProgress(0);
					progressWindow.SetMaximum(0);
					break;
				case STATUS_COMPLETED:
					bld.append("Unzipped " + fileName + " successfully");
					progressWindow.SetProgress(1);
					progressWindow.SetMaximum(1);
					break;
				case STATUS_UNZIPPING:
				{
					progressWindow.SetProgress(currentFileProgress.doubleValue());
					progressWindow.SetMaximum(currentFileLength.doubleValue());
					bld.append("Unzipping " + fileName);
					String file = currentFile.getValueSafe();
					if (!file.isEmpty())
					{
						bld.append('\n');
						bld.append("Current: ");
						bld.append(file);
					}
					break;
				}
				default:
					bld.append("Unknown Status (" + status.getValue() + ")");
					progressWindow.SetProgress(0);
					progressWindow.SetMaximum(0);
					break;
			}
			progressWindow.SetMessage(bld.toString());
		}
	};

	/**
	 * cancel(true) also interrupts the worker if it is running, and isCancelled() then stops both
	 * loops in call().
	 */
	@Override
	public void Cancel()
	{
		this.cancel(true);
	}

	// <editor-fold defaultstate="collapsed" desc="Stage Callbacks">
	private class ProgressResponse implements StageCallback
	{
		@Override
		public void onWindowShown(BaseStageWindow Window){}

		@Override
		public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response)
		{
			// Only NEGATIVE cancels; OPTIONAL and other responses leave extraction running.
			if (Response == STAGE_RESPONSE.NEGATIVE)
			{
			//Cancel process
				UnzipFileTask.this.cancel(true);
			}
			else if (Response == STAGE_RESPONSE.OPTIONAL)
			{
			}
		}
	}
	//</editor-fold>
}
