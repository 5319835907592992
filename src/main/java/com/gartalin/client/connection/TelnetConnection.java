package com.gartalin.client.connection;

import com.gartalin.client.autoresponse.AutoResponseObject;
import com.gartalin.client.connection.telnet.BinaryModeHandler;
import com.gartalin.client.connection.telnet.EchoHandler;
import com.gartalin.client.connection.telnet.SuppressGAHandler;
import com.gartalin.client.connection.telnet.TelnetNotifyHandler;
import com.gartalin.client.connection.telnet.TerminalTypeHandler;
import com.gartalin.client.connection.telnet.WindowSizeHandler;
import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.input.InputConstants;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.log.LoggerObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetOption;

/**
 * Telnet connection. The host logs the user in itself, so the username and password are sent as
 * auto responses to its login and password prompts.
 */
public class TelnetConnection extends BaseConnection
{
	private static final String ConnectionType = "Telnet";
	
	/**
	 * Prompts answered with the username and the password, in any letter case.
	 */
	private static final String LOGIN_PROMPT = "login:";
	private static final String PASSWORD_PROMPT = "password:";
	
	private TelnetClient telnet;
	
	private String username, password;
	
	TelnetConnection()
	{
		super();
	}
	
	/**
	 * Get the connection type.
	 * @return Connection type.
	 */
	@Override
	protected String GetConnectionType()
	{
		return ConnectionType;
	}
	
	/**
	 * Get the responses that log in at the host's prompts: the username, then the password.
	 * @return List of auto responses.
	 */
	@Override
	protected List<AutoResponseObject> GetAutoLoginResponses()
	{
		List<AutoResponseObject> responses = new ArrayList<AutoResponseObject>();
		responses.add(new AutoResponseObject(LOGIN_PROMPT.toCharArray(), GetLoginResponse(username), false));
		responses.add(new AutoResponseObject(PASSWORD_PROMPT.toCharArray(), GetLoginResponse(password), false));
		return responses;
	}
	
	/**
	 * Build the text sent at a login prompt, translating system variables as SSH does at connect.
	 * @param Value Username or password.
	 * @return The value followed by Enter.
	 */
	private static char[] GetLoginResponse(String Value)
	{
		if (Value.contains("%"))
			Value = SystemExecutor.TranslateSystemVariablesInString(Value, false);
		return (Value + new String(InputConstants.KEY_ENTER)).toCharArray();
	}
	
	/**
	 * Copy the host, port and the credentials used for the login prompts.
	 */
	@Override
	protected void SetRequiredInfo()
	{
		super.SetRequiredInfo();
		this.username = ConnectionManager.GetUsername();
		this.password = ConnectionManager.GetPassword();
	}
	
	/**
	 * The auto login needs a username and password.
	 * @return True if both are set.
	 */
	@Override
	protected boolean onCheckRequiredInfo()
	{
		if (username == null || username.isEmpty())
			return false;
		if (password == null || password.isEmpty())
			return false;
		return true;
	}
	
	/**
	 * Open the telnet session. The option handlers ask for binary mode, suppress go ahead, the
	 * terminal type and the window size (NAWS) as soon as the socket is open.
	 * @throws FSIException If connecting fails.
	 */
	@Override
	protected void doConnect() throws FSIException
	{
		if (telnet != null && telnet.isConnected())
			return;
		
		Thread.currentThread().setName("Telnet Connection Thread");
		
		telnet = new TelnetClient(TERM_TYPE);
		try
		{
			telnet.addOptionHandler(new TerminalTypeHandler());
			telnet.addOptionHandler(new WindowSizeHandler());
			telnet.addOptionHandler(new EchoHandler());
			telnet.addOptionHandler(new SuppressGAHandler());
			telnet.addOptionHandler(new BinaryModeHandler());
			telnet.registerNotifHandler(new TelnetNotifyHandler());
			
			telnet.setConnectTimeout(TIMEOUT_SEC * 1000);
			LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "TelnetConnection: Connecting to " + hostname + ":" + port);
			telnet.connect(hostname, port);
		}
		catch (InvalidTelnetOptionException e)
		{
			throw new FSIException("Telnet Option Exception", e.getMessage(), e);
		}
		catch (ConnectException e)
		{
			throw new FSIException("Unable to Connect", e.getLocalizedMessage(), e);
		}
		catch (IOException e)
		{
			if (e.getMessage() != null && e.getMessage().toLowerCase().contains("timed out"))
				throw new FSIException("Connection Timed Out", null, e);
			else
				throw new FSIException("IO Exception", null, e);
		}
	}
	
	@Override
	boolean isConnected()
	{
		return telnet != null && telnet.isConnected();
	}
	
	@Override
	protected void onConnected()
	{
	}
	
	@Override
	protected OutputStream GetToServerStream()
	{
		return telnet.getOutputStream();
	}
	
	@Override
	protected InputStream GetFromServerStream()
	{
		return telnet.getInputStream();
	}
	
	/**
	 * Send the new size as a NAWS subnegotiation, once the host has agreed to window size.
	 * @param Lines Number of lines.
	 * @param Columns Number of columns.
	 * @throws Exception If the subnegotiation cannot be written.
	 */
	@Override
	protected void onSendScreenResize(int Lines, int Columns) throws Exception
	{
		if (telnet.getLocalOptionState(TelnetOption.WINDOW_SIZE))
			telnet.sendSubnegotiation(new int[] { TelnetOption.WINDOW_SIZE, Columns / 256, Columns % 256, Lines / 256, Lines % 256 });
	}
	
	/**
	 * Write each char as one byte.
	 * @param Data Data to send.
	 * @throws IOException If writing fails.
	 */
	@Override
	protected void WriteToServerOnThread(char... Data) throws IOException
	{
		for (char data : Data)
			telnet.getOutputStream().write(data);
		telnet.getOutputStream().flush();
	}
	
	/**
	 * Read one byte from the server.
	 * @return The byte as a char, or null at the end of the stream.
	 * @throws IOException If reading fails.
	 */
	@Override
	protected char[] ReadFromServerOnThread() throws IOException
	{
		if (!isConnected())
			return null;
		
		int data = telnet.getInputStream().read();
		if (data == -1)
			return null;
		return new char[] { (char)data };
	}
	
	@Override
	protected void onDisconnect()
	{
		try
		{
			if (telnet != null)
				telnet.disconnect();
		}
		catch (Exception e)
		{
			//Errors while closing are ignored.
		}
	}
	
	@Override
	protected void onDisconnected()
	{
	}
	
	/**
	 * Turn a socket problem into a message for the user.
	 * @param Problem Problem that ended the connection.
	 * @return Message, or null if the cause is not known.
	 */
	@Override
	protected String GetDisconnectedReason(Throwable Problem)
	{
		if (Problem == null)
			return null;
		
		String msg = Problem.toString().toLowerCase();
		if (msg.contains("connection reset by peer"))
			return "The server forced this client to disconnect\n\n" +
				   "This is likely due to a timeout set on the server.";
		if (msg.contains("timed out"))
			return "Connection timed out\n\n" +
				   "Check the Hostname and Port that you are attempting to connect to and ensure the server is accessible.";
		return null;
	}
}
