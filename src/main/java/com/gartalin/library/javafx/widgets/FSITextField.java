package com.gartalin.library.javafx.widgets;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TextField;

/**
 * The FSITextField is an extended JavaFX text field, providing a method of
 * filtering input.
 * 
 */
public class FSITextField extends TextField {
	/**
	 * A list of the characters that can not be used in the text field.
	 */
	private final StringProperty invalidCharacters = new SimpleStringProperty(
			this, "InvalidCharacters", "");

	/**
	 * The maximum length that the text field is allowed to be.
	 */
	private final IntegerProperty maxLength = new SimpleIntegerProperty(this,
			"MaxLength", Integer.MAX_VALUE / 2);

	/**
	 * Whether or not the text field is numeric only.
	 */
	private final BooleanProperty numericOnly = new SimpleBooleanProperty(
			this, "NumericOnly", false);

	/**
	 * Default constructor.
	 */
	public FSITextField() {
		this(null);
	}

	/**
	 * Creates a text field with its contents set to the value of the string
	 * passed.
	 * 
	 * @param initialValue
	 *            The value of the string to initialize the field with.
	 */
	public FSITextField(String initialValue) {
		super(initialValue);
	}

	/**
	 * Sets the invalid characters for the text field.
	 * 
	 * @param InvalidCharacters
	 *            The string containing a list of invalid characters
	 */
	public void setInvalidCharacters(String InvalidCharacters) {
		this.invalidCharacters.setValue(InvalidCharacters);
	}

	/**
	 * Returns the list of invalid characters that can not be set for the text
	 * field.
	 * 
	 * @return The string containing a list of invalid characters
	 */
	public String getInvalidCharacters() {
		return this.invalidCharacters.getValue();
	}

	/**
	 * Sets the text field to be numeric only.
	 * 
	 * @param NumericOnly
	 *            true to have the text field be numeric only. Otherwise false.
	 */
	public void setNumericOnly(boolean NumericOnly) {
		this.numericOnly.setValue(NumericOnly);
	}

	/**
	 * Determines whether or not the field requires numbers only.
	 * 
	 * @return true if the field is numeric only. Otherwise, false.
	 */
	public boolean isNumericOnly() {
		return this.numericOnly.getValue().booleanValue();
	}

	/**
	 * Sets the maximum length that the text field can be.
	 * 
	 * @param MaxLength
	 *            The maximum length of the text field.
	 */
	public void setMaxLength(int MaxLength) {
		// Clamps the length to 1 through Integer.MAX_VALUE / 2, the same value as the default.
		if (MaxLength > Integer.MAX_VALUE / 2) {
			MaxLength = Integer.MAX_VALUE / 2;
		}

		if (MaxLength < 1) {
			MaxLength = 1;
		}

		this.maxLength.setValue(MaxLength);

		if (this.getText() != null) {
			this.checkText();
		}
	}

	/**
	 * Gets the maximum length of the field.
	 * 
	 * @return The maximum length of the text field.
	 */
	public int getMaxLength() {
		return this.maxLength.getValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void replaceText(int start, int end, String text) {
		// Empty text is let through so deletions still work in numeric-only mode; otherwise
		// exactly one digit is accepted per call.
		if (this.numericOnly.getValue() && !text.equals("")
				&& !text.matches("[0-9]")) {
			return;
		}

		super.replaceText(start, end, text);

		this.checkText();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void replaceSelection(String text) {
		// Empty text is let through so deletions still work in numeric-only mode; any other text
		// must be one or more digits, or the whole selection replacement is dropped.
		if (this.numericOnly.getValue() && !text.equals("")
				&& !text.matches("[0-9]+")) {
			return;
		}

		super.replaceSelection(text);

		this.checkText();
	}

	/**
	 * Performs actions on the string contained in the text field.
	 */
	private void checkText() {
		// Any failure is printed and ignored, leaving the edit as applied.
		try {
			String correctedText = this.getText();

			// Truncation runs before invalid characters are stripped, so the result can end up
			// shorter than the maximum: with max 3 and invalid "-", "1-23" becomes "1-2" and then
			// "12".
			if (correctedText.length() > this.getMaxLength()) {
				correctedText = this.getText().substring(0, this.getMaxLength());
			}

			// getValueSafe yields an empty string when the list is null, so nothing is removed.
			for (final char chr : this.invalidCharacters.getValueSafe()
					.toCharArray()) {
				correctedText = correctedText.replace(
						String.format("%c", chr), "");
			}

			// The text is only reset when a correction happened, and the caret then moves to the
			// end.
			if (!correctedText.equals(this.getText())) {
				this.setText(correctedText);
				this.positionCaret(correctedText.length());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
