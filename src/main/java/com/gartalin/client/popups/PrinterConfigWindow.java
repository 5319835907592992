/*
 * Lets the user choose which system print service backs one numbered printer port, and shows a
 * read-only summary of the chosen printer's attributes. Show keeps at most one window per port in
 * a static array and brings an open window to the front instead of building a second.
 * childOnBuildStage builds the layout, preselects a printer, and registers the window as its own
 * callback. Every selection, and the first showing, starts a background thread that gathers
 * attributes and hands the text back to the FX thread. Accept sets the response to POSITIVE, and
 * callers then read GetSelectedPrinter and GetPrinterPort.
 */
package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.exceptions.ExceptionHandler;
import com.gartalin.client.exceptions.SafeRunnable;
import com.gartalin.client.printing.PrinterManager;
import com.gartalin.library.javafx.popup.BaseStageWindow;
import com.gartalin.library.javafx.popup.StageCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;

public class PrinterConfigWindow extends BasePopupWindow implements StageCallback
{
	/**
	 * One slot per port: slot i holds the latest window for port i+1. The entry is kept after the
	 * window closes, so Show relies on isShowing to decide whether to reuse it.
	 */
	private static final PrinterConfigWindow[] windows = new PrinterConfigWindow[PrinterManager.NUMOFPRINTERS];
	private static final double height = 300;
	private static final double width = 400;
	private final int port;
	private final TextArea detailsText;
	private final ComboBox<String> printerComboBox;
	/**
	 * Lower-case attribute names that are left out of the details text; setDetails lower-cases
	 * each name before checking this list.
	 */
	private final List<String> ATTRIBUTESTOIGNORE = new ArrayList<String>();
	private Button CancelButton;
	/**
	 * The most recently started details worker. Each setDetails call replaces it, and a worker
	 * posts its text only if it is still this thread.
	 */
	private Thread statusThread;
	
	public static void Show(StageCallback Callback, int PrinterPort) 
	{
		// Ports are 1-based, so port 0 or any port above NUMOFPRINTERS returns without showing
		// anything.
		if(PrinterPort < 1 || PrinterPort > PrinterManager.NUMOFPRINTERS)
		{
			return;
		}
		
		if(windows[PrinterPort - 1] != null && windows[PrinterPort - 1].isShowing())
		{
			windows[PrinterPort - 1].RequestFocus();
		}
		else
		{
			windows[PrinterPort - 1] = new PrinterConfigWindow(Callback, PrinterPort);
			windows[PrinterPort - 1].Show();
		}
	}

	private PrinterConfigWindow(StageCallback Callback, int PrinterPort)
	{
		super(Callback);
		port = PrinterPort;
		// Starts as NEGATIVE, so closing through Cancel or the title bar reports negative; only
		// Accept changes it.
		response = STAGE_RESPONSE.NEGATIVE;
		detailsText = new TextArea();
		printerComboBox = new ComboBox<String>();
		ATTRIBUTESTOIGNORE.add("spool-data-destination");
		ATTRIBUTESTOIGNORE.add("media-printable-area");
		ATTRIBUTESTOIGNORE.add("sun-alternate-media");
		ATTRIBUTESTOIGNORE.add("media");
		ATTRIBUTESTOIGNORE.add("chromaticity");
		ATTRIBUTESTOIGNORE.add("requesting-user-name");
		ATTRIBUTESTOIGNORE.add("sides");
		ATTRIBUTESTOIGNORE.add("printer-resolution");
		ATTRIBUTESTOIGNORE.add("page-ranges");
		ATTRIBUTESTOIGNORE.add("copies-supported");
		ATTRIBUTESTOIGNORE.add("job-name");
	}

	@Override
	protected String getTitle() 
	{
		return "Printer Config Window";
	}

	@Override
	protected boolean ShouldBlockInput() 
	{
		return true;
	}

	public int GetPrinterPort()
	{
		return port;
	}

	public String GetSelectedPrinter()
	{
		return printerComboBox.getValue();
	}

	@Override
	protected boolean childOnBuildStage()
	{
		GridPane gridPane = new GridPane();
		gridPane.setHgap(0);
		gridPane.setVgap(0);
		gridPane.setPadding(new Insets(10, 10, 10, 10));
		ColumnConstraints Column0 = new ColumnConstraints();
		ColumnConstraints Column1 = new ColumnConstraints();
		
		Column0.setPercentWidth(50);
		Column1.setPercentWidth(50);
		Column0.setFillWidth(true);
		
		RowConstraints Row0 = new RowConstraints();
		RowConstraints Row1 = new RowConstraints();
		RowConstraints Row2 = new RowConstraints();
		
		Row0.setPercentHeight(20);
		Row1.setPercentHeight(60);
		Row2.setPercentHeight(20);
		
		gridPane.getColumnConstraints().addAll(Column0, Column1);
		gridPane.getRowConstraints().addAll(Row0, Row1, Row2);
		
		detailsText.setEditable(false);
		detailsText.setWrapText(false);

		ObservableList<String> printerNames = printerComboBox.getItems();
		// If PrinterManager lists no names, the list stays empty and the value is later set to a
		// placeholder that is not in the list.
		printerNames.addAll(PrinterManager.GetPrinterNames());
		printerComboBox.setCellFactory(new PrinterCellFactory());
		printerComboBox.setEditable(false);
		// Each new selection restarts details retrieval for that name.
		printerComboBox.setOnAction((event) -> {
			setDetails(printerComboBox.getSelectionModel().getSelectedItem());
		});
		printerComboBox.setPrefWidth(width);
		
		Button AcceptButton = new Button("Accept");
		AcceptButton.setOnAction((event) -> {
			response = STAGE_RESPONSE.POSITIVE;
			stage.close();
		});
		AcceptButton.setFocusTraversable(true);
		AcceptButton.setPrefSize(getButtonWidth(), getButtonHeight());
		AcceptButton.setFont(BUTTON_FONT);
		AcceptButton.setOnKeyPressed(EnterOnlyInputHandler);

		CancelButton = new Button("Cancel");
		CancelButton.setOnKeyPressed(EnterOnlyInputHandler);
		CancelButton.setOnAction((event) -> {
			stage.close();
		});
		CancelButton.setFocusTraversable(true);
		CancelButton.setPrefSize(getButtonWidth(), getButtonHeight());
		CancelButton.setFont(BUTTON_FONT);

		gridPane.add(printerComboBox, 0, 0, 2, 1);
		GridPane.setValignment(printerComboBox, VPos.CENTER);
		GridPane.setHalignment(printerComboBox, HPos.CENTER);
		gridPane.add(detailsText, 0, 1, 2, 1);
		GridPane.setValignment(detailsText, VPos.CENTER);
		GridPane.setHalignment(detailsText, HPos.LEFT);
		gridPane.add(AcceptButton, 0, 2);
		GridPane.setValignment(AcceptButton, VPos.CENTER);
		GridPane.setHalignment(AcceptButton, HPos.CENTER);
		gridPane.add(CancelButton, 1, 2);
		GridPane.setValignment(CancelButton, VPos.CENTER);
		GridPane.setHalignment(CancelButton, HPos.CENTER);
		
		Scene thisScene = new Scene(gridPane, width, height);
		stage.setTitle("Select Printer For Port " + port);
		stage.setScene(thisScene);
		stage.setResizable(false);
		stage.initStyle(StageStyle.UTILITY);
		// Owned by the main window and centred on it: x = main x + (main width − scene width) / 2.
		// For example, a main window at x 100 that is 1000 wide gives 100 + (1000 − 400) / 2 =
		// 400.
		stage.initOwner(Main.Stage.getScene().getWindow());
		stage.setHeight(height);
		stage.setWidth(width);
		stage.setX(Main.Stage.getX() + (Main.Stage.getWidth() - stage.getScene().getWidth()) / 2);
		stage.setY(Main.Stage.getY() + (Main.Stage.getHeight() - stage.getScene().getHeight()) / 2);

		// Preselection order: the port's current print service name, else the first listed name,
		// else the "NO PRINTERS!" placeholder.
		PrintService currentPrinter = PrinterManager.GetPrinterOnPort(port).GetJavaPrinter();
		if(currentPrinter != null)
		{
			printerComboBox.setValue(currentPrinter.getName());
		}
		else
		{
			if(!printerNames.isEmpty())
			{
				printerComboBox.setValue(printerNames.get(0));
			}
			else
			{
				printerComboBox.setValue("NO PRINTERS!");
			}
		}
		
		stage.setAlwaysOnTop(true);
		// Registers this window as its own callback so onWindowShown fills in the details.
		AddCallback(this);
		return true;
	}

	@Override
	public void onWindowShown(BaseStageWindow Window) 
	{
		if(Window == this)
		{
			// First fetch for the preselected value. If GetPrinterService returns null for the
			// name, the worker ends without posting anything, so the "retrieving" text remains.
			setDetails(printerComboBox.getSelectionModel().getSelectedItem());
		}
	}

	@Override
	public void onWindowHidden(BaseStageWindow Window, STAGE_RESPONSE Response) 
	{
		if(Window == this)
		{
			if(statusThread != null)
			{
				// Interrupting marks the current worker as stopped when the window hides; console
				// focus is restored afterwards.
				statusThread.interrupt();
			}
			Main.getWindowController().RefocusOnConsole();
		}
	}
	
	private void setDetails(String PrinterName)
	{
		// The placeholder is shown at once on the FX thread while the new worker gathers data in
		// the background.
		detailsText.setText("Retrieving printer details...");
		if(statusThread != null)
		{
			statusThread.interrupt();
		}
		statusThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				PrintService printer = PrinterManager.GetPrinterService(PrinterName);
				if(printer != null)
				{
					final StringBuilder details = new StringBuilder();
					final Map<String, String> attributeDetails = new HashMap<String, String>();
					// LinkedHashSet keeps insertion order and drops an attribute reported both as
					// a current value and as a supported value.
					final Set<Attribute> allAttributes = new LinkedHashSet<Attribute>();
					
					Class<? extends Attribute>[] categories = (Class<? extends Attribute>[]) printer.getSupportedAttributeCategories();
					DocFlavor[] flavors = printer.getSupportedDocFlavors();
					AttributeSet attributes = printer.getAttributes();

					// Current attribute values are added first. Then every supported value is
					// added for each category across every supported doc flavor. Only results that
					// are an Attribute or an Attribute[] are kept; other result types are skipped.
					for(Attribute attrib : attributes.toArray())
					{
						allAttributes.add(attrib);
					}

					for(Class<? extends Attribute> category : categories)
					{
						for(DocFlavor flavor : flavors)
						{
							Object value = printer.getSupportedAttributeValues(category, flavor, attributes);
							if(value != null)
							{
								if(value instanceof Attribute)
								{
									allAttributes.add((Attribute)value);
								}
								else if(value instanceof Attribute[])
								{
									allAttributes.addAll(Arrays.asList((Attribute[])value));
								}
							}
						}
					}

					// Groups values by attribute name. Two values A and B that share the name x
					// become the single entry "x: A, B". The ignore check lower-cases the name,
					// but the grouping key keeps the original case.
					Iterator<Attribute> attribIt = allAttributes.iterator();
					while(attribIt.hasNext())
					{
						final Attribute attrib = attribIt.next();
						
						if(ATTRIBUTESTOIGNORE.contains(attrib.getName().toLowerCase()))
						{
							continue;
						}
						if(attributeDetails.containsKey(attrib.getName()))
						{
							String value = attributeDetails.get(attrib.getName());
							value += ", " + attrib.toString();
							attributeDetails.put(attrib.getName(), value);
						}
						else
						{
							attributeDetails.put(attrib.getName(), attrib.toString());
						}
					}
					
					// attributeDetails is a HashMap, so the order of the output lines is not
					// defined.
					Set<String> keySet = attributeDetails.keySet();
					Iterator<String> keyIt = keySet.iterator();
					while(keyIt.hasNext())
					{
						String key = keyIt.next();
						details.append(key + ": ");
						details.append(attributeDetails.get(key));
						details.append('\n');
					}
					
					// Remove last new line
					details.deleteCharAt(details.length() - 1);

					// Captures this worker so the FX-thread task can compare it with statusThread.
					// A worker superseded by a newer selection throws its text away instead of
					// overwriting the newer result.
					final Thread worker = Thread.currentThread();
					Platform.runLater(new SafeRunnable("Printer Config Set Details Text")
					{
						@Override
						public void runThis()
						{
							if(statusThread == worker)
							{
								detailsText.setText(details.toString().trim());
							}
						}
					});
				}
			}
		});
		// Uncaught exceptions in the worker go to ExceptionHandler. Because the thread is
		// non-daemon, it keeps the JVM alive until it finishes.
		ExceptionHandler.SetExceptionHandler(statusThread, "Status Clear Thread");
		statusThread.setDaemon(false);
		statusThread.start();
	}
	
	/**
	 * Supplies a new PrinterCell for each row of the combo box's drop-down list.
	 */
	private class PrinterCellFactory implements Callback<ListView<String>, ListCell<String>>
	{
		@Override
		public ListCell<String> call(ListView<String> listView)
		{
			return new PrinterCell();
		}
	}
	
	private class PrinterCell extends ListCell<String>
	{
		@Override
		protected void updateItem(String value, boolean empty)
		{
			super.updateItem(value, empty);
			
			if(!empty)
			{
				setText(value);
			}
		}
	}

	@Override
	protected void onRequestFocus()
	{
		// CancelButton is only assigned in childOnBuildStage, so this depends on the stage having
		// been built.
		CancelButton.requestFocus();
	}
}
