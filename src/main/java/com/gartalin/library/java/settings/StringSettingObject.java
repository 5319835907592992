/*
 * Holds a string setting in an AtomicReference, so a value set on one thread is seen by readers on
 * other threads. The raw value and its string form are the same object.
 */
package com.gartalin.library.java.settings;

import com.gartalin.library.java.datetime.DateTimeObject;

import java.util.concurrent.atomic.AtomicReference;

public class StringSettingObject extends SettingObject<String> {

    private final AtomicReference<String> value;

    public StringSettingObject(String Name, String Value, DateTimeObject Date) {
        super(Name, Date);

        // Null is rejected here; any non-null string, including an empty one, is accepted.
        if (Value == null)
        {
            throw new IllegalArgumentException("Initial value is null");
        }

        value = new AtomicReference<>(Value);
    }

    @Override
    public String GetValue() {
        return value.get();
    }

    @Override
    public String GetValueAsString() {
        return value.get();
    }

    @Override
    public boolean IsStringValidValue(String PossibleValue) {
        return PossibleValue != null;
    }

    @Override
    protected void doSetValue(String newValue) {
        value.set(newValue);
    }

    @Override
    protected void doSetValueFromString(String newValue) {
        value.set(newValue);
    }
}
