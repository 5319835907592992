/*
 * Stores a double setting in an AtomicReference, passing the name and date up to SettingObject.
 * The string check and the string setter agree on one rule: an empty string is accepted and stored
 * as 0.0, and anything else must parse as a double.
 */
package com.gartalin.library.java.settings;

import com.gartalin.library.java.datetime.DateTimeObject;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Setting object for a double value
 */
public class DoubleSettingObject extends SettingObject<Double> {

    private final AtomicReference<Double> value;

    public DoubleSettingObject(String Name, double Value, DateTimeObject Date) {
        super(Name, Date);
        value = new AtomicReference<Double>(Value);
    }

    @Override
    public Double GetValue() {
        return value.get();
    }

    @Override
    public String GetValueAsString() {
        return String.valueOf(value.get());
    }

    @Override
    public boolean IsStringValidValue(String PossibleValue) {
        if (PossibleValue == null) {
            return false;
        } else if (PossibleValue.isEmpty()) {
            return true;
        } else {
            try {
                // parseDouble trims surrounding whitespace and also accepts forms such as "1e3",
                // "NaN" and "Infinity".
                Double.parseDouble(PossibleValue);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    @Override
    protected void doSetValue(Double newValue) {
        value.set(newValue);
    }

    @Override
    protected void doSetValueFromString(String newValue) {
        // newValue must not be null, since isEmpty is called on it directly.
        if (newValue.isEmpty()) {
            doSetValue(Double.valueOf(0.0));
        } else {
            try {
                doSetValue(Double.parseDouble(newValue));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("New value is not an integer value " + newValue);
            }
        }
    }

}
