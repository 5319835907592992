/*
 * Downloads one remote file to a local path over HTTP or SFTP as an AsyncTask, reporting progress
 * in a FileTransferWindow that onPreExecute opens. onExecute runs on a worker thread. When no
 * local file is given it blocks while a save dialog runs on the JavaFX thread. When the file
 * exists and the mode is ASK, it blocks until OverrideResponse answers. HTTP streams the body in
 * chunks into the file; SFTP reuses the application's SSH connection or opens its own client with
 * the stored credentials. Handled failures are shown with ProblemResponse, and the window's own
 * responses cancel the task or open the saved file.
 */
package com.gartalin.client.fileio;

import com.gartalin.client.Main;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.connection.SSHConnection;
import com.gartalin.client.connection.ssh.FSIConfig;
import com.gartalin.client.connection.ssh.FSIHostKeyVerifier;
import com.gartalin.client.exceptions.ExceptionHandler;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.AcceptTextWindow;
import com.gartalin.client.popups.FileTransferWindow;
import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.concurrent.AsyncTask;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import javafx.application.Platform;
import javafx.stage.FileChooser;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.StreamCopier;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.sftp.SFTPFileTransfer;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.userauth.UserAuthException;
import net.schmizz.sshj.xfer.FileSystemFile;
import net.schmizz.sshj.xfer.TransferListener;

public final class DownloadFileTask extends AsyncTask<DownloadFileObject, DownloadFileObject> implements BaseFileTask, StageCallback
{
	/**
	 * Selects the branch in onExecute; SFTP reports no byte counts, only a final 1 of 1.
	 */
	public static enum DOWNLOAD_XFER_TYPE { SFTP, HTTP };

	/**
	 * Upper bound on each HTTP buffer; the last chunk is sized to what remains, so 2500 bytes are
	 * read as 1024, 1024 and 452.
	 */
	private static final int MAXLENGTHPERLOOP = 1024;
	/**
	 * Ten seconds in milliseconds, used for the HTTP connect and read timeouts and both SSH client
	 * timeouts.
	 */
	private static final int TIMEOUT = 10 * 1000;

	private final FileTransferWindow window;
	private final DOWNLOAD_XFER_TYPE type;

	/**
	 * Kept as a field because onWindowHidden opens this path after onExecute has finished.
	 */
	private String localFileName;

	public DownloadFileTask(DOWNLOAD_XFER_TYPE Type)
	{
		super();
		type = Type;
		window = new FileTransferWindow(this);
	}

	@Override
	protected void onPreExecute()
	{
		window.SetTitle("Download File Progress");
		window.SetMessage("Waiting to Download File");
		window.Show();
		// The argument is false only for SFTP, which never reports intermediate progress.
		window.ToggleProgressBar(type != DOWNLOAD_XFER_TYPE.SFTP);
	}

	@Override
	protected DownloadFileObject onExecute(final DownloadFileObject downloadFileObject) throws Exception
	{
		ExceptionHandler.SetExceptionHandler(Thread.currentThread(), "Download File Task");
		try
		{
			if (!StringUtils.isStringValid(downloadFileObject.downloadURI))
				throw new FSIException("Download URI is Empty", "Cannot download file\n" +
					"URI is empty", null);

			// Reset on each run so a stale path from an earlier run is never opened.
			localFileName = null;
			if (downloadFileObject.localFile != null)
				localFileName = downloadFileObject.localFile.getPath();

			if (downloadFileObject.localFile == null)
			{
				updateMessage("Please select where to save the incoming file...");
				String initialFileName = "File";
				// The suggested name is the text after the last slash, so ".../a/b.zip" gives
				// "b.zip". A URI ending in "/" keeps "File", and a URI with no slash (-1) is used
				// whole.
				final int slashPos = downloadFileObject.downloadURI.lastIndexOf("/");
				if (slashPos < downloadFileObject.downloadURI.length() - 1)
					initialFileName = downloadFileObject.downloadURI.substring(slashPos + 1);

				// Blocks this worker until the chooser closes; an empty result means the user
				// cancelled.
				localFileName = askForFileToSaveAs(initialFileName);
				if (!StringUtils.isStringValid(localFileName))
				{
					updateMessage("Download Cancelled");
					return null;
				}
				downloadFileObject.localFile = new File(localFileName);
			}
			else
			{
				// Only ASK prompts; in other modes an existing file is not asked about, and the
				// HTTP branch deletes it.
				if (downloadFileObject.localFile.exists() && downloadFileObject.overrideExisting == DownloadFileObject.OVERRIDE_EXISTING.ASK)
				{
					Platform.runLater(new SafeRunnable("Override Existing File")
					{
						@Override
						public void runThis()
						{
							final AcceptTextWindow atw = new AcceptTextWindow(new OverrideResponse());
							atw.SetTitle("Override File?");
							atw.SetMessage("The file " + downloadFileObject.localFile.getName() + " already exists.\n"
								+ "Do you want to override it?");
							atw.Show();
						}
					});

					// Parks the worker until OverrideResponse notifies on this task's monitor. Any
					// other answer calls Cancel instead, and an interrupted wait lands in the
					// InterruptedException handler below.
					synchronized (this)
					{
						wait();
					}
				}
			}

			if (type == DOWNLOAD_XFER_TYPE.HTTP)
			{
			//Download file using a HTTP Stream
				if (downloadFileObject.localFile.exists())
				{
					// Deleting and then recreating the file means the download always starts from
					// an empty file.
					if (!downloadFileObject.localFile.delete())
						throw new FSIException("Local File Deletion Failed", "Failed to delete existing file " 
							+ downloadFileObject.localFile.getAbsolutePath(), null);
				}

				if (!downloadFileObject.localFile.createNewFile())
					throw new FSIException("Local File Creation Failed", "Unable to create local file " 
						+ downloadFileObject.localFile.getAbsolutePath(), null);

				//Download File via HTTP
				RandomAccessFile localRAFile = null;
				InputStream stream = null;
				final URL url = new URL(downloadFileObject.downloadURI);
				try
				{
					updateMessage("Connecting to server via web socket");
					final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.connect();
					// Integer division accepts every 2xx code: 206 / 100 is 2, while 304 / 100 is
					// 3 and goes to the error branch.
					if (connection.getResponseCode() / 100 == 2)
					{
						final long contentLength = connection.getContentLengthLong();
						// A length of -1 (unknown) or 0 is rejected because the read loop and the
						// final check need a known total.
						if (contentLength < 1)
							throw new FSIException("Invalid Content Length", "Content length is invalid when " 
								+ "trying to retrieve " + downloadFileObject.downloadURI + ".\n"
								+ "Given content length is " + contentLength, null);
						long downloaded = 0;

						updateProgress(0, contentLength);

						localRAFile = new RandomAccessFile(downloadFileObject.localFile, "rw");
						stream = connection.getInputStream();

						updateMessage("Downloading " + downloadFileObject.downloadURI + " to " 
							+ downloadFileObject.localFile.getName());

						// A cancelled task stops reading, which leaves the counts short.
						while (downloaded < contentLength && !isCancelled())
						{
							final byte[] buffer;
							// Never asks for more than remains, so the file cannot grow past
							// contentLength.
							if (contentLength - downloaded > MAXLENGTHPERLOOP)
								buffer = new byte[MAXLENGTHPERLOOP];
							else
								buffer = new byte[(int) (contentLength - downloaded)];

							//Write data to output stream
							final int read = stream.read(buffer);
							// -1 means the stream ended before contentLength bytes arrived.
							if (read == -1)
								throw new FSIException("Error Reading", "Error occurred when reading from " 
									+ "server, trying to retrieve " + downloadFileObject.downloadURI, null);

							// Writes only the bytes actually read, which can be fewer than the
							// buffer size.
							localRAFile.write(buffer, 0, read);
							downloaded += read;
							updateProgress(downloaded, contentLength);
						}

						// A cancelled or short transfer fails this check and falls through to the
						// "Download Failed" throw. That throw is outside the try, so it propagates
						// from onExecute instead of reaching the FSIException handler.
						if (downloaded == contentLength && localRAFile.length() == contentLength)
							return downloadFileObject;
					}
					else
					{
						String msg = String.format("\nResponse code is %d, should be 200-299", connection.
							getResponseCode());
						throw new FSIException("Invalid Response", "Connection response is invalid" + msg + 
							" when trying to retrieve " + downloadFileObject.downloadURI, null);
					}
				}
				finally
				{
					// Both resources are closed on every exit, and errors from close are ignored
					// so they cannot hide the original exception.
					if (localRAFile != null)
						try{localRAFile.close();}catch(Exception ex){}
					if (stream != null)
						try{stream.close();}catch(Exception ex){}
				}
			}
			else if (type == DOWNLOAD_XFER_TYPE.SFTP)
			{
			//Download file using SFTP Stream
				updateMessage("Connecting to server via SFTP");
				LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Downloading vis SFTP");

				SSHClient client = null;
				try
				{
					SFTPClient sftpClient;
					// The existing SSH session is reused when there is one. Only the other branch
					// assigns client, so the finally block disconnects only a client opened here.
					if (ConnectionManager.isSSH())
						sftpClient = ((SSHConnection) ConnectionManager.GetRawConnection()).StartSFTPClient();
					else
					{
						try
						{
							// If enabling compression throws, the catch builds a fresh client that
							// runs without compression.
							client = new SSHClient(new FSIConfig());
							client.useCompression();
						}
						catch (TransportException te)
						{
							client = new SSHClient(new FSIConfig());
						}
						client.addHostKeyVerifier(new FSIHostKeyVerifier());
						client.setTimeout(TIMEOUT);
						client.setConnectTimeout(TIMEOUT);

						client.connect(ConnectionManager.GetHostname(), ConnectionManager.GetPort());
						// Set after connect because the keep-alive belongs to the live connection;
						// sshj measures this interval in seconds.
						client.getConnection().getKeepAlive().setKeepAliveInterval(50);

						final char[] passwordChars = ConnectionManager.GetPassword().toCharArray();
						client.authPassword(ConnectionManager.GetUsername(), passwordChars);
						client.getTransport().setAuthenticated();

						sftpClient = client.newSFTPClient();
					}
					final SFTPFileTransfer sftpFileTransfer = sftpClient.getFileTransfer();
					// The listener returns null for directories and files, so it adds no per-byte
					// progress; it only shows the file name and size.
					sftpFileTransfer.setTransferListener(new TransferListener()
					{
						@Override
						public TransferListener directory(String name)
						{
							return null;
						}
						@Override
						public StreamCopier.Listener file(String name, long size)
						{
							updateMessage(String.format("Downloading %s\n%d bytes long", name, size));
							return null;
						}
					});

					final FileSystemFile localFile = new FileSystemFile(downloadFileObject.localFile.
						getAbsolutePath());

					// The download URI is used as the remote path on the server.
					sftpFileTransfer.download(downloadFileObject.downloadURI, localFile);

					updateProgress(1, 1);

					return downloadFileObject;
				}
				catch(UserAuthException authEx)
				{
					throw new FSIException("Unable to Authenticate", "Invalid Username or Password " +
						"for SFTP Connection", authEx);
				}
				catch(TransportException transportEx)
				{
					throw new FSIException("Transport Exception", "Transport exception occurred", transportEx);
				}
				catch(IOException ioEx)
				{
					throw new FSIException("Input/Output Exception", "Input/Output exception occurred", ioEx);
				}
				finally
				{
					// Tries a graceful disconnect first. If that throws, it closes the client, and
					// the inner finally closes it again if it still reports connected.
					try
					{
						if (client != null && client.isConnected())
							client.disconnect();
					}
					catch(IOException ex)
					{
						try
						{
							if (client != null && client.isConnected())
								client.close();
						}
						catch(IOException ex2){}
					}
					finally
					{
						try
						{
							if (client != null && client.isConnected())
								client.close();
						}
						catch(IOException ex){}
					}
				}
			}
		}
		catch (InterruptedException ex)
		{
			// Reached when the override wait or another blocking call is interrupted; the task is
			// cancelled and returns no result.
			Cancel();
			return null;
		}
		catch(FSIException ex)
		{
			// The cause's message is appended under "Details", so a wrapped sshj or I/O error
			// stays visible to the user.
			final StringBuilder message = new StringBuilder();
			message.append(ex.getMessage());
			if (ex.getCause() != null)
			{
				message.append("\n\n");
				message.append("Details\n");
				message.append(ex.getCause().getMessage());
			}
			LoggingManager.Log(LoggerObject.LOGLEVEL.ERROR, ex);
			// ProblemResponse cancels the task and closes the progress window once the error
			// dialog is dismissed.
			LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, ex.GetTitle(), message.toString(), new ProblemResponse());
			window.Close();
			return null;
		}

		// Every path in the try block that did not return a result ends here.
		throw new FSIException("Download Failed", "Unable to download a file\n" +
			"Likely due to invalid command from server", null);
	}

	@Override
	protected void onUpdateMessage(String message)
	{
		window.SetMessage(message);
	}

	@Override
	protected void onSuccessful(DownloadFileObject Result)
	{
		// Result is null when onExecute returned null, such as after a cancelled save dialog or a
		// handled error.
		if (Result != null)
		{
			final StringBuilder bld = new StringBuilder();
			bld.append("Download finished successfully\n");
			bld.append("Saved as ");
			bld.append(Result.localFile.getAbsolutePath());
			updateMessage(bld.toString());
		}
	}

	@Override
	protected void onCancelled()
	{
		updateMessage("Download has been cancelled");
	}

	@Override
	protected void onFailed(Throwable Problem)
	{
		updateMessage("Download has failed");
		LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, Problem, null, 
			"Failed Downloading", "Failed when downloading file");
	}

	// <editor-fold defaultstate="collapsed" desc="Stage Callbacks">
	@Override
	public void onWindowShown(BaseStageWindow Window)
	{
	}

	@Override
	public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response)
	{
		// NEGATIVE cancels the task. OPTIONAL hands the saved path to the operating system so the
		// file is opened.
		if (Response == STAGE_RESPONSE.NEGATIVE)
			Cancel();
		else if (Response == STAGE_RESPONSE.OPTIONAL)
		{
		//Open the downloaded file
			SystemExecutor.ExecuteOSCommand(localFileName);
		}
	}

	/**
	 * Answers the override prompt: POSITIVE releases the worker parked in onExecute, and any other
	 * response closes the window and cancels.
	 */
	private class OverrideResponse implements StageCallback
	{
		@Override
		public void onWindowShown(BaseStageWindow Window){}

		@Override
		public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response)
		{
			if (Response == STAGE_RESPONSE.POSITIVE)
			{
			//Notify waiting Thread
				synchronized(DownloadFileTask.this)
				{
					// Must hold the task's monitor, the same object onExecute waits on.
					DownloadFileTask.this.notifyAll();
				}
			}
			else
			{	//Don't overwrite the file
				window.Close();
				Cancel();
			}
		}
	}

	/**
	 * Callback for the error dialog; any way of hiding it ends the task.
	 */
	private class ProblemResponse implements StageCallback
	{
		@Override
		public void onWindowShown(BaseStageWindow Window) {}

		@Override
		public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response)
		{
			Cancel();
			if (window.isShowing())
				window.Close();
		}
	}

	/**
	 * Update the progress bar on the File Transfer Window
	 *
	 * @param current the current position of the progress bar
	 * @param max the maximum value of the progress bar
	 */
	private void updateProgress(final long current, final long max)
	{
		// Posts the update to the JavaFX thread, since the window cannot be changed from the
		// worker.
		Platform.runLater(new SafeRunnable("Update Download Progress")
		{
			@Override
			public void runThis()
			{
				window.SetMaximum(max);
				window.SetProgress(current);
			}
		});
	}

	/**
	 * Ask the user where they want to save the incoming file
	 * @param initialFileName The file name to suggest to the user
	 * @return The local file path to save to. Will return empty if cancelled
	 */
	private String askForFileToSaveAs(final String initialFileName)
	{
		// Final holders shared with the JavaFX thread: the chosen path is written into fileName,
		// and done signals completion.
		final StringBuilder fileName = new StringBuilder();
		final boolean[] done = new boolean[1];

		final Runnable runMe = new Runnable()
		{
			@Override
			public void run()
			{
				// Inside the anonymous Runnable, this is runMe itself, the same monitor the worker
				// waits on below.
				synchronized (this)
				{
					try
					{
						final FileChooser fileChooser = new FileChooser();
						fileChooser.setTitle("Save " + initialFileName + " As");
						// The filter comes from the extension, lower-cased: "b.ZIP" gives pattern
						// "*.zip" and description "zip". A name with no dot gets an "Unknown File
						// Type" filter on "*".
						if (initialFileName.lastIndexOf(".") > -1)
						{
							final String extension = "*" + initialFileName.substring(initialFileName.
								lastIndexOf(".")).toLowerCase();
							fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(extension.
								substring(2), new String[]
							{
								extension
							}));
						}
						else
							fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(
								"Unknown File Type", new String[]
							{
								"*"
							}));
						fileChooser.setInitialFileName(initialFileName);

						// showSaveDialog blocks the JavaFX thread until it closes and returns null
						// on cancel, which leaves fileName empty.
						final File choosenFile = fileChooser.showSaveDialog(Main.Stage);
						if (choosenFile != null)
							fileName.append(choosenFile.getPath());
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// Set even when the chooser threw, so the waiting worker wakes and receives an
					// empty name.
					done[0] = true;
					notifyAll();
				}
			}
		};

		Platform.runLater(runMe);

		try
		{
			synchronized (runMe)
			{
				// Looping on done covers a Runnable that finished before this wait began, and also
				// spurious wakeups.
				while (!done[0])
					runMe.wait();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return fileName.toString();
	}
	//</editor-fold>

	@Override
	public void CloseProgress()
	{
		// Lets the caller close the transfer window directly.
		window.Close();
	}
}
