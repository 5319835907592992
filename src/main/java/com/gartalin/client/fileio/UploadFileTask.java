/*
 * Uploads one local file to a remote path over SFTP as an AsyncTask, with a ProgressWindow showing
 * its state. The constructor fixes the transfer type and credentials and builds the window,
 * onPreExecute shows it, and onExecute checks the UploadFileObject, opens an SSH session,
 * authenticates by password and calls the SFTP upload. Text from updateMessage reaches the window
 * through onUpdateMessage, and the outcome ends in onSuccessful, onFailed or onCancelled. The
 * window is also the cancel control: closing it with a negative response cancels the task.
 */
package com.gartalin.client.fileio;

import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.config.SharedConfigFile;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.connection.SSHConnection;
import com.gartalin.client.connection.ssh.FSIConfig;
import com.gartalin.client.connection.ssh.FSIHostKeyVerifier;
import com.gartalin.client.connection.ssh.FSIServerHostKeyVerifier;
import com.gartalin.client.exceptions.ExceptionHandler;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.ProgressWindow;
import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.concurrent.AsyncTask;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.io.IOException;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.DisconnectReason;
import net.schmizz.sshj.common.StreamCopier;
import net.schmizz.sshj.connection.ConnectionException;
import net.schmizz.sshj.sftp.Response;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.sftp.SFTPException;
import net.schmizz.sshj.sftp.SFTPFileTransfer;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.transport.verification.HostKeyVerifier;
import net.schmizz.sshj.userauth.UserAuthException;
import net.schmizz.sshj.xfer.TransferListener;

public class UploadFileTask extends AsyncTask<UploadFileObject, UploadFileObject> implements BaseFileTask, StageCallback 
{
	// Declarations
	private static final int TIMEOUT = 10;
	/**
	 * Only SFTP and FSI_SFTP perform a transfer; FTP makes onExecute return null, which
	 * onSuccessful reports as a failed upload.
	 */
	public enum UPLOAD_XFER_TYPE { SFTP, FTP, FSI_SFTP }
	private final UPLOAD_XFER_TYPE type;
	/**
	 * Set once by the constructor and used in onExecute for connect and authPassword; password
	 * must be non-null there, or toCharArray throws.
	 */
	private final String hostname, username, password;
	private final int port;
	private final ProgressWindow pw;
	
	/**
	 * Builds an FSI_SFTP task with the log server's host, port and user from the shared config and
	 * a fixed password, instead of the ConnectionManager values.
	 */
	public static UploadFileTask CreateFSISFTPTask()
	{
		final SharedConfigFile shared = ConfigManager.GetSharedConfig();
		return new UploadFileTask(UPLOAD_XFER_TYPE.FSI_SFTP, shared.LogServerHost.GetValue(), shared.LogServerPort.GetValue(), shared.LogServerUser.GetValue(), "PASSWORD_PLACEHOLDER"); 
	}
	
	/**
	 * Reads the connection values from ConnectionManager when the task is built, not when it runs.
	 */
	public UploadFileTask(UPLOAD_XFER_TYPE Type)
	{
		this(Type, ConnectionManager.GetHostname(), ConnectionManager.GetPort(), ConnectionManager.GetUsername(), ConnectionManager.GetPassword());
	}
	
	public UploadFileTask(UPLOAD_XFER_TYPE Type, String Hostname, int Port, String Username, String Password)
	{
		this.type = Type;
		this.hostname = Hostname;
		this.port = Port;
		this.username = Username;
		// The ProgressWindow is given this task as its StageCallback, so hiding it calls
		// onWindowHidden below.
		this.password = Password;
		
		// Create window
		this.pw = new ProgressWindow(this);
	}
	
    @Override
    protected void onPreExecute()
    {
    	pw.SetTitle("Upload File Progress");
    	pw.SetMessage("Waiting to Upload File");
    	pw.Show();
    	// Starts with the bar off and a 0 to 1 range; onSuccessful later fills it to 1.0, with no
    	// steps in between.
    	pw.ToggleProgressBar(false);
    	pw.SetMaximum(1.0);
    	pw.SetProgress(0.0);
    }
    
	/**
	 * Runs on the task's worker thread; every checked failure is rethrown as FSIException, which
	 * goes to onFailed.
	 */
	@Override
	protected UploadFileObject onExecute(UploadFileObject startObject) throws FSIException
	{
		// If thrown from this thread, then call this
		ExceptionHandler.SetExceptionHandler(Thread.currentThread(), "Upload File Task");
		
		// Check inputs
		if (startObject == null)
			throw new FSIException("Invalid Upload Info", "Information for uploading is null", null);
		// TestIfValid runs before the directory check, so localFile is dereferenced only after
		// that validation.
		startObject.TestIfValid();
		if (startObject.localFile.isDirectory())
			throw new FSIException("Invalid Upload File", "Selected file to load is a directory", null);
		
		// Check if going to use SFTP
		if (type == UPLOAD_XFER_TYPE.SFTP || type == UPLOAD_XFER_TYPE.FSI_SFTP)
		{
			updateMessage("Connecting to server");
			// Set up verifier
			HostKeyVerifier hostVerifier = new FSIHostKeyVerifier();
			// FSI_SFTP swaps in FSIServerHostKeyVerifier; SFTP keeps FSIHostKeyVerifier.
			if (type == UPLOAD_XFER_TYPE.FSI_SFTP)
			{
				hostVerifier = new FSIServerHostKeyVerifier();
				System.out.println("FSI SFTP");
			}
			
			// Create client
			SSHClient sshClient = new SSHClient(new FSIConfig());
			
			try
			{	
				// Set the host key verifier and connect
				sshClient.addHostKeyVerifier(hostVerifier);
				// TIMEOUT is in seconds and setTimeout takes milliseconds, so 10 becomes 10000.
				sshClient.setTimeout(TIMEOUT * 1000);			
				sshClient.connect(hostname, port);
				// Sends a keep-alive every 50 s (the interval is in seconds).
				sshClient.getConnection().getKeepAlive().setKeepAliveInterval(50); // need keep alive packets out
				
				char[] passwordChars = password.toCharArray();
				sshClient.authPassword(username, passwordChars);
				// Marks the transport as authenticated after authPassword returns; a rejected
				// password throws UserAuthException first, so this line is not reached.
				sshClient.getTransport().setAuthenticated();
				
				// Finally -- do transfer
				SFTPClient sftpClient = sshClient.newSFTPClient();
				SFTPFileTransfer sftpFileTransfer = sftpClient.getFileTransfer();
				// The listener only updates the message text; it returns no per-file byte
				// listener, so the progress bar does not move during the copy.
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
						// For example, a 2048-byte file named log.txt shows "Uploading log.txt"
						// and then "2048 bytes long" on a second line.
						updateMessage(String.format("Uploading %s\n%d bytes long", name, size));
						return null;
					}				
				});
				
				// Upload file
				sftpFileTransfer.upload(startObject.localFile, startObject.remoteFileName);
				// The finally block still runs after this return, so the session is torn down on
				// success too.
				return startObject;
			}
			catch (ConnectionException ce) { throw new FSIException("SFTP Connection Exception", SSHConnection.GetSSHDisconnectReason(ce.getDisconnectReason()), ce); }
			catch (UserAuthException ua) { throw new FSIException("Authentication Failed", SSHConnection.GetSSHDisconnectReason(ua.getDisconnectReason()), ua); }
			catch (TransportException te) { throw new FSIException("Transport Exception", SSHConnection.GetSSHDisconnectReason(te.getDisconnectReason()), te); }
			catch (SFTPException se) 
			{
				// Builds a two-line detail message from the SFTP status code, mapped by
				// getStatusCodeMessage, and the disconnect reason.
				Response.StatusCode sftpCode = se.getStatusCode();
				DisconnectReason sftpReason = se.getDisconnectReason();
				String codeMsg = getStatusCodeMessage(sftpCode);
				String disConReason = SSHConnection.GetSSHDisconnectReason(sftpReason);
				StringBuilder msg = new StringBuilder();
				msg.append("A problem occured in the SFTP connection\n");
				msg.append("\n");
				msg.append("Status Code Message: ");
				msg.append(codeMsg);
				msg.append('\n');
				msg.append("Disconnect Reason: ");
				msg.append(disConReason);
				
				throw new FSIException("SFTP Exception", msg.toString(), se);
			}
			catch (IOException e) { throw new FSIException("Input/Output Exception", "Input/Output exception occurred", e); }
			finally
			{
				// Nested finally blocks make close run even if disconnect throws; cleanup errors
				// are dropped so they cannot hide the result or the exception already in flight.
				try { sshClient.disconnect(); } catch (IOException ce) {} finally
				{
					try { sshClient.close(); } catch (IOException ce) {}
				}
			}
		}
		
		// Other transfer types are not handled
		return null;
	}

    @Override
    protected void onUpdateMessage(String message)
    {
    	pw.SetMessage(message);
    }
    
	@Override
	protected void onPostExecute()
	{
	}

	@Override
	protected void onSuccessful(UploadFileObject Result)
	{
		// A null Result reaches here from the FTP path, which returns null without throwing.
		if (Result != null)
		{
			updateMessage("Done uploading file");
		}
		else
			updateMessage("Failed to upload file");
		
		// Finish out
		pw.SetMaximum(1.0);
		pw.SetProgress(1.0);
	}

	@Override
	protected void onCancelled()
	{
		updateMessage("Upload Cancelled");
	}

	/**
	 * Sets the window text, then hands the throwable to LoggingManager for display at error level.
	 */
	@Override
	protected void onFailed(Throwable Problem)
	{
		updateMessage("Upload Failed");
		
		// Show exception
		LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, Problem, null);
	}
	
	/**
	 * Closing is left to the caller; none of the completion callbacks here close the window.
	 */
	@Override
	public void CloseProgress()
	{
		// Close progress window
		pw.Close();
	}
	
	// ---
	// Private methods
	// ---
	private static String getStatusCodeMessage(Response.StatusCode Code)
	{
		// Turns an SFTP status code into text for the error dialog; any code not listed maps to
		// "Unknown".
		switch (Code)
		{
			case BAD_MESSAGE: return "Bad Message";
			case CONNECITON_LOST: return "Connection Lost";
			case EOF: return "End of File";
			case FAILURE: return "Failed";
			case NO_CONNECTION: return "No Connection";
			case NO_SUCH_FILE: return "No Such File";
			case OK: return "OK";
			case OP_UNSUPPORTED: return "Operation Not Supported";
			case PERMISSION_DENIED: return "Permission Denied";
			default: return "Unknown";
		}
	}

	@Override
	public void onWindowShown(BaseStageWindow Window)
	{
	}

	/**
	 * Only a NEGATIVE response cancels; other responses leave the task running.
	 */
	@Override
	public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response)
	{
		// If negative - cancel
		if (Response == STAGE_RESPONSE.NEGATIVE)
			this.Cancel();
	}
}
