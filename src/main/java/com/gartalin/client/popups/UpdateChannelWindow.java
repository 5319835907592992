/*
 * Builds a popup that lets the user pick an update channel from a choice box and saves the pick
 * through Version.SetChannelType. When Version.isUpdateChannelOrHigher returns false for the
 * chosen channel, Save first demands a password. That password is a per-channel prefix followed by
 * a four-digit code derived from today's month and day and two random numbers shown on the
 * password label. generateLicense draws those numbers when the stage is built and again after
 * every rejected attempt, so the expected code changes each time. The stage starts with a NEGATIVE
 * response, which Save switches to POSITIVE just before closing.
 */
package com.gartalin.client.popups;

import com.gartalin.client.Main;
import com.gartalin.client.Version;
import com.gartalin.client.window.UIScalingManager;
import com.gartalin.library.javafx.popup.StageCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;
import javafx.stage.StageStyle;

// UpdateChannelWindow
public final class UpdateChannelWindow extends BasePopupWindow {

   // Constant Values
   private final double ORIG_HEIGHT    = 300f;
   /**
    * Base width in unscaled units; this value and ORIG_HEIGHT both pass through
    * UIScalingManager.GetCorrectedDouble before they size the scene and stage.
    */
   private final double ORIG_WIDTH     = 400f;

   // Constant Strings
   private final String headerText     = "Change Update Channel";
   
   // Passwords and codes
   private final String charliePassword   = "CHARLIE_PASSWORD_PLACEHOLDER";
   /**
    * Prefix for BETA; every channel other than BETA and ALPHA falls back to charliePassword when a
    * password is required.
    */
   private final String betaPassword      = "BETA_PASSWORD_PLACEHOLDER";
   /**
    * Prefix for ALPHA; the typed text must equal this prefix plus the current code exactly,
    * because the check uses the case-sensitive String.equals.
    */
   private final String alphaPassword     = "ALPHA_PASSWORD_PLACEHOLDER";
   
   // GUI Objects
   private PasswordField passwordField;
   /**
    * Kept as a field so onRequestFocus can give it focus after the stage is built.
    */
   private Button closeButton;
   /**
    * A field rather than a local because generateLicense rewrites its text with the current codes.
    */
   private Label passwordLabel;
   
   // Random numbers for password generation
   private int randomNum1;
   /**
    * randomNum1 and randomNum2 each hold a value from 10 to 99 once generateLicense has run; they
    * feed the expected code and are shown to the user.
    */
   private int randomNum2;
   
   /**
    * Only hands the callback to BasePopupWindow; none of the controls exist until
    * childOnBuildStage runs.
    */
   public UpdateChannelWindow(StageCallback Callback) {
      super(Callback);
   }
   
   ///////////////////////////////////////////////////////////////////////////
   // SubClass Implementation
   ///////////////////////////////////////////////////////////////////////////
   protected String getTitle() { return headerText; }
   protected boolean ShouldBlockInput() { return true; }
   /**
    * Builds the layout, wires Save and Cancel, sizes the stage and centres it over Main.Stage,
    * draws the first codes and sets the default NEGATIVE response; it returns true without
    * checking any of these steps.
    */
   protected boolean childOnBuildStage() {
      //---------------------------------------------------------------------------------------------
      // Objects
      //---------------------------------------------------------------------------------------------
      double width                              = UIScalingManager.GetCorrectedDouble(ORIG_WIDTH);
      double height                             = UIScalingManager.GetCorrectedDouble(ORIG_HEIGHT);
      Font titleFont                            = Font.font(Font.getDefault().getName(), FontWeight.BOLD, Font.getDefault().getSize()+5f);
      List<String> options                      = new ArrayList<String>();
      // The choice box shows the channels in this order: DELTA, CHARLIE, BETA, ALPHA.
      options.add(Version.UpdateChannelTypes.DELTA.name()    );
      options.add(Version.UpdateChannelTypes.CHARLIE.name()  );
      options.add(Version.UpdateChannelTypes.BETA.name()     );
      options.add(Version.UpdateChannelTypes.ALPHA.name()    );
      
      //---------------------------------------------------------------------------------------------
      // Observable Lists
      //---------------------------------------------------------------------------------------------
      ObservableList<String> optionsList        = FXCollections.observableArrayList( options );
      
      //---------------------------------------------------------------------------------------------
      // Create Gridpane and Controls
      //---------------------------------------------------------------------------------------------
      GridPane gridPane                         = new GridPane();
      gridPane.setHgap(0f);
      gridPane.setVgap(0f);
      gridPane.setPadding( new Insets(0f, 10f, 10f, 10f) );

      //---------------------------------------------------------------------------------------------
      // Rows, Columns
      //---------------------------------------------------------------------------------------------
      ColumnConstraints column0                 = new ColumnConstraints();
      ColumnConstraints column1                 = new ColumnConstraints();
      // Two equal columns. The header, choice box, password label and field span both columns,
      // while Save sits in the left column and Cancel in the right.
      column0.setPercentWidth(50f);
      column1.setPercentWidth(50f);
      
      RowConstraints row0                       = new RowConstraints();
      RowConstraints row1                       = new RowConstraints();
      RowConstraints row2                       = new RowConstraints();
      RowConstraints row3                       = new RowConstraints();
      RowConstraints row4                       = new RowConstraints();
      // Row heights add up to 100 percent: 15 for the header, 15 for the choice box, 30 for the
      // password label that holds the three-line codes text, 20 for the field and 20 for the
      // buttons.
      row0.setPercentHeight(15f);
      row1.setPercentHeight(15f);
      row2.setPercentHeight(30f);
      row3.setPercentHeight(20f);
      row4.setPercentHeight(20f);
      
      gridPane.getColumnConstraints().addAll(column0,column1);
      gridPane.getRowConstraints().addAll(row0,row1,row2,row3,row4);
      
      //---------------------------------------------------------------------------------------------
      // Set up actual Controls
      //---------------------------------------------------------------------------------------------
      // Header Label
      Label header                              = new Label("Change Update Channel");
      header.setFont(titleFont);
      header.setTextAlignment(TextAlignment.CENTER);
      header.setText(headerText);
      
      // Choicebox
      ChoiceBox<String> box                     = new ChoiceBox<String>();
      box.setItems(optionsList);
      // Preselects the channel currently in use, so saving without a change keeps that channel;
      // Version.ReadChannelType later turns the chosen name back into a channel type.
      box.setValue(Version.GetUpdateChannel().name());
      // Half the scaled width, for example 200 when the scaled width is 400.
      box.setPrefWidth(width/2f);
      box.setMaxWidth(width/2f);
      box.valueProperty().addListener(new ChangeListener<String>() {
         @Override public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {
         }
      });
      
      // Password label
      passwordLabel                             = new Label("Password:");
      passwordLabel.setTextAlignment(TextAlignment.CENTER);
      
      // Password field
      passwordField                             = new PasswordField();
      passwordField.setPrefWidth(width/2f);
      passwordField.setMaxWidth(width/2f);
      
      // Cancel Button
      closeButton                               = new Button("Cancel");
      closeButton.setPrefSize(getButtonWidth(),getButtonHeight());
      closeButton.setFont(BUTTON_FONT);
      closeButton.setPrefWidth(width/3f);
      closeButton.setOnKeyPressed( EnterOnlyInputHandler );
      closeButton.setOnAction( new EventHandler<ActionEvent>() {
         @Override
         public void handle(ActionEvent event) {
            try {
               // Close the stage if it is showing
               if ( stage.isShowing() ) {
                  stage.close();
               }
            } catch ( Exception e ) { }
         }
      });  
      
      // Save Button
      Button saveButton                         = new Button("Save");
      saveButton.setPrefSize(getButtonWidth(),getButtonHeight());
      saveButton.setFont(BUTTON_FONT);
      saveButton.setPrefWidth(width/3f);
      saveButton.setOnKeyPressed( EnterOnlyInputHandler );
      saveButton.setOnAction( new EventHandler<ActionEvent>() {
         @Override
         public void handle(ActionEvent event) {
            // Any exception thrown while checking or saving is dropped, which leaves the window
            // open and the response unchanged.
            try {
               // Make sure the password is correct
               Version.UpdateChannelTypes selType = Version.ReadChannelType(box.getValue());
               // No password is asked when Version.isUpdateChannelOrHigher returns true for the
               // chosen channel; the save branch below then runs directly.
               boolean requirePassword = !Version.isUpdateChannelOrHigher(selType);
               boolean passwordCorrect = false;
               String correctPassword = "";
               
               if (requirePassword) {
                  String generatedCode, calculatedCode;
                  Calendar calendar = Calendar.getInstance();
                  // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12. With the day at 1 to
                  // 31 and both codes at 10 to 99, the value is at most 12*31*99*99+777 =
                  // 3,646,749, which fits an int.
                  int month = calendar.get(Calendar.MONTH) + 1;
                  int day = calendar.get(Calendar.DAY_OF_MONTH);
                  // For March 5 with codes 12 and 20: 3*5*12*20 = 3600, and adding 777 gives 4377.
                  generatedCode = String.valueOf((month * day * randomNum1 * randomNum2) + 777);
                  // Left-pads with zeros to at least four digits. The smallest value, January 1
                  // with codes 10 and 10, is 877 and becomes 0877.
                  while (generatedCode.length() < 4)
                     generatedCode = "0" + generatedCode;
                  // Keeps only the last four digits. December 31 with codes 99 and 99 gives
                  // 3646749, so the code is 6749.
                  calculatedCode = generatedCode.substring(generatedCode.length() - 4);

                  // CHARLIE, and any channel not matched below, uses charliePassword.
                  correctPassword = charliePassword;
                  if ( selType == Version.UpdateChannelTypes.BETA ) {
                     correctPassword = betaPassword;
                  } else if ( selType == Version.UpdateChannelTypes.ALPHA ) {
                     correctPassword = alphaPassword;
                  }
                  // The expected text is the prefix followed directly by the four digits, with no
                  // separator.
                  correctPassword += calculatedCode;
                  
                  // Check the password normally
                  passwordCorrect = passwordField.getText().equals(correctPassword);
                  
                  // Special case - master password
                  if ( !passwordCorrect ) {
                     // A fixed string is also accepted for every channel, whatever the current
                     // codes are.
                     passwordCorrect = passwordField.getText().equals("MASTER_PASSWORD_PLACEHOLDER");
                  }
               }
               
               // Reached with a correct password or when none was required. Otherwise new codes
               // are drawn, so the user must read the label again, and focus returns to the
               // password field.
               if ( (passwordCorrect) || (!requirePassword) ) {
                  // Password is correct.
                  // Save channel and close window
                  Version.SetChannelType(box.getValue());
                  
                  // Set before closing so the stage closes with a POSITIVE response.
                  response = StageCallback.STAGE_RESPONSE.POSITIVE;
                  if ( stage.isShowing() ) {
                     stage.close();
                  }
               } else {
                  // Password is not correct
                  generateLicense();
                  
                  // Focus on password
                  passwordField.requestFocus();
               }
            } catch ( Exception e ) {
            }
         }
      });
         
      //---------------------------------------------------------------------------------------------
      // Add the controls to the gridPane
      //---------------------------------------------------------------------------------------------
      /* Header */
      gridPane.add( header, 0, 0, 2, 1 );
      GridPane.setValignment(header,  VPos.CENTER);
      GridPane.setHalignment(header,  HPos.CENTER);
         
      /* ChoiceBox */
      gridPane.add( box, 0, 1, 2, 1 );
      GridPane.setValignment(box,  VPos.CENTER);
      GridPane.setHalignment(box,  HPos.CENTER);
      
      /* Password Label */
      gridPane.add( passwordLabel, 0, 2, 2, 1 );
      // The label is bottom-aligned in its row and the field is top-aligned in the next row, so
      // the label sits just above the field.
      GridPane.setValignment(passwordLabel,  VPos.BOTTOM);
      GridPane.setHalignment(passwordLabel,  HPos.CENTER);
      
      /* Password field */
      gridPane.add( passwordField, 0, 3, 2, 1 );
      GridPane.setValignment(passwordField,  VPos.TOP);
      GridPane.setHalignment(passwordField,  HPos.CENTER);
      
      /* Buttons */
      gridPane.add( saveButton, 0, 4 );
      GridPane.setValignment(saveButton,  VPos.CENTER);
      GridPane.setHalignment(saveButton,  HPos.CENTER);
      
      gridPane.add( closeButton, 1, 4 );
      GridPane.setValignment(closeButton,  VPos.CENTER);
      GridPane.setHalignment(closeButton,  HPos.CENTER);
      
      //---------------------------------------------------------------------------------------------
      // Display window
      //---------------------------------------------------------------------------------------------
      Scene thisScene = new Scene(gridPane, width, height);
      stage.setWidth(width);
      stage.setHeight(height);
      stage.setScene(thisScene);
      stage.setResizable(false);
      stage.initStyle(StageStyle.UTILITY);
      // The stage is owned by the main window and centred on it: X = main X + (main width - scene
      // width) / 2, for example 100 + (1200 - 400) / 2 = 500.
      stage.initOwner(Main.Stage.getScene().getWindow() );
      stage.setX( Main.Stage.getX() + ((Main.Stage.getWidth()  - stage.getScene().getWidth() )/2f) ); 
      stage.setY( Main.Stage.getY() + ((Main.Stage.getHeight() - stage.getScene().getHeight())/2f) ); 
      
      // Generate random numbers & associated password
      generateLicense();
      
      // Set our default callback
      response = StageCallback.STAGE_RESPONSE.NEGATIVE;
      
      // Success
      return (true);
   }
   
   /**
    * Gives initial focus to Cancel rather than Save.
    */
   protected void onRequestFocus() {
      closeButton.requestFocus();
   }
   
   /**
    * Draws two numbers from 10 to 99: (int)(Math.random() * 100) yields 0 to 99, and the loop
    * redraws anything below 10. It then rewrites passwordLabel, so the label must already exist;
    * childOnBuildStage calls this only after creating the label.
    */
   private void generateLicense() {
      randomNum1 = 0;
      while (randomNum1 < 10) { randomNum1 = (int)(Math.random() * 100); }
      
      randomNum2 = 0;
      while (randomNum2 < 10) { randomNum2 = (int)(Math.random() * 100); }
      
      // The label shows both codes, then a blank line, then "Password:", for three lines in all.
      passwordLabel.setText("Codes: " + randomNum1 + " & " + randomNum2 + "\n\nPassword:");
   }
}
