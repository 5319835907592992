package com.gartalin.client.connection;

import com.gartalin.client.autoresponse.AutoResponseObject;
import com.gartalin.client.connection.ssh.FSIConfig;
import com.gartalin.client.connection.ssh.FSIHostKeyVerifier;
import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.objects.SizeObject;
import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.DisconnectReason;
import net.schmizz.sshj.common.SSHException;
import net.schmizz.sshj.connection.ConnectionException;
import net.schmizz.sshj.connection.channel.direct.PTYMode;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.transport.DisconnectListener;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.userauth.UserAuthException;

public class SSHConnection extends BaseConnection
{
    private static final String ConnectionType = "SSH";

    private SSHClient client;
    private Session session;
    private Session.Shell shell;
    public final FSIHostKeyVerifier hostVerifier;

    private static final int KEEP_ALIVE = 3 * 60; // 180 seconds
    private final Map<PTYMode, Integer> ptymodes = new HashMap<PTYMode, Integer>();

    private String username, password;

    SSHConnection()
    {
        super();

        // Terminal modes sent with the PTY request; a value of 1 turns the mode on.
        ptymodes.put(PTYMode.CS7, 1);
        ptymodes.put(PTYMode.ECHO, 1);
        ptymodes.put(PTYMode.ECHOE, 1);
        ptymodes.put(PTYMode.INLCR, 1);

        hostVerifier = new FSIHostKeyVerifier();
    }


    /**
     * Method used to create a new SFTPClient based on this SSHClient, if available.
     * @return SFTPClient based on the connection information provided, null if not connected or not enough connection information to establish a connection
     * @throws IOException if unable to open an SFTPClient
     */
    public SFTPClient StartSFTPClient() throws IOException
    {
        // Returns null rather than throwing when not connected. The SFTP client runs over this
        // same connection.
        if (client == null || !client.isConnected())
            return null;

        return client.newSFTPClient();
    }



    /**
     * Method used to provide the protocol type of the connection being used.
     *
     * @return a String description of the connection protocol ( i.e. SSH, Telnet, etc )
     */
    @Override
    protected String GetConnectionType()
    {
        return ConnectionType;
    }




    /**
     * Method used to obtain a list of AutoResponseObjects that can be used.
     *
     * @return A list of AutoResponseObject, response will be ignored if null
     */
    @Override
    protected List<AutoResponseObject> GetAutoLoginResponses()
    {
        // SSH logs in during doConnect, so no prompt-based login responses are needed.
        return null;
    }




    /**
     * Method called to have this connection grab all required and/or necessary information to connect to the server.
     */
    @Override
    protected void SetRequiredInfo()
    {
        // Credentials are copied at this point, so later changes in ConnectionManager are not seen
        // until this runs again.
        super.SetRequiredInfo();
        this.username = ConnectionManager.GetUsername();
        this.password = ConnectionManager.GetPassword();
    }




    /**
     * Method used to have the connection check that the information in the base class provides enough information to allow a connection to be made.
     *
     * @return True if there is enough information to connect, otherwise false;
     */
    @Override
    protected boolean onCheckRequiredInfo()
    {
        // Only the credentials are checked here.
        if (username == null || username.isEmpty())
            return false;
        if (password == null || password.isEmpty())
            return false;
        return true;
    }




    /**
     * Method for having the connection attempt to connect, authenticate, etc to the host.
     * This code runs on a separate thread from the rest of the application.
     * If there is a problem encountered this method will/should throw an FSIException with the details of what occurred.
     *
     * @throws FSIException On error's encountered during the connect process.  Port, username, password, security, etc errors are known examples that should throw this exception.
     */
    @Override
    protected void doConnect() throws FSIException
    {
        // A second call while already connected does nothing.
        if (client != null && client.isConnected())
            return;

        Thread.currentThread().setName("SSH Connection Thread");

        verboseLog("Starting new connection");

        // A missing host or port falls back to built-in defaults; 22 is the standard SSH port.
        if (hostname == null || hostname.length() == 0)
            hostname = "10.0.8.1";
        if (port == 0)
            port = 22;

        //Fall back to a client without compression if compression cannot be enabled.
        try
        {
            client = new SSHClient(new FSIConfig());
            client.useCompression();
        } catch (TransportException e) {
            e.printStackTrace();
            client = new SSHClient(new FSIConfig());
        }

        // The shell is cleared first so isConnected stays false until a new shell is started.
        shell = null;

        try {
            verboseLog("Preparing connection");
            client.addHostKeyVerifier(hostVerifier);
            // Socket reads and the connect itself each time out after 10 000 ms.
            client.setTimeout(TIMEOUT_SEC * 1000);
            // The listener is set before connect so a drop at any stage reaches Disconnected().
            // Errors there are swallowed so they do not propagate into SSHJ.
            client.getTransport().setDisconnectListener(new DisconnectListener() {
                @Override
                public void notifyDisconnect(DisconnectReason reason, String message) {
                    LoggingManager.Log(LoggerObject.LOGLEVEL.DEBUG, "Disconnected because of " + reason.name() + "\n" + message);
                    try {
                        Disconnected();
                    } catch (Exception e) {
                        //Errors while handling the disconnect are ignored.
                    }
                }
            });
            client.setConnectTimeout(TIMEOUT_SEC * 1000);
            verboseLog("Connecting to " + hostname + ":" + port);
            client.connect(hostname, port);
            verboseLog("Authenticating");
            // A keep-alive needs an established connection, so it is set after connect().
            client.getConnection().getKeepAlive().setKeepAliveInterval(KEEP_ALIVE);
            String connUsername = username;
            // A "%" in the username or password triggers system-variable translation at connect
            // time; the stored values keep the placeholders.
            if (connUsername.contains("%"))
                connUsername = SystemExecutor.TranslateSystemVariablesInString(connUsername, false);
            String connPassword = password;
            if (connPassword.contains("%"))
                connPassword = SystemExecutor.TranslateSystemVariablesInString(connPassword, false);

            char[] passwordChars = (connPassword).toCharArray();
            client.authPassword(connUsername, passwordChars);
            // Runs only after authPassword returns, which throws on a failed login.
            client.getTransport().setAuthenticated();

            //Authenticated after this point
            verboseLog("Starting session");
            session = client.startSession();
            try {
                verboseLog("Allocating pty on server");
                // The PTY is requested as "ansi", 132 columns by 43 rows and 640 by 480 pixels;
                // later sizes come from onSendScreenResize.
                session.allocatePTY(TERM_TYPE, SizeObject.DEFAULT_COLUMNS, SizeObject.DEFAULT_LINES, 640, 480, ptymodes);
                // A shell start failure is reported as "Cannot Start Shell" instead of reaching
                // the outer IOException handler.
                shell = session.startShell();
            } catch (IOException e) {
                throw new FSIException("IO Exception", "Cannot Start Shell", e);
            }

            verboseLog("SSH session established");
        } catch (UserAuthException e)
        {
            String reason = "Cannot Authenticate User\nInvalid username and/or password";
            // When SSHJ gives a known reason, it is appended and the cause is dropped, so the
            // FSIException carries only the message text.
            if (GetSSHDisconnectReason(e.getDisconnectReason()) != null)
            {
                reason += "\n" + GetSSHDisconnectReason(e.getDisconnectReason());
                e = null;
            }
            throw new FSIException("Authentication Failed", reason, e);
        } catch(ConnectionException e)
        {
            throw new FSIException("SSH Connection Exception", GetSSHDisconnectReason(e.getDisconnectReason()), e);

        } catch(TransportException e)
        {
            // A TransportException whose toString is "null" also returns quietly instead of
            // throwing.
            DisconnectReason reason = e.getDisconnectReason();
            // An unverifiable host key does not throw. The user is asked to verify the key and
            // doConnect returns without a shell, so isConnected stays false.
            if (reason == DisconnectReason.HOST_KEY_NOT_VERIFIABLE)
            {
                hostVerifier.AskToVerify();
            } else if (StringUtils.isStringValid(GetSSHDisconnectReason(e.getDisconnectReason())))
                throw new FSIException("Transport Exception", GetSSHDisconnectReason(e.getDisconnectReason()), e);
            else if (e.toString().equals("null"))
                return;
            else
            {
                e.printStackTrace();
                throw new FSIException("Transport Exception", "Unknown Transport Exception Occurred", e);
            }
        } catch (ConnectException e) {
            // Catches run from specific to general. ConnectException and the SSHJ exceptions are
            // IOExceptions, and Java rejects a subclass catch placed after its superclass, so the
            // IOException catch must stay last.
            throw new FSIException("Unable to Connect", e.getLocalizedMessage(), e);

        } catch (IOException e)
        {
            // Timeouts are recognised only by "timed out" in the message, in any letter case.
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("timed out"))
                throw new FSIException("Connection Timed Out", null, e);
            else
                throw new FSIException("IO Exception", null, e);
        }
    }




    /**
     * Method called at the end of doConnect() before the connection has been established.
     * This is so that the UI can be updated/changed without anything disruptive.
     */
    @Override
    protected void onSetConnectingUI()
    {
    }




    /**
     * Method used to determine if this connection is connected or not.
     *
     * @return True if the connection is connected, False if not.
     */
    @Override
    boolean isConnected()
    {
        // Connected means client, session and shell all exist and are open, so this is false
        // during connect and after the shell closes.
        if (shell == null || session == null || client == null)
            return false;

        return (shell.isOpen() && session.isOpen() && client.isConnected());
    }




    /**
     * Method called after the connection has been authenticated and connected.
     * This should be used to access the inputStream returned from the host.
     */
    @Override
    protected void onConnected()
    {
    }




    /**
     * Method that provides the Output Stream for forwarding data to the remote server.
     *
     * @return OutputStream for sending data to the remote host.
     */
    @Override
    protected OutputStream GetToServerStream()
    {
        // Only valid once doConnect has started the shell.
        return shell.getOutputStream();
    }




    /**
     * Method that provides the Input Stream for reading data from the remote server.
     *
     * @return InputStream for reading data from the remote host.
     */
    @Override
    protected InputStream GetFromServerStream()
    {
        return shell.getInputStream();
    }




    /**
     * Method used to forward a new terminal size to the remote host.
     *
     * @param Lines   The new height of the terminal, in lines
     * @param Columns The new width of the terminal, in characters
     * @throws Exception Upon any problems writing and/or transmitting the packet to the host.
     */
    @Override
    protected void onSendScreenResize(final int Lines, final int Columns) throws Exception
    {
        // SSHJ takes columns before lines, the reverse of this method's parameters. The pixel size
        // is always 400 by 400.
        shell.changeWindowDimensions(Columns,  Lines, 400, 400);
    }




    /**
     * Method that takes the set of data to be sent to the server and forwards it to the Server.
     *
     * @param DataToServer Array of character data to be sent to the server
     * @throws IOException If any problems occur while attempting to transport the data.
     */
    @Override
    protected void WriteToServerOnThread(final char... DataToServer) throws IOException
    {
        // Each char is written as one byte. OutputStream.write(int) keeps only the low 8 bits, so
        // characters above 255 lose their high bits.
        for (final char data : DataToServer)
            shell.getOutputStream().write(data);
        shell.getOutputStream().flush();
    }




    /**
     * Method that reads a single character from the server and returns it.
     *
     * @return Character array holding the data read from the Server... NULL if the shell is closed or the end of the stream was reached
     * @throws IOException
     */
    @Override
    protected char[] ReadFromServerOnThread() throws IOException
    {
        if (shell == null || !shell.isOpen())
            return null;

        // Reads one byte per call and blocks until it arrives. End of stream (-1) becomes null,
        // the same result as a closed shell.
        final int data = shell.getInputStream().read();
        if (data == -1)
            return null;
        // The byte value 0 to 255 maps straight to the char with the same code, with no charset
        // decoding.
        return new char[] {(char)data };
    }




    /**
     * Method invoked by Disconnect, used to kill the underlying SSH Connection.
     */
    @Override
    protected void onDisconnect()
    {
        try
        {
            // The session and client are closed separately, so a failure closing the session still
            // lets the client close.
            if (session != null)
                session.close();
        } catch (final TransportException e)
        {
            //Errors while closing are ignored.
        } catch (final ConnectionException e)
        {
            //Errors while closing are ignored.
        }
        try
        {
            if (client != null)
                client.close();
        } catch (final Exception e)
        {
            //Errors while closing are ignored.
        }
    }




    /**
     * Method called after the connection has been disconnected.
     * This should be used to reset any values back to default
     * incase the connection is re-established at some point in
     * the future.
     */
    @Override
    protected void onDisconnected()
    {
    }




    /**
     * Method used to determine the reason a disconnect occurred.
     *
     * @return String message that can be presented to the user, null if cannot adequately determine the cause.
     */
    @Override
    protected String GetDisconnectedReason(final Throwable DisconnectedReason)
    {
        if (DisconnectedReason == null)
            return null;

        // SSH exceptions with a known reason get that reason; all others fall through to text
        // matching.
        if (DisconnectedReason instanceof SSHException)
        {
            System.err.println("SSHConn: GetDisconnectedReason, is SSH Exception");
            String disConnMsg = GetSSHDisconnectReason(((SSHException) DisconnectedReason).getDisconnectReason());
            if (disConnMsg != null && !disConnMsg.isEmpty())
            {
                disConnMsg = "The client was disconnected for the following reason:\n\n" + disConnMsg;
                return disConnMsg;
            }
        }

        String retMsg = null;
        // Matching uses the lowercased toString, which includes the class name and message. Text
        // that matches nothing returns null.
        String disConnMsg = DisconnectedReason.toString().toLowerCase();
        if (disConnMsg.contains("connection reset by peer"))
        {
            retMsg = "The server forced this client to disconnect\n\n" +
                     "This is likely due to a timeout set on the server.";
        } else if (disConnMsg.contains("encountered eof") ||
                   disConnMsg.contains("connection abort: socket write error"))
        {
            retMsg = "Lost connection between client and server\n\n" +
                     "This could be due to a network connection loss on either end or the server forced the client to disconnect.";
        } else if (disConnMsg.contains("timed out"))
        {
            retMsg = "Connection timed out\n\n" +
                     "Check the Hostname and Port that you are attempting to connect to and ensure the server is accessible.";
        }
        return retMsg;
    }




    /**
     * Method used to log verbose messages pertaining to this class only
     *
     * @param message Message to be logged
     */
    private void verboseLog(final String message)
    {
        LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, "SSHConnection: " + message);
    }




    /**
     * Method used to decipher the SSH disconnect reason and return a string
     *
     * @param Reason Reason for the disconnect that needs to be processed
     * @return description of the disconnect reason, null if could not be identified
     */
    public static String GetSSHDisconnectReason(final DisconnectReason Reason)
    {
        // Values without a case here return null.
        switch (Reason)
        {
            case AUTH_CANCELLED_BY_USER:
                return "Authentication Cancelled by User";
            case BY_APPLICATION:
                return "Closed by Application";
            case COMPRESSION_ERROR:
                return "Compression Error";
            case CONNECTION_LOST:
                return "Connection Lost";
            case HOST_KEY_NOT_VERIFIABLE:
                return "Host Key Not Verifiable";
            case HOST_NOT_ALLOWED_TO_CONNECT:
                return "Host Not Allowed to Connect";
            case ILLEGAL_USER_NAME:
                return "Illegal User Name";
            case KEY_EXCHANGE_FAILED:
                return "Key Exchange Failed";
            case MAC_ERROR:
                return "MAC Address Related Error";
            case NO_MORE_AUTH_METHODS_AVAILABLE:
                return "Authentication Failed, Check Username & Password";
            case PROTOCOL_ERROR:
                return "Protocol Rrror";
            case PROTOCOL_VERSION_NOT_SUPPORTED:
                return "SSH Protocol Version Not Supported";
            case RESERVED:
                return "Reserved / unknown problem";
            case SERVICE_NOT_AVAILABLE:
                return "Service not available";
            case TOO_MANY_CONNECTIONS:
                return "Too many connections from this client's IP address";
        }
        return null;
    }

}
