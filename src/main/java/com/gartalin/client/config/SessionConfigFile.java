/*
 * Holds one session's settings: connection details, main window bounds and state, four printer
 * names, the bounds of each image window, and wait/send auto-response pairs. Each setting is given
 * an XML container and passed to AddSettings in the constructor. Before each write, a read/write
 * listener copies live values from ConnectionManager, PrinterManager, the main stage, UITools and
 * AutoResponseManager into the settings, so a save records the current state rather than what was
 * last read. In the other direction, printer names read from the file are pushed to PrinterManager
 * through per-port change listeners.
 */
package com.gartalin.client.config;

import com.gartalin.client.Main;
import com.gartalin.client.autoresponse.AutoResponseManager;
import com.gartalin.client.connection.ConnectionManager;
import com.gartalin.client.printing.PrinterManager;
import com.gartalin.client.window.ImageManager;
import com.gartalin.client.window.UITools;
import com.gartalin.library.java.exceptions.FSIExceptionHandler;
import com.gartalin.library.java.settings.BooleanSettingObject;
import com.gartalin.library.java.settings.IntegerSettingObject;
import com.gartalin.library.java.settings.SettingObject;
import com.gartalin.library.java.settings.SettingsFileObject;
import com.gartalin.library.java.settings.StringSettingObject;
import com.gartalin.library.java.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>Settings object used for storing and organizing settings. This conforms to the {@link SettingsFileObject} 
 * specifications for reading and updating settings.
 * 
 */
public class SessionConfigFile extends SettingsFileObject {
	// Connection Information
	private static final String CONN_CONTAINER = "connection";
	private static final String TAG_HOSTNAME = "hostname";
	private static final String TAG_PORT = "port";
	private static final String TAG_USERNAME = "username";
	private static final String TAG_PASSWORD = "password";
	private static final String TAG_TTY = "tty";

	// Client Information
	private static final String CONN_CLIENT = "client";
	private static final String TAG_CLIENT_WIDTH = "width";
	private static final String TAG_CLIENT_HEIGHT = "height";
	private static final String TAG_CLIENT_X = "x-position";
	private static final String TAG_CLIENT_Y = "y-position";

	private static final String TAG_MAXIMIZED = "maximized";
	private static final String TAG_FULLSCRN = "full-screen";
	private static final String TAG_HIDETABS = "hide-tabs";

	// Printer Information
	private static final String CONN_PRINTERS = "printers";
	private static final String ATTR_PTR_PORT = "port";
	private static final String TAG_PRINTER = "printer";

	// Window Information
	private static final String CONN_IMG_WINDOWS = "imageWindows";
	private static final String TAG_IMG_WINDOW = "window";
	private static final String TAG_IMG_X = "x";
	private static final String TAG_IMG_Y = "y";
	private static final String TAG_IMG_WIDTH = "width";
	private static final String TAG_IMG_HEIGHT = "height";
	private static final String TAG_IMG_MAXIMIZED = "maximized";

	// Auto-Send Custom Strings
	private static final String CONN_WAITFOR = "waitForThenSend";
	private static final String TAG_WAIT_FOR = "wait";
	private static final String TAG_THEN_SEND = "send";
	private static final String ATTR_WAITTHEN = "number";

	// Connection Information
	public final StringSettingObject ConnHostname = new StringSettingObject(TAG_HOSTNAME, "", null);
	/**
	 * Default port used when the file gives no value.
	 */
	public final IntegerSettingObject ConnPort = new IntegerSettingObject(TAG_PORT, 22, null);
	public final StringSettingObject ConnUsername = new StringSettingObject(TAG_USERNAME, "", null);
	public final StringSettingObject ConnPassword = new StringSettingObject(TAG_PASSWORD, "", null);
	public final StringSettingObject ConnTTY = new StringSettingObject(TAG_TTY, "", null);

	// Client Information
	public final IntegerSettingObject ClientWidth;
	public final IntegerSettingObject ClientHeight;
	public final IntegerSettingObject ClientX;
	public final IntegerSettingObject ClientY;

	public final BooleanSettingObject ClientMaximized;
	public final BooleanSettingObject ClientFullScreen;
	public final BooleanSettingObject ClientHideTabs;

	/**
	 * All four use the same "printer" tag under "printers" and differ only by their port
	 * attribute, "1" to "4".
	 */
	public final StringSettingObject Printer1;
	public final StringSettingObject Printer2;
	public final StringSettingObject Printer3;
	public final StringSettingObject Printer4;

	/**
	 * Parallel arrays of length ImageManager.MAXNUM; the same index in each array describes the
	 * same image window.
	 */
	public final IntegerSettingObject[] ImageWindowX;
	public final IntegerSettingObject[] ImageWindowY;
	public final IntegerSettingObject[] ImageWindowWidth;
	public final IntegerSettingObject[] ImageWindowHeight;
	public final BooleanSettingObject[] ImageWindowMaximized;

	/**
	 * Parallel arrays of length AutoResponseManager.MAX_AUTO_RESPONSES; WaitFor[i] and ThenSend[i]
	 * form one pair.
	 */
	public final StringSettingObject[] WaitFor;
	public final StringSettingObject[] ThenSend;

	SessionConfigFile(String SessionFileName, 
					 String RootTag, 
					 FSIExceptionHandler ExceptionHandler, 
					 String EncryptionKey, 
					 String IVData) {
		// The inline initializers for the Conn* fields run right after this call returns, so those
		// settings exist before the block below configures them.
		super(SessionFileName, RootTag, ExceptionHandler, EncryptionKey, IVData);

		//Connection Information Settings
		{
			ConnHostname.SetUsesDateAttribute(false);
			ConnPort.SetUsesDateAttribute(false);
			ConnUsername.SetUsesDateAttribute(false);
			ConnPassword.SetUsesDateAttribute(false);
			ConnTTY.SetUsesDateAttribute(false);

			ConnHostname.SetXMLContainerName(CONN_CONTAINER);
			ConnPort.SetXMLContainerName(CONN_CONTAINER);
			ConnUsername.SetXMLContainerName(CONN_CONTAINER);
			ConnPassword.SetXMLContainerName(CONN_CONTAINER);
			ConnTTY.SetXMLContainerName(CONN_CONTAINER);

			AddSettings(ConnHostname, ConnPort, ConnUsername, ConnPassword, ConnTTY);
		}

		//Client Information Setting
		{
			ClientWidth = new IntegerSettingObject(TAG_CLIENT_WIDTH, 0, null);
			ClientHeight = new IntegerSettingObject(TAG_CLIENT_HEIGHT, 0, null);
			ClientX = new IntegerSettingObject(TAG_CLIENT_X, 0, null);
			ClientY = new IntegerSettingObject(TAG_CLIENT_Y, 0, null);

			ClientMaximized = new BooleanSettingObject(TAG_MAXIMIZED, false, null);
			ClientFullScreen = new BooleanSettingObject(TAG_FULLSCRN, false, null);
			ClientHideTabs = new BooleanSettingObject(TAG_HIDETABS, false, null);

			ClientWidth.SetXMLContainerName(CONN_CLIENT);
			ClientHeight.SetXMLContainerName(CONN_CLIENT);
			ClientX.SetXMLContainerName(CONN_CLIENT);
			ClientY.SetXMLContainerName(CONN_CLIENT);
			ClientMaximized.SetXMLContainerName(CONN_CLIENT);
			ClientFullScreen.SetXMLContainerName(CONN_CLIENT);
			ClientHideTabs.SetXMLContainerName(CONN_CLIENT);

			ClientWidth.SetUsesDateAttribute(false);
			ClientHeight.SetUsesDateAttribute(false);
			ClientX.SetUsesDateAttribute(false);
			ClientY.SetUsesDateAttribute(false);
			ClientMaximized.SetUsesDateAttribute(false);	
			ClientFullScreen.SetUsesDateAttribute(false);
			ClientHideTabs.SetUsesDateAttribute(false);	

			AddSettings(ClientWidth, ClientHeight, ClientX, ClientY, ClientMaximized, ClientFullScreen, ClientHideTabs);
		}

		//Printer Information Settings
		{
			Printer1 = new StringSettingObject(TAG_PRINTER, "", null);
			Printer1.AddXMLAttribute(ATTR_PTR_PORT, "1");
			Printer1.SetXMLContainerName(CONN_PRINTERS);

			Printer2 = new StringSettingObject(TAG_PRINTER, "", null);
			Printer2.AddXMLAttribute(ATTR_PTR_PORT, "2");
			Printer2.SetXMLContainerName(CONN_PRINTERS);

			Printer3 = new StringSettingObject(TAG_PRINTER, "", null);
			Printer3.AddXMLAttribute(ATTR_PTR_PORT, "3");
			Printer3.SetXMLContainerName(CONN_PRINTERS);

			Printer4 = new StringSettingObject(TAG_PRINTER, "", null);
			Printer4.AddXMLAttribute(ATTR_PTR_PORT, "4");
			Printer4.SetXMLContainerName(CONN_PRINTERS);

			Printer1.SetUsesDateAttribute(false);
			Printer2.SetUsesDateAttribute(false);
			Printer3.SetUsesDateAttribute(false);
			Printer4.SetUsesDateAttribute(false);

			// Each listener is built with the same port number as its printer's attribute, so a
			// value read from the file reaches the matching port.
			Printer1.AddChangeListener(new printerSettingChanged(1));
			Printer2.AddChangeListener(new printerSettingChanged(2));
			Printer3.AddChangeListener(new printerSettingChanged(3));
			Printer4.AddChangeListener(new printerSettingChanged(4));

			AddSettings(Printer1, Printer2, Printer3, Printer4);
		}

		//Image Window Information Settings
		{
			ImageWindowX = new IntegerSettingObject[ImageManager.MAXNUM];
			ImageWindowY = new IntegerSettingObject[ImageManager.MAXNUM];
			ImageWindowWidth = new IntegerSettingObject[ImageManager.MAXNUM];
			ImageWindowHeight = new IntegerSettingObject[ImageManager.MAXNUM];
			ImageWindowMaximized = new BooleanSettingObject[ImageManager.MAXNUM];

			// Builds a new container list for each index, shared by that index's five settings.
			// For example, idx 2 nests x, y, width, height and maximized under imageWindows, then
			// window2, which keeps each window's tags separate even though the tag names repeat.
			for (int idx = 0; idx < ImageManager.MAXNUM; idx++) {
				List<String> containers = new ArrayList<String>();
				containers.add(CONN_IMG_WINDOWS);
				containers.add(TAG_IMG_WINDOW + idx);

				ImageWindowX[idx] = new IntegerSettingObject(TAG_IMG_X, 0, null);
				ImageWindowX[idx].SetXMLContainers(containers);
				ImageWindowX[idx].SetUsesDateAttribute(false);

				ImageWindowY[idx] = new IntegerSettingObject(TAG_IMG_Y, 0, null);
				ImageWindowY[idx].SetXMLContainers(containers);
				ImageWindowY[idx].SetUsesDateAttribute(false);

				ImageWindowWidth[idx] = new IntegerSettingObject(TAG_IMG_WIDTH, 0, null);
				ImageWindowWidth[idx].SetXMLContainers(containers);
				ImageWindowWidth[idx].SetUsesDateAttribute(false);

				ImageWindowHeight[idx] = new IntegerSettingObject(TAG_IMG_HEIGHT, 0, null);
				ImageWindowHeight[idx].SetXMLContainers(containers);
				ImageWindowHeight[idx].SetUsesDateAttribute(false);

				ImageWindowMaximized[idx] = new BooleanSettingObject(TAG_IMG_MAXIMIZED, false, null);
				ImageWindowMaximized[idx].SetXMLContainers(containers);
				ImageWindowMaximized[idx].SetUsesDateAttribute(false);

				AddSettings(ImageWindowX[idx], ImageWindowY[idx], ImageWindowWidth[idx], ImageWindowHeight[idx], ImageWindowMaximized[idx]);
			} 
		}

		//Auto-Send Custom Strings Information Settings
		{
			WaitFor = new StringSettingObject[AutoResponseManager.MAX_AUTO_RESPONSES];
			ThenSend = new StringSettingObject[AutoResponseManager.MAX_AUTO_RESPONSES];

			for (int idx = 0; idx < AutoResponseManager.MAX_AUTO_RESPONSES; idx++) {
				WaitFor[idx] = new StringSettingObject(TAG_WAIT_FOR, "", null);
				// The number attribute carries the index. For example, idx 0 gives wait number "0"
				// and send number "0", which is what tells the pairs apart, since every entry
				// shares the same tag and container.
				WaitFor[idx].AddXMLAttribute(ATTR_WAITTHEN, String.valueOf(idx));
				WaitFor[idx].SetUsesDateAttribute(false);
				WaitFor[idx].SetXMLContainerName(CONN_WAITFOR);

				ThenSend[idx] = new StringSettingObject(TAG_THEN_SEND, "", null);
				ThenSend[idx].AddXMLAttribute(ATTR_WAITTHEN, String.valueOf(idx));
				ThenSend[idx].SetUsesDateAttribute(false);
				ThenSend[idx].SetXMLContainerName(CONN_WAITFOR);

				AddSettings(WaitFor[idx], ThenSend[idx]);
			}
		}

		//File Reading/Writing Listener
		SettingsFileRWListener rwListener = new SettingsFileRWListener() {
			@Override public void SettingsFileAboutToBeRead(SettingsFileObject SettingsFile) {}

			@Override public void SettingsFileWasRead(SettingsFileObject SettingsFile) {}

			// Refreshes every setting from live state just before saving. This means a write
			// records the current connection, printers, window and auto-responses, even if those
			// changed after the file was read.
			@Override public void SettingsFileAboutToBeWritten(SettingsFileObject SettingsFile, boolean WillBeNewFile) {
				ConnHostname.SetValueFromString(ConnectionManager.GetHostname());
				ConnPort.SetValue(ConnectionManager.GetPort());
				ConnUsername.SetValueFromString(ConnectionManager.GetUsername());
				ConnPassword.SetValueFromString(ConnectionManager.GetPassword());
				ConnTTY.SetValueFromString(ConnectionManager.GetTTY());

				// A name that fails isStringValid is saved as "", so an old name read earlier is
				// cleared rather than kept.
				if (StringUtils.isStringValid(PrinterManager.GetPrinterName(1))) {
					Printer1.SetValueFromString(PrinterManager.GetPrinterName(1));
				}
				else {
					Printer1.SetValue("");
				}
				if (StringUtils.isStringValid(PrinterManager.GetPrinterName(2))) {
					Printer2.SetValueFromString(PrinterManager.GetPrinterName(2));
				}
				else {
					Printer2.SetValue("");
				}
				if (StringUtils.isStringValid(PrinterManager.GetPrinterName(3))) {
					Printer3.SetValueFromString(PrinterManager.GetPrinterName(3));
				}
				else {
					Printer3.SetValue("");
				}
				if (StringUtils.isStringValid(PrinterManager.GetPrinterName(4))) {
					Printer4.SetValueFromString(PrinterManager.GetPrinterName(4));
				}
				else{
					Printer4.SetValue("");
				}

				// With no stage, the client geometry settings keep whatever values they already
				// held, and the connection, printer and auto-response values are still refreshed.
				if (Main.Stage != null) {
					int x = (int) Main.Stage.getX();
					int y = (int) Main.Stage.getY();
					int width = (int) Main.Stage.getWidth();
					int height = (int) Main.Stage.getHeight();

					// A maximized or full-screen stage is saved inset by 15 on each side. For
					// example, 0,0 at 1920x1080 is stored as 15,15 at 1890x1050. ConfigManager
					// sets these bounds first and then, through its delayed task, reapplies the
					// maximized and full-screen flags saved below.
					if (Main.Stage.isMaximized() || Main.Stage.isFullScreen()) {
						x += 15;
						y += 15;
						width -= 30;
						height -= 30;
					}

					ClientX.SetValue(x);
					ClientY.SetValue(y);
					ClientWidth.SetValue(width);
					ClientHeight.SetValue(height);

					ClientMaximized.SetValue(Main.Stage.isMaximized());
					ClientFullScreen.SetValue(Main.Stage.isFullScreen());
					// Stored as the inverse of the top pane being shown; ConfigManager restores it
					// with ToggleTopPane(!ClientHideTabs).
					ClientHideTabs.SetValue(!UITools.isTopPaneShowing());
				}

				// Passes this file to AutoResponseManager, the same object ConfigManager later
				// hands to AutoResponseManager.LoadFromSession after a load.
				AutoResponseManager.SaveToSession(SessionConfigFile.this);
			}

			@Override public void SettingsFileWasWritten(SettingsFileObject SettingsFile) {}
		};
		AddFileRWListener(rwListener);
	}
	
	/**
	 * Both are empty, so ConfigManager's StopUpdatingOnChanges calls on the session file do
	 * nothing. ConfigManager.Start does not add this file to the watcher, so it is read again only
	 * when LoadSessionFile calls ReadFromFile.
	 */
	@Override public void StartUpdatingOnChanges() {}
	@Override public void StopUpdatingOnChanges() {}

	/**
	 * Change listener tied to one printer port, fixed at construction.
	 */
	private static class printerSettingChanged implements SettingObject.SettingChangedListener<String> {
		final int forPort;

		printerSettingChanged(int Port) {
			forPort = Port;
		}

		@Override public void SettingChanged(SettingObject<String> Setting, String OldValue, String NewValue, boolean FromFile) {
			// Only changes flagged as coming from the file are forwarded to PrinterManager; any
			// other change to the setting is ignored here.
			if (FromFile) {
				PrinterManager.SetPrinterOnPort(forPort, NewValue);
			}
		}
	}

}
