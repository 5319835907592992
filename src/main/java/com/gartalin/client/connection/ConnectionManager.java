package com.gartalin.client.connection;

import com.gartalin.client.Main;
import com.gartalin.client.autoresponse.AutoResponseObject;
import com.gartalin.client.config.ConfigManager;
import com.gartalin.client.config.SessionConfigFile;
import com.gartalin.client.executor.SystemExecutor;
import com.gartalin.client.input.InputConstants;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.client.popups.BasicTextWindow;
import com.gartalin.client.popups.ConnectionWindow;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.java.utils.StringUtils;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public final class ConnectionManager
{
    //Active connection information
    static BaseConnection Connection;
    static String hostname;
    static int port = 0;
    static String username;
    static String password;
    private static String tty;


    private static final EventHandler<ActionEvent> connectEvent =
            (event ->
            {
                event.consume();
                // Through LoginWindowCallback, showing this window drops any current connection.
                ConnectionWindow lw = new ConnectionWindow(new LoginWindowCallback());
                lw.Show();
            });

    private static final EventHandler<ActionEvent> disconnectEvent =
            (event ->
            {
                event.consume();
                if (IsConnected() || IsConnecting())
                    Disconnect();
            });

    private static final EventHandler<ActionEvent> viewConnectionEvent = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            // Focus returns to the console before the checks, so it happens even when no window
            // opens.
            Main.getWindowController().RefocusOnConsole();
            event.consume();
            // The details window opens only for a live or in-progress connection.
            if (Connection == null)
                return;
            if (!Connection.isConnected() && !Connection.isConnecting())
                return;
            ConnectionWindow lw = new ConnectionWindow(null, true);
            lw.Show();
        }
    };


    /**
     * Method used to hook up the click events of the connection controls.
     */
    public static void Initialize()
    {
        Main.getWindowController().Connection_Connect.setOnAction(connectEvent);
        Main.getWindowController().Connection_Disconnect.setOnAction(disconnectEvent);
        Main.getWindowController().Status_Connection.setOnAction(viewConnectionEvent);
    }


    /**
     * Method that allows the ConnectionManager to pick up previously saved
     * variables from the session config.
     */
    public static void LoadFromSessionInfo()
    {
        // Without a session config, the current settings stay unchanged.
        SessionConfigFile session = ConfigManager.GetSessionConfig();
        if (session != null)
        {
            hostname = session.ConnHostname.GetValue();
            port = session.ConnPort.GetValue();
            username = session.ConnUsername.GetValue();
            password = session.ConnPassword.GetValue();
            tty = session.ConnTTY.GetValue();
        }
    }


    /**
     * Method that checks if the current connection IS or has enough valid information to connect, hostname, port, etc.
     * @return True if the connection has enough information to connect to the host,
     *          false if not enough info, Hostname, Port, etc are invalid.
     */
    public static boolean IsValidConnection()
    {
        // Once a connection object exists, its CheckRequiredInfo decides. The hostname and port
        // checks below apply only before the first Connect().
        if (Connection != null)
            return Connection.CheckRequiredInfo();

        boolean valid = true;
        if (!StringUtils.isStringValid(hostname))
            valid = false;
        // TCP ports run from 1 to 65535, so the field's default of 0 fails until a port is set or
        // loaded.
        if (port < 1 || port > 65535)
            valid = false;

        return valid;
    }


    /**
     * Method to check if the current connection is established using an SSH connection
     * @return True if this is an SSH connection, false if not
     */
    public static boolean isSSH()
    {
        // Returns false before any connection is created, because instanceof on null is false.
        return Connection instanceof SSHConnection;
    }


    /**
     * Method that allows you to change the current
     * connections defined hostname.
     * @param Hostname New Hostname to connect to.
     */

    public static void SetHostname(String Hostname)
    {
        // An empty string and the text "null" in any letter case, such as "NULL", are both stored
        // as null.
        if (StringUtils.isStringValid(Hostname) && !Hostname.toLowerCase().equals("null"))
            hostname = Hostname;
        else
            hostname = null;
    }


    /**
     * Method that returns the connections defined hostname.
     * @return Current connections defined hostname.
     */

    public static String GetHostname()
    {
        // Never returns null, unlike GetUsername, GetPassword and GetTTY, which return null when
        // unset.
        if (hostname != null)
            return hostname;
        return "";
    }


    /**
     * Method that allows you to change the port you want to connect
     * to on the connections defined hostname.
     * @param Port TCP Port number to connect to.
     */

    public static void SetPort(int Port)
    {
        // No range check is made here; out-of-range ports are caught by IsValidConnection and
        // Connect.
        port = Port;
    }


    /**
     * Method that returns the port you are set to connect to
     * on the connections defined hostname.
     * @return TCP Port number used for the connection.
     */

    public static int GetPort()
    {
        return port;
    }


    /**
     * Method that allows you to change the current
     * connections defined username.
     * @param Username New username to authenticate
     *                 with the connections defined hostname.
     */

    public static void SetUsername(String Username)
    {
        // Same rule as SetHostname: empty or "null" clears the value.
        if (StringUtils.isStringValid(Username) && !Username.toLowerCase().equals("null"))
            username = Username;
        else
            username = null;
    }


    /**
     * Method that returns the connections defined username.
     * @return Current connections defined username.
     */

    public static String GetUsername()
    {
        return username;
    }


    /**
     * Method that allows you to change the current
     * connections defined password.
     * @param Password New password
     *                 associated with the connections defined username.
     */

    public static void SetPassword(String Password)
    {
        if (StringUtils.isStringValid(Password) && !Password.toLowerCase().equals("null"))
            password = Password;
        else
            password = null;
    }


    /**
     * Method that returns the connections defined password.
     * @return Current connections defined password.
     */

    public static String GetPassword()
    {
        return password;
    }


    public static void SetTTY(String TTY)
    {
        if (StringUtils.isStringValid(TTY) && !TTY.toLowerCase().equals("null"))
            tty = TTY;
        else
            tty = null;
    }


    public static String GetTTY()
    {
        return tty;
    }


    /**
     * Initiates a connection to the remote server using the
     * connections defined hostname, port, username, password.
     */
    public static void Connect()
    {
        // Unlike IsValidConnection, this also requires a username and password. Every failed check
        // is listed in one popup, and closing the popup reopens the login window so the values can
        // be corrected.
        if (!StringUtils.isStringValid(hostname) ||
            !StringUtils.isStringValid(username) ||
            !StringUtils.isStringValid(password) ||
             port <= 0 ||
             port > 65535)
        {
            BasicTextWindow popup = new BasicTextWindow(new StageCallback() {
                @Override
                public void onWindowShown(BaseStageWindow Window) {
                    //Empty block required by the override.
                    return;
                }

                @Override
                public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Accepted) {
                    ShowLoginWindow();
                }
            });
            popup.SetTitle("Cannot Connect");
            popup.DoneWithTitle();

            popup.AddText("Unable to connect.\nReason(s):");

            if (!StringUtils.isStringValid(hostname))
                popup.AddText("\nHostname is invalid.");
            if (port <= 0)
                popup.AddText("\nPort # must be greater than 0.");
            if (port > 65535)
                popup.AddText("\nPort # must be less than 65535.");

            if (!StringUtils.isStringValid(username))
                popup.AddText("\nUsername is invalid.");

            if (!StringUtils.isStringValid(password))
                popup.AddText("\nPassword is invalid.");

            popup.Show();

            return;
        }

        if (Connection != null && Connection.isConnecting())
            //Already attempting to authenticate
            return;

        // At most one connection object exists. A connection still authenticating is left alone,
        // so a second Connect() does not start a parallel attempt; any other existing connection
        // is closed before being replaced. Port 23 alone selects Telnet, and every other port,
        // including 22 and custom ones, gets SSH.
        if (Connection != null)
            Connection.Disconnect();

        //Checks to see if we have an idea of what type of connection we have been given
        if (port == 23)
            Connection = new TelnetConnection();
        else //default to SSH
            Connection = new SSHConnection();

        //Fire it up!
        Connection.Connect();
    }


    /**
     * Method used to return a list of AutoLoginListeners created based on
     * the configuration information.
     */
    public static List<AutoResponseObject> GetAutoLoginListeners()
    {
        // Returns null, not an empty list, when there is no connected session; callers must check
        // for it.
        if (Connection == null || !Connection.isConnected())
            return null;

        // The connection's own responses come first, and the terminal-name response is appended
        // after them.
        List<AutoResponseObject> listeners = Connection.GetAutoLoginResponses();
        if (listeners == null)
            listeners = new ArrayList<AutoResponseObject>();


        //If a tty name has been specified, create a listener for it and append it to the list.
        if (StringUtils.isStringValid(tty))
        {
            List<Character> tty = new ArrayList<Character>();
            String ttyStr = GetTTY().trim();
            // A trailing literal "^M" is stripped and the shortened value is saved back into the
            // tty field, so it is removed only once, e.g. "vt100^M" becomes "vt100". The Enter
            // keys appended below take its place.
            if (ttyStr.endsWith("^M"))
            {
                ttyStr = ttyStr.substring(0, ttyStr.length() - 2);
                ConnectionManager.tty = ttyStr;
            }
            // Translation needs a "%" and at least three characters, so "%" or "%%" alone are sent
            // as written.
            if (ttyStr.contains("%") && ttyStr.length() > 2)
                ttyStr = SystemExecutor.TranslateSystemVariablesInString(ttyStr, true);
            for (int x = 0; x < ttyStr.length(); x++)
            {
                tty.add(ttyStr.charAt(x));
            }
            for (char c : InputConstants.KEY_ENTER)
                tty.add(c);
            char[] ttyArray = new char[tty.size()];
            for (int idx = 0; idx < ttyArray.length; idx++)
                ttyArray[idx] = tty.get(idx);

            // Pairs the prompt text "Terminal Name." with the characters built above.
            AutoResponseObject ttyListener = new AutoResponseObject("Terminal Name.".toCharArray(), ttyArray, false);
            listeners.add(ttyListener);
        }

        return listeners;
    }


    /**
     * Method that checks if this application is currently
     * connected and authenticated with a remote server.
     * @return True if and only if there is an active connection
     *          to a remote server.
     */

    public static boolean IsConnected()
    {
        if (Connection != null)
            return Connection.isConnected();
        return false;
    }


    /**
     * Method that checks if this application is currently connecting and authenticating with a remote server.
     * @return True if we are currently connecting and/or authenticating, otherwise false.
     */
    public static boolean IsConnecting()
    {
        if (Connection != null)
            return Connection.isConnecting();
        return false;
    }


    /**
     * Method that forwards any data meant to be sent to the host
     * to the active connection.
     * @param DataToSend Data that needs to be sent to the host.
     */

    public static void SendData(final char[] DataToSend)
    {
        // The message is built only when VERBOSE logging is on, avoiding that work for every send
        // otherwise.
        if (LoggingManager.IsLoggingLevel(LoggerObject.LOGLEVEL.VERBOSE))
        {
            StringBuilder msg = new StringBuilder();
            msg.append("ConnectionManager: Send To Server: ");
            for (final char data : DataToSend)
            {
                // Letters and digits are logged as they are, anything else as a dot plus its code,
                // so a carriage return logs as ".13".
                if (Character.isLetterOrDigit(data))
                    msg.append(data);
                else
                {
                    msg.append(".");
                    msg.append((int)data);
                }
                msg.append(" ");
            }
            LoggingManager.Log(LoggerObject.LOGLEVEL.VERBOSE, msg.toString());
        }
        // Data sent while not connected is dropped without notice, although it is still logged
        // above.
        if (Connection != null && Connection.isConnected())
            Connection.SendBytes(DataToSend);
    }



    /**
     * Method that forwards the desired screen resize to the remote server.
     * @param Lines Number of lines you want to change the window to.
     * @param Columns Number of columns you want to change the window to.
     */

    public static void SendScreenResize(final int Lines, final int Columns)
    {
        if (Connection != null && Connection.isConnected())
            Connection.SendScreenResize(Lines, Columns);
    }


    /**
     * Method that tells the current connection to disconnect.
     */

    public static void Disconnect()
    {
        // Does nothing unless the connection is connected or connecting. The object is kept, so
        // later state checks still work.
        if (Connection != null && (Connection.isConnected() || Connection.isConnecting()))
            Connection.Disconnect();
    }


    /**
     * Method used to provide the RawConnection instance if one exists.
     * @return BaseConnection instance if a connection exists, null if it does not.
     */
    public static BaseConnection GetRawConnection()
    {
        // May return a connection that is no longer connected, so callers check its state.
        return Connection;
    }


    /**
     * Method used to open the Connect/Disconnect popup window
     */
    static void ShowLoginWindow()
    {
        //Displays the LoginWindow popup.
        ConnectionWindow lw = new ConnectionWindow(new LoginWindowCallback());
        lw.Show();
    }


    /**
     *  Helper class used to handle the callback methods of the Connection Popup window.
     */
    private static class LoginWindowCallback implements StageCallback
    {
        /**
         * Showing the login window tears down any existing connection, even an active one, and
         * clears the reference so the next Connect() builds a fresh object. Disconnect errors are
         * swallowed so the window still opens.
         */
        @Override
        public void onWindowShown(final BaseStageWindow Window)
        {
            //If we already have a connection, drop it before a new one is configured.
            if (Connection != null)
            {
                try {
                    Connection.Disconnect();
                } catch (Exception e)
                {
                    //Errors while disconnecting are ignored.
                }
                Connection = null;
            }
        }

        /**
         * Only a POSITIVE response connects; any other response leaves nothing connected.
         */
        @Override
        public void onWindowHidden(final BaseStageWindow Window, final STAGE_RESPONSE Response)
        {
            //If the Response is set to Positive, we have clicked Connect.
            if (Response == STAGE_RESPONSE.POSITIVE)
                Connect();
        }
    }
}
