/*
 * Stores an int setting in an AtomicInteger, passing the name and date up to SettingObject. Null
 * is rejected. An empty string is accepted and stored as 0. Other strings must parse with
 * Integer.parseInt.
 */
package com.gartalin.library.java.settings;

import com.gartalin.library.java.datetime.DateTimeObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Setting object for an integer value
 */
public class IntegerSettingObject extends SettingObject<Integer> {

    private final AtomicInteger value;

    public IntegerSettingObject(String Name, int Value, DateTimeObject Date) {
        super(Name, Date);
        // AtomicInteger lets get and set from different threads see the latest value without
        // locking.
        value = new AtomicInteger(Value);
    }

    @Override
    public Integer GetValue() {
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
                // parseInt rejects decimals and out-of-range input: "1.5" and "2147483648" both
                // fail, while "-2147483648" passes.
                Integer.parseInt(PossibleValue);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    @Override
    protected void doSetValue(Integer newValue) {
        value.set(newValue);
    }

    @Override
    protected void doSetValueFromString(String newValue) {
        // An empty string resets the value to 0, matching IsStringValidValue, which treats empty
        // as valid; a null newValue throws here.
        if (newValue.isEmpty()) {
            doSetValue(Integer.valueOf(0));
        } else {
            try {
                doSetValue(Integer.parseInt(newValue));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("New value is not an integer value " + newValue);
            }
        }
    }

}
