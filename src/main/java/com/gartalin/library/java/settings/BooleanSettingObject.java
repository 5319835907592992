/*
 * Stores a boolean setting in an AtomicBoolean, passing the name and date up to SettingObject.
 * Only "true" or "false" in any letter case are accepted as string values. String input is turned
 * into a value through Boolean.valueOf.
 */
package com.gartalin.library.java.settings;

import com.gartalin.library.java.datetime.DateTimeObject;
import com.gartalin.library.java.utils.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Setting object for a boolean value
 */
public class BooleanSettingObject extends SettingObject<Boolean> {

    private final AtomicBoolean value;

    public BooleanSettingObject(String Name, boolean Value, DateTimeObject Date) {
        super(Name, Date);
        value = new AtomicBoolean(Value);
    }

    @Override
    public Boolean GetValue() {
        return value.get();
    }

    @Override
    public String GetValueAsString() {
        return String.valueOf(value.get());
    }

    @Override
    public boolean IsStringValidValue(String PossibleValue) {
        if (StringUtils.isStringValid(PossibleValue) == false) {
            return false;
        } else {
            // The check ignores case, so "TRUE" and "False" pass while "yes", "1" or " true" with
            // a space fail.
            if (PossibleValue.equalsIgnoreCase("true") == false && PossibleValue.equalsIgnoreCase("false") == false) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected void doSetValue(Boolean newValue) {
        value.set(newValue.booleanValue());
    }

    @Override
    protected void doSetValueFromString(String newValue) {
        // Boolean.valueOf yields true only for "true" ignoring case, and false for every other
        // string, including null.
        value.set(Boolean.valueOf(newValue).booleanValue());
    }

    
}
