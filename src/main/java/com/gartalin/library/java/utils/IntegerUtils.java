package com.gartalin.library.java.utils;

public class IntegerUtils {

    /**
     * Converts decimal to octal.
     * @param DecimalValue - the decimal value to convert to octal
     * @param ClearLeadingZeroes - set this to true and leading zeroes are replaced with spaces and trimmed.
     * @return the octal value as a string
     */
    public static String DecToOct(int DecimalValue, boolean ClearLeadingZeroes) {

        StringBuilder value = new StringBuilder();
        // Negative values come out as unsigned two's complement, e.g. -1 gives 37777777777.
        value.append(Integer.toOctalString(DecimalValue));

        if (ClearLeadingZeroes) {
            // toOctalString adds no leading zeros; the last digit is always kept, so 0 gives "0".
            for (int x = 0; x < value.length() - 1; x++) {
                if (value.charAt(x) != '0') {
                    break;
                }

                value.replace(x, x + 1, " ");
            }
        }

        // trims the spaces and returns a string
        return value.toString().trim();
    }

    /**
     * Converts octal to decimal.
     * @param OctalValue - the octal string to parse. throws exception on invalid octal.
     * @param ClearLeadingZeroes - if this is set to true, leading zeroes are removed from the output.
     * @return the decimal value as a string
     */
    public static String OctToDec(String OctalValue, boolean ClearLeadingZeroes) {
        StringBuilder value = new StringBuilder();
        // parseInt accepts a leading sign, so "-17" gives "-15"; null, invalid digits or overflow
        // throw NumberFormatException.
        value.append(Integer.parseInt(OctalValue, 8));

        // A minus sign stops the loop at once; the last digit is always kept, so 0 gives "0".
        if (ClearLeadingZeroes) {
            for (int x = 0; x < value.length() - 1; x++) {
                if (value.charAt(x) != '0') {
                    break;
                }

                value.replace(x, x + 1, " ");
            }
        }

        // trims the spaces and returns a string
        return value.toString().trim();
    }

    /**
     * Converts decimal to hex. 
     * @param DecimalValue - the decimal value to convert to hex
     * @param ClearLeadingZeroes - if this is set to true, this will make sure there are no leading zeroes in the output value. e.g. 00fe makes to fe
     * @return a hexadecimal string
     */
    public static String DecToHex(int DecimalValue, boolean ClearLeadingZeroes) {

        StringBuilder value = new StringBuilder();
        // Lower-case digits, and negatives as two's complement, e.g. -1 gives ffffffff.
        value.append(Integer.toHexString(DecimalValue));

        if (ClearLeadingZeroes) {
            for (int x = 0; x < value.length() - 1; x++) {
                if (value.charAt(x) != '0') {
                    break;
                }

                value.replace(x, x + 1, " ");
            }
        }

        // trims the spaces and returns a string
        return value.toString().trim();
    }

    /**
     * Converts hex to decimal.
     * @param HexValue - the hex string to parse. throws exception on invalid hex.
     * @param ClearLeadingZeroes - if this is set to true, leading zeroes are removed from the output.
     * @return the decimal value as a string
     */
    public static String HexToDec(String HexValue, boolean ClearLeadingZeroes) {
        StringBuilder value = new StringBuilder();
        // "ff" gives "255"; "80000000" overflows int and throws NumberFormatException.
        value.append(Integer.parseInt(HexValue, 16));

        if (ClearLeadingZeroes) {
            for (int x = 0; x < value.length() - 1; x++) {
                if (value.charAt(x) != '0') {
                    break;
                }

                value.replace(x, x + 1, " ");
            }
        }

        // trims the spaces and returns a string
        return value.toString().trim();
    }
}
