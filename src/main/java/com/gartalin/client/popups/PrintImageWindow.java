package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.logging.LoggingManager;
import com.gartalin.library.java.log.LoggerObject;
import com.gartalin.library.javafx.popup.StageCallback;
import com.gartalin.library.javafx.widgets.FSITextField;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.PrintSides;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class PrintImageWindow
   extends BasePopupWindow
{
   // the default window size for this popup (height and width in points)
   private final double HEIGHT = 285;
   private final double WIDTH = 400;
   
   // this popup will show one image view to be printed
   private final ImageView imageView;
   
   // if a stage was provided at construction, the popup is centered over it;
   // if not, it is centered over the main window
   private final Stage parentStage;
   
   /**
    * Without a parent stage, the popup is centered over the main window.
    */
   public static void Show(StageCallback Callback, Image PrintMe)
   {
      new PrintImageWindow(null, Callback, PrintMe).Show();
   }
   
   public static void Show(Stage ParentStage, StageCallback Callback, Image PrintMe)
   {
      new PrintImageWindow(ParentStage, Callback, PrintMe).Show();
   }
   
   private PrintImageWindow(Stage ParentStage, StageCallback Callback, Image PrintMe)
   {
      super(Callback);
      imageView = new ImageView(PrintMe);
      parentStage = ParentStage;
   }
   
   @Override
   protected String getTitle() { return("Print Image"); }
   
   @Override
   protected boolean ShouldBlockInput() { return(true); }
   
   /**
    * Constructs our window layout which consists of the following:
    * -Printer name choice box
    * -Orientation choice box
    * -Number of copies field
    * -Scaling choice box
    * -Print button
    * -Cancel button
    * 
    * The options listed in the printer selection box will depend on all
    * available printers. Printing is always one-sided.
    *
    * Only one page is printed, holding the single image. If the image is
    * larger than the page and is not scaled down, only the first page
    * will be printed.
    * 
    * @return true once the stage has been built
    */
   @Override
   protected boolean childOnBuildStage()
   {
      // all of our content will be inside a gridpane
      int curRow = 0;
      GridPane gridPane = new GridPane();
      gridPane.setPadding(new Insets(5));
      gridPane.setHgap(5.0);
      gridPane.setVgap(5.0);
      gridPane.setPrefHeight(HEIGHT);
      gridPane.setPrefWidth(WIDTH);
      
      // usable width for the columns
      final double correctedWidth = (WIDTH - 50);
      
      // our gridpane will have just two columns
      double col1Width = correctedWidth * .25;
      double col2Width = correctedWidth * .75;
      
      gridPane.getColumnConstraints().add(new ColumnConstraints(col1Width));
      gridPane.getColumnConstraints().add(new ColumnConstraints(col2Width));
      
      // the title spans both columns
      Label title = new Label("Print An Image");
      title.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, Font.getDefault().getSize() * 1.25));
      title.setTextAlignment(TextAlignment.CENTER);
      gridPane.add(title, 0, curRow++, 2, 1);
      GridPane.setValignment(title, VPos.CENTER);
      GridPane.setHalignment(title, HPos.CENTER);
      GridPane.setFillWidth(title, true);
      
      // printer selection appears in two panels (first the label)
      Label ptrLabel = new Label("Printer: ");
      ptrLabel.setWrapText(true);
      ptrLabel.setTextAlignment(TextAlignment.RIGHT);
      gridPane.add(ptrLabel, 0, curRow);
      GridPane.setValignment(ptrLabel, VPos.CENTER);
      GridPane.setHalignment(ptrLabel, HPos.RIGHT);
      
      // populate the list of printer names and append to the choicebox
      ArrayList<String> allPrinters = new ArrayList<>();
      for(Printer printer : Printer.getAllPrinters()) { allPrinters.add(printer.getName()); }
      final ChoiceBox<String> printerChoice = new ChoiceBox<>(FXCollections.observableArrayList(allPrinters));
      // This listener is registered before the default printer is selected below, so that
      // selection already sets currentPrinter. If it were added afterwards, currentPrinter would
      // stay unset until the user changed the choice. A name with no matching printer leaves the
      // previous printer in place.
      printerChoice.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
      {
         // when a printer is chosen, save a reference to it for when we create a printer job
         for(Printer printer : Printer.getAllPrinters())
         {
            if (printer.getName().equals(newValue))
            {
               currentPrinter = printer;
               break;
            }
         }
      });
      // select the default printer, or the first one when the system names no default
      if (Printer.getDefaultPrinter() != null) { printerChoice.getSelectionModel().select(Printer.getDefaultPrinter().getName()); }
      else { printerChoice.getSelectionModel().selectFirst(); }
      printerChoice.setMaxWidth(col2Width);
      gridPane.add(printerChoice, 1, curRow++);
      GridPane.setValignment(printerChoice, VPos.CENTER);
      GridPane.setHalignment(printerChoice, HPos.LEFT);
      
      // layout options appear in two panels (first the label)
      Label orientLabel = new Label("Orientation: ");
      gridPane.add(orientLabel, 0, curRow);
      GridPane.setValignment(orientLabel, VPos.CENTER);
      GridPane.setHalignment(orientLabel, HPos.RIGHT);
      
      final ChoiceBox<String> layoutChoice = new ChoiceBox<>(FXCollections.observableArrayList("Portrait", "Landscape"));
      // This is registered ahead of selectFirst/selectLast so the initial selection sets
      // currentOrientation. When the image is wide, the listener fires twice and ends on
      // LANDSCAPE.
      layoutChoice.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) ->
      {
         switch(newValue.intValue())
         {
            case 1:
               currentOrientation = PageOrientation.LANDSCAPE;
               break;
            case 0:
            default:
               currentOrientation = PageOrientation.PORTRAIT;
               break;
         }
      });
      // select portrait by default or landscape if image.height < image.width
      layoutChoice.getSelectionModel().selectFirst();
      // Only a strictly wider image switches to landscape, so a square image stays portrait.
      if (imageView.getImage().getHeight() < imageView.getImage().getWidth())
      {
         layoutChoice.getSelectionModel().selectLast();
      }
      layoutChoice.setMaxWidth(col2Width * .5);
      gridPane.add(layoutChoice, 1, curRow++);
      GridPane.setValignment(layoutChoice, VPos.CENTER);
      GridPane.setHalignment(layoutChoice, HPos.LEFT);
      
      // copies options appear in two panels (first the label)
      Label copiesLabel = new Label("Copies: ");
      gridPane.add(copiesLabel, 0, curRow);
      GridPane.setValignment(copiesLabel, VPos.CENTER);
      GridPane.setHalignment(copiesLabel, HPos.RIGHT);
      
      // for the copies, we have an FSI Textfield (with numeric only checking)
      FSITextField copiesField = new FSITextField("1");
      copiesField.setNumericOnly(true);
      // allow at most three digits
      copiesField.setMaxLength(3);
      copiesField.setPromptText("Copies");
      copiesField.setMaxWidth(col2Width * .3);
      gridPane.add(copiesField, 1, curRow++);
      GridPane.setValignment(copiesField, VPos.CENTER);
      GridPane.setHalignment(copiesField, HPos.LEFT);
      
      // finally scaling options appear here
      Label scaleLabel = new Label("Scaling: ");
      gridPane.add(scaleLabel, 0, curRow);
      GridPane.setValignment(scaleLabel, VPos.CENTER);
      GridPane.setHalignment(scaleLabel, HPos.RIGHT);
      
      // By default, we only scale down when the image does not fit on the page
      final ChoiceBox<String> scalingChoice = new ChoiceBox<>(FXCollections.observableArrayList("None", "Scale up to fit page if needed", "Scale down to fit page if needed", "Scale to fit page"));
      // The listener must exist before select(2) below. That call is what sets scaleOption to
      // SCALE_DOWN, overriding the field's SCALE_NONE default.
      scalingChoice.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) ->
      {
         switch(newValue.intValue())
         {
            case 1:
               scaleOption = SCALE_OPTION.SCALE_UP;
               break;
            case 2:
               scaleOption = SCALE_OPTION.SCALE_DOWN;
               break;
            case 3:
               scaleOption = SCALE_OPTION.SCALE_BOTH;
               break;
            case 0:
            default:
               scaleOption = SCALE_OPTION.SCALE_NONE;
               break;
         }
      });
      
      // Index 2 is "Scale down to fit page if needed" and maps to SCALE_DOWN.
      scalingChoice.getSelectionModel().select(2);
      scalingChoice.setMaxWidth(col2Width);
      gridPane.add(scalingChoice, 1, curRow++);
      GridPane.setValignment(scalingChoice, VPos.CENTER);
      GridPane.setHalignment(scalingChoice, HPos.LEFT);
      
      // some information is also shown warning the user ...
      Label warningText = new Label("If the image is too large to fit on a page,\nonly the first page will print.");
      warningText.setWrapText(true);
      warningText.setPrefSize(360, 40);
      warningText.setPadding(new Insets(0));
      warningText.setTextAlignment(TextAlignment.LEFT);
      gridPane.add(warningText, 1, curRow++);
      GridPane.setValignment(warningText, VPos.CENTER);
      GridPane.setHalignment(warningText, HPos.LEFT);
      
      // we can print and close at the bottom
      FlowPane buttonPane = new FlowPane();
      buttonPane.setHgap(15);
      buttonPane.setAlignment(Pos.CENTER);
      buttonPane.setMinWidth(WIDTH);
      
      final Button printButton = new Button("Print");
      printButton.setPrefHeight(42.75);
      printButton.setPrefWidth(160.0);
      printButton.setOnKeyPressed(EnterOnlyInputHandler);
      printButton.setOnAction((ActionEvent event) ->
      {
         // Empty or unparsable text keeps 1 copy, and zero is raised to 1. Because of the
         // three-digit limit, the most copies is 999.
         int copies = 1;
         try
         {
            copies = Integer.parseInt(copiesField.getText());
         }
         catch(Exception ignore) { /* keep one copy */ }
         if (copies < 1) { copies = 1; }
         print(imageView, currentPrinter, currentOrientation, copies);
      });
      buttonPane.getChildren().add(printButton);
      
      CancelButton = new Button("Cancel");
      CancelButton.setPrefHeight(42.75);
      CancelButton.setPrefWidth(160.0);
      CancelButton.setCancelButton(true);
      CancelButton.setOnKeyPressed(ESCOrEnterInputHandler);
      CancelButton.setOnAction((ActionEvent event) ->
      {
         stage.close();
      });
      buttonPane.getChildren().add(CancelButton);
      gridPane.add(buttonPane, 0, curRow, 2, 1);
      GridPane.setValignment(buttonPane, VPos.CENTER);
      GridPane.setHalignment(buttonPane, HPos.CENTER);
      GridPane.setFillWidth(buttonPane, true);
      
      // style the border and background
      gridPane.setStyle("-fx-border-color: #61b8e6; -fx-border-width: 15px;");
      gridPane.setBackground(new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, new Insets(0))));
      
      // construct the scene
      Scene scene = new Scene(gridPane, WIDTH, HEIGHT);
      // initStyle and initOwner below must run before the stage is first shown, because JavaFX
      // rejects them afterwards. The scene must also be set before centering, since centering
      // reads the scene's size.
      stage.setScene(scene);
      stage.setTitle("Print an Image");
      stage.setResizable(false);
      // ensure that we start de-iconified
      stage.setIconified(false);
      // we have no borders/trim
      stage.initStyle(StageStyle.UNDECORATED);
      // we are owned by the main window
      stage.initOwner(Main.Stage.getScene().getWindow());
      stage.setHeight(HEIGHT);
      stage.setWidth(WIDTH);
      
      // position the window over the parent window (if given) or the main window if none given
      if (parentStage != null && parentStage.isShowing())
      {
         // This centers the popup over the parent. For example, a parent at x=100 that is 1000
         // wide, with a 400-wide scene, gives x = 100 + (1000 - 400) / 2 = 400. A parent that is
         // not showing falls back to the main window.
         stage.setX(parentStage.getX() + ((parentStage.getWidth()  - stage.getScene().getWidth()) / 2.0));
         stage.setY(parentStage.getY() + ((parentStage.getHeight() - stage.getScene().getHeight()) / 2.0));
      }
      else
      {
         stage.setX(Main.Stage.getX() + ((Main.Stage.getWidth()  - stage.getScene().getWidth()) / 2.0));
         stage.setY(Main.Stage.getY() + ((Main.Stage.getHeight() - stage.getScene().getHeight()) / 2.0));
      }
      stage.setAlwaysOnTop(true);
      
      return(true);
   }
   
   @Override
   protected void onRequestFocus()
   {
      // Focus starts on Cancel, so an early key press reaches Cancel's ESC/Enter handler instead
      // of starting a print.
      if (CancelButton != null) { CancelButton.requestFocus(); }
   }
   
   /**
    * The window closes after every outcome: after a printed page, after a failed page, after an
    * exception, and when no job could be created. So a print attempt never leaves the popup open.
    */
   private void print(ImageView imageView, Printer printer, PageOrientation orientation, int Copies)
   {
      PrinterJob job = null;
      try
      {
         // Copies are clamped here as well as in the button handler, so any caller gets at least
         // one copy.
         if (Copies < 1) { Copies = 1; }
         
         // When no job can be created, nothing is printed and nothing is logged before the window
         // closes.
         job = PrinterJob.createPrinterJob();
         if (job != null)
         {
            // set the printer on the job
            job.setPrinter(printer);
            
            // letter-sized page with equal margins in the chosen orientation
            PageLayout layout = printer.createPageLayout(Paper.NA_LETTER, orientation, Printer.MarginType.EQUAL);
            job.getJobSettings().setPageLayout(layout);
            
            // set the job name and the number of copies
            job.getJobSettings().setJobName("Printing Image for " + Main.Stage.getTitle());
            job.getJobSettings().setCopies(Copies);
            
            // we do not allow printing on both sides of paper
            job.getJobSettings().setPrintSides(PrintSides.ONE_SIDED);
            
            // if we are trying to scale, set the fitwidth and fitheight to the printable size
            // scale_none - do nothing
            // scale_up only when the image is < printable size
            // scale_down only when the image is > printable size
            // scale_both when image is > OR < printable size
            imageView.setPreserveRatio(true);
            
            double printWidth = job.getJobSettings().getPageLayout().getPrintableWidth();
            double printHeight = job.getJobSettings().getPageLayout().getPrintableHeight();
            
            // If either dimension overflows the printable area, this branch is taken, even when
            // the other dimension is smaller. Scaling up is then never applied.
            if (printWidth < imageView.getImage().getWidth() ||
                printHeight < imageView.getImage().getHeight())
            {
               if (scaleOption == SCALE_OPTION.SCALE_BOTH || scaleOption == SCALE_OPTION.SCALE_DOWN)
               {
                  imageView.setFitWidth(printWidth);
                  imageView.setFitHeight(printHeight);
               }
            }
            else if ((printWidth > imageView.getImage().getWidth() ||
                      printHeight > imageView.getImage().getHeight()))
            {
               if (scaleOption == SCALE_OPTION.SCALE_BOTH || scaleOption == SCALE_OPTION.SCALE_UP)
               {
                  imageView.setFitWidth(printWidth);
                  imageView.setFitHeight(printHeight);
               }
            }
            
            // The job is ended only after the page was accepted. A rejected page logs an error and
            // the job is cancelled.
            if (job.printPage(imageView))
            {
               // end the job and send to printer
               job.endJob();
            }
            else
            {
               job.cancelJob();
               LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, "Unable To Print", "Unable to print", null);
            }
         }
      }
      catch (Exception e)
      {
         if (job != null) { job.cancelJob(); }
         LoggingManager.Display(LoggerObject.LOGLEVEL.ERROR, e, null, "Unable To Print", "Unable to print an image");
      }
      
      // we are finished here
      stage.close();
   }
   
   /**
    * Choice indices are mapped to these values explicitly in the scaling listener, not by ordinal.
    * Reordering the choice box therefore needs that switch updated.
    */
   private enum SCALE_OPTION
   {
      SCALE_NONE,
      SCALE_UP,
      SCALE_DOWN,
      SCALE_BOTH
   }
   
   
   private Button CancelButton;
   
   private Printer currentPrinter;
   private PageOrientation currentOrientation;
   private SCALE_OPTION scaleOption = SCALE_OPTION.SCALE_NONE;
}
