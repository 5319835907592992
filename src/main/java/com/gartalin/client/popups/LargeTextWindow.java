/*
 * Shows streamed character data in a popup, either as read-only plain text or as a table parsed
 * from comma-separated fields and rows ended by ';', '\r' or '\n'. Characters passed to AddData
 * before the first FS marker become the header (the window title) unless SetTitle was called; the
 * rest go through addData, which appends to the message or splits it into fields and rows in
 * tableData. childOnBuildStage flushes any pending field or row, uses row 0 as column names, and
 * builds a toolbar with close, save and, for tables with columns, a search. The window's size and
 * maximized state are copied from the main stage at construction.
 */
package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.output.OutputConstants;
import com.gartalin.library.javafx.popup.StageCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.StageStyle;
import javafx.util.Callback;

public class LargeTextWindow extends BasePopupWindow
{
	/**
	 * Used for the scene size and the stage minimum; the table gets minWidth - 40 by minHeight -
	 * 90 (360 by 510) and the text area 360 by 600.
	 */
	private static final double minHeight = 600;
	private static final double minWidth = 400;

	/**
	 * "Test" becomes the header and FS ends it; "First Name, Last Name;" becomes the column row
	 * (the second name keeps its leading space), then three two-field rows follow.
	 */
	public static void Test()
	{
		LargeTextWindow ltw = new LargeTextWindow(true);
		ltw.AddData("Test".toCharArray());
		ltw.AddData(OutputConstants.FS);
		ltw.AddData("First Name, Last Name;".toCharArray());
		ltw.AddData("john,doe;jane,doe;alex,doe;".toCharArray());
		ltw.Show();
	}

	/**
	 * Completed rows; index 0 holds the column names and is never shown as a data row.
	 */
	private final ArrayList<String[]> tableData = new ArrayList<String[]>();

	private final ArrayList<String> row = new ArrayList<String>();

	/**
	 * In table mode this holds only the current field; in text mode it holds all the text.
	 * StoreColumn replaces it, so it is not final.
	 */
	private StringBuilder message = new StringBuilder();

	private final StringBuilder header = new StringBuilder();

	/**
	 * Set after a row ends so that "\r\n" or ";\n" yields one row, not an extra empty one.
	 */
	private boolean lastWasCRLF = false;

	/**
	 * Toggled by each '"'; the quote characters themselves are dropped, and while it is set commas
	 * stay in the field. Row terminators still end the row inside quotes.
	 */
	private boolean quotedField = false;

	/**
	 * True until the first FS character or a SetTitle call.
	 */
	private boolean toHeader = true;

	private final boolean isTableType;

	private TableView<String[]> tableView;

	/**
	 * Copied from the main stage when the popup is constructed and applied to this stage in
	 * childOnBuildStage.
	 */
	private final double PrefHeight;
	private final double PrefWidth;
	private final boolean PrefMaximized;

	private Button closeButton;

	private TextField searchField;

	/**
	 * Set to the close button, or to the search field when a search is built; onRequestFocus
	 * focuses it.
	 */
	private javafx.scene.Node focusOnThis;

	@Override
	protected String getTitle()
	{
		return "Large Text Window: " + header.toString();
	}

	public LargeTextWindow(boolean IsTableType)
	{
		this(null, IsTableType);
	}

	public LargeTextWindow(StageCallback callback, boolean IsTableType)
	{
		super(callback);

		isTableType         = IsTableType;

		Main.Stage.getScene();
		PrefHeight = Main.Stage.getHeight();
		PrefWidth = Main.Stage.getWidth();
		PrefMaximized = Main.Stage.isMaximized();
	}

	@Override
	protected boolean ShouldBlockInput() { return false; }

	/**
	 * Replaces the header and ends header capture, so later characters go straight to the body and
	 * any later FS is dropped.
	 */
	public void SetTitle(String Header)
	{
		header.setLength(0);
		header.append(Header);
		toHeader = false;
	}

	/**
	 * Skips the header and FS handling of AddData: every character, FS included, goes to addData.
	 */
	public void SetData(String Data)
	{
		for (char newData : Data.toCharArray())
		{
			addData(newData);
		}
	}

	public void AddData(char [] Data)
	{
		for (char data : Data)
		{
			AddData(data);
		}
	}

	/**
	 * FS characters are never stored; only the first one ends header capture.
	 */
	public void AddData(char newData)
	{
		if (newData == OutputConstants.FS)
		{
			if (toHeader)
			{
				toHeader = false;
			}
		}
		else if (toHeader)
		{
			header.append(newData);
		}
		else
		{
			addData(newData);
		}
	}

	/**
	 * Example in table mode: a,"b,c"; stores "a" at the comma, keeps the quoted comma, and at ';'
	 * stores the row ["a","b,c"].
	 */
	private void addData(char newData)
	{
		if (isTableType)
		{
			switch (newData)
			{
				case '\r':
				case '\n':
				case ';':
					// End of row; ';' is an encoded end of line
					if (!lastWasCRLF)
					{
						StoreRow();
					}
					lastWasCRLF = true;
					// Don't store line feeds,
					// they mess up a perfectly good label
					break;
				case '"':
					if (!quotedField)
					{
						quotedField = true;
					}
					else
					{
						quotedField = false;
					}
					break;
				case ',':
					if (quotedField)
					{
						// Ignore and add it.
						lastWasCRLF = false;
						message.append(newData);
					}
					else
					{
						lastWasCRLF = false;
						StoreColumn();
					}
					break;
				default:
					lastWasCRLF = false;
					// Normal Character
					message.append(newData);
					break;
			}
		}
		else
		{
			// No table manipulation needed
			message.append(newData);
		}
	}
	
	/**
	 * An empty field is stored as "", so "a,,b" gives three fields.
	 */
	private void StoreColumn()
	{
		row.add(message.toString());
		message = new StringBuilder();
	}

	/**
	 * Flushes the current field first, so a row always ends with whatever came after its last
	 * comma, possibly "".
	 */
	private void StoreRow()
	{
		StoreColumn();
		String[] newRow = new String[row.size()];
		for (int c = 0; c < newRow.length; c++)
		{
			newRow[c] = row.get(c);
		}
		tableData.add(newRow);
		row.clear();
	}

	/**
	 * Flushes pending parse state, so it must run after all data is added. Example: "x,y" with no
	 * terminator has message "y" and becomes the row ["x","y"]; "a,b," has an empty message but
	 * two pending fields, so the second check stores ["a","b",""]. After the first StoreRow the
	 * row is empty, so the second check does not fire again.
	 */
	@Override
	protected boolean childOnBuildStage()
	{
		Font msgFont = Font.font(Font.getDefault().getName(),
				Font.getDefault().getSize() + 2);

		BorderPane rootPane = new BorderPane();
		javafx.scene.Node mainNode;

		List<javafx.scene.Node> toolbarChildren = new ArrayList<>();

		closeButton = new Button("Close");
		closeButton.setOnKeyPressed(EnterOnlyInputHandler);
		closeButton.setPrefSize(getButtonWidth(), getButtonHeight());
		closeButton.setFont(BUTTON_FONT);
		closeButton.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				stage.close();
			}
		});
		focusOnThis = closeButton;
		toolbarChildren.add(closeButton);

		Button saveButton = new Button("Save");
		saveButton.setOnKeyPressed(EnterOnlyInputHandler);
		saveButton.setPrefSize(getButtonWidth(), getButtonHeight());
		saveButton.setFont(BUTTON_FONT);
		saveButton.setOnAction(saveButtonEvent);
		toolbarChildren.add(saveButton);

		if (isTableType)
		{
			if (message.length() > 0)
			{
				StoreRow();
			}
			if (row.size() > 0)
			{
				StoreRow();
			}

			// Row 0 holds the column headers
			ObservableList<String[]> data =
					FXCollections.observableArrayList();

			for (int curRow = 1 ; curRow < tableData.size() ; curRow++)
			{
				data.add(tableData.get(curRow));
			}

			tableView = new TableView<String[]>();
			tableView.setItems(data);

			ObservableList<TableColumn<String[], ?>> cols =
					tableView.getColumns();

			// One column per header field. The column id stores its index for DataLineCallback;
			// fields beyond the header's count are not shown.
			for (int curCol = 0 ; !tableData.isEmpty() && curCol < tableData.get(0).length ; curCol++)
			{
				TableColumn<String[], String> column =
						new TableColumn<String[], String>(
							tableData.get(0)[curCol]);
				column.setId(String.valueOf(curCol));
				column.setCellValueFactory(DataLineCallback);
				cols.add(column);
			}

			// Accept every column resize
			tableView.setColumnResizePolicy(
					new Callback<TableView.ResizeFeatures, Boolean>()
					{
						@Override
						public Boolean call(TableView.ResizeFeatures features)
						{
							return true;
						}
					});
			tableView.setEditable(false);
			tableView.setMinSize(minWidth - 40, minHeight - 90);
			tableView.setFocusTraversable(false);
			mainNode = tableView;

			toolbarChildren.add(new Separator());
			// A search is built only when there is at least one column; otherwise focus stays on
			// the close button.
			if (cols.size() > 0 && tableData.size() > 0)
			{
				searchField = new TextField();
				searchField.setFont(BUTTON_FONT);
				searchField.setTooltip(new Tooltip("Search for..."));
				toolbarChildren.add(searchField);
				
				Button searchButton = new Button("Search");
				searchButton.setFont(BUTTON_FONT);
				searchButton.setPrefSize(getButtonWidth(), getButtonHeight());
				// Case-insensitive substring search over the data rows in order; only the first
				// matching cell's row gets table focus. Empty search text matches the first data
				// row.
				searchButton.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						// Header row is not in the table, so table index is rowidx - 1
						for (int rowidx = 1; rowidx < tableData.size(); rowidx++)
						{
							for (int colidx = 0; colidx < tableData.get(rowidx).length; colidx++)
							{
								if (tableData.get(rowidx)[colidx]
										.toLowerCase(Locale.getDefault())
										.contains(searchField.getText()
												.toLowerCase(Locale.getDefault())))
								{
									tableView.getSelectionModel().focus(rowidx - 1);
									event.consume();
									return;
								}
							}
						}
					}
				});
				toolbarChildren.add(searchButton);
				focusOnThis = searchField;
			}
		}
		else
		{
			// Text mode shows the whole message unwrapped, in a font 2 points larger than the
			// default.
			TextArea textArea = new TextArea();
			textArea.setPrefSize(minWidth - 40, minHeight);
			textArea.setEditable(false);
			textArea.setWrapText(false);
			textArea.setStyle("-fx-font-size: " + msgFont.getSize() + ";");
			textArea.setText(message.toString());
			textArea.setFocusTraversable(false);
			mainNode = textArea;
		}

		// Need to build toolbar children from node list
		javafx.scene.Node[] toolbarItems =
				new javafx.scene.Node[toolbarChildren.size()];
		for (int idx = 0 ; idx < toolbarItems.length ; ++idx)
		{
			toolbarItems[idx] = toolbarChildren.get(idx);
		}
		ToolBar toolbar = new ToolBar(toolbarItems);

		rootPane.setCenter(mainNode);
		rootPane.setTop(toolbar);

		Scene thisScene = new Scene(rootPane, minWidth, minHeight);
		stage.setMinWidth(minWidth);
		stage.setMinHeight(minHeight);
		// The main stage's size overrides the scene's 400 by 600, within the minimums set above.
		stage.setWidth(PrefWidth);
		stage.setHeight(PrefHeight);
		stage.setMaximized(PrefMaximized);
		// The title falls back to a fixed text when no header was captured or set.
		if (header != null && header.length() > 0)
		{
			stage.setTitle(header.toString());
		}
		else if (isTableType)
		{
			stage.setTitle("New Table of Data");
		}
		else
		{
			stage.setTitle("New Text");
		}
		stage.setScene(thisScene);
		stage.initStyle(StageStyle.DECORATED);

		// Owned by the main window and placed at its top-left corner.
		stage.initOwner(Main.Stage.getScene().getWindow());
		stage.setX(Main.Stage.getX());
		stage.setY(Main.Stage.getY());

		return true;
	}

	@Override
	protected void onRequestFocus()
	{
		focusOnThis.requestFocus();
	}

	/**
	 * Parses the column id back to an index; rows shorter than the header show "Unknown" in the
	 * missing cells.
	 */
	public Callback<TableColumn.CellDataFeatures<String[], String>,
			ObservableValue<String>> DataLineCallback = 
			new Callback<TableColumn.CellDataFeatures<String[], String>,
					ObservableValue<String>>()
	{
		@Override
		public ObservableValue<String> call(
				TableColumn.CellDataFeatures<String[], String> cellData)
		{
			Integer col = Integer.valueOf(cellData.getTableColumn().getId());
			if (col >= 0 && col < cellData.getValue().length)
			{
				return new SimpleStringProperty(
						cellData.getValue()[col]);
			}
			return new SimpleStringProperty("Unknown");
		}
	};

	/**
	 * Opens a save dialog with a .csv or .txt filter. Tables are written with the header row
	 * first, every field wrapped in double quotes, fields separated by commas and each row ending
	 * in '\n'. Text mode writes the message as it stands. Open failures are printed and the writer
	 * is closed in finally.
	 */
	private final EventHandler<ActionEvent> saveButtonEvent =
			new EventHandler<ActionEvent>()
			{
				@Override
				public void handle(ActionEvent event)
				{
					FileChooser fc = new FileChooser();
					fc.setTitle("Save Information To");
					String initialFileName = "FSI Data";
					FileChooser.ExtensionFilter extension;
					if (isTableType)
					{
						extension = new FileChooser.ExtensionFilter(
								"Comma Seperated Value File (.csv)",
								"*.csv");
						initialFileName = initialFileName + ".csv";
					}
					else
					{
						extension = new FileChooser.ExtensionFilter(
								"Basic Text File (.txt)",
								"*.txt");
						initialFileName = initialFileName + ".txt";
					}
					fc.setInitialFileName(initialFileName);
					fc.getExtensionFilters().add(extension);
					File saveFile = fc.showSaveDialog(Main.Stage.getOwner());
					if (saveFile != null)
					{
						PrintWriter writer = null;
						try
						{
							writer =
									new PrintWriter(saveFile, "UTF-8");
							if (isTableType)
							{
								for (String[] row : tableData)
								{
									for (int colIdx = 0 ; colIdx < row.length ;
											++colIdx)
									{
										String col = row[colIdx];
										writer.write("\"" + col + "\"");
										if (colIdx < row.length - 1)
										{
											writer.write(",");
										}
									}
									writer.write('\n');
								}
							}
							else
							{
								writer.write(message.toString());
							}
						}
						catch (FileNotFoundException
								| UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
						finally
						{
							if (writer != null)
							{
								writer.close();
							}
						}
					}
				}
			};
}
