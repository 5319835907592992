/*
 * Stores a long setting in an AtomicLong, passing the name and date up to SettingObject. Null is
 * rejected. An empty string is accepted and stored as 0. Other strings must parse with
 * Long.parseLong.
 */
package com.gartalin.library.java.settings;

import com.gartalin.library.java.datetime.DateTimeObject;

import java.util.concurrent.atomic.AtomicLong;

public class LongSettingObject extends SettingObject<Long> {

    private final AtomicLong value;

    public LongSettingObject(String Name, long Value, DateTimeObject Date) {
        super(Name, Date);
        value = new AtomicLong(Value);
    }

    @Override
    public Long GetValue() {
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
                // Accepts whole numbers within the long range, so "9223372036854775807" passes but
                // "9223372036854775808" and "3.0" fail.
                Long.parseLong(PossibleValue);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    @Override
    protected void doSetValue(Long newValue) {
        value.set(newValue);
    }

    @Override
    protected void doSetValueFromString(String newValue) {
        // newValue must be non-null; an empty string stores 0, consistent with the validity check.
        if (newValue.isEmpty()) {
            doSetValue(Long.valueOf(0));
        } else {
            try {
                doSetValue(Long.parseLong(newValue));
            } catch (NumberFormatException e) {
                // The NumberFormatException is kept as the cause of the IllegalArgumentException.
                throw new IllegalArgumentException("New value is not a valid long value " + newValue, e);
            }
        }
    }

}
