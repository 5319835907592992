package com.gartalin.library.java.utils;

public final class StringUtils {
    
    /**
     * @param input String to convert to Title Case.
     * @return String in Title Case format.
     */
    public static final String toTitleCase(final String input) {
        final StringBuilder titleCase = new StringBuilder();
        boolean nextIsCapital = true;
        
        // A null input throws NullPointerException.
        for (char c : input.toCharArray()) {
            // Tabs and line breaks are not space chars, but they reach the else branch and still
            // start a new word.
            if (Character.isSpaceChar(c)) 
            {
                nextIsCapital = true;
            } 
            else if (Character.isLetter(c)) 
            {
                if (nextIsCapital) 
                {
                    c = Character.toUpperCase(c);
                    nextIsCapital = false;
                } 
                else if(!nextIsCapital) 
                {
                    c = Character.toLowerCase(c);
                }
            }
            else
            {
                // Any other non-letter starts a new word: "o'neil-smith" gives "O'Neil-Smith" and
                // "3rd" gives "3Rd".
                nextIsCapital = true;
            }
            
            titleCase.append(c);
        }
        
        return titleCase.toString();
    }
    
    /**
     * @param checkThis The string to check
     * @return True if the string is non-null and not empty, false if not
     */
    public static boolean isStringValid(String checkThis) {
        return checkThis != null && checkThis.length() > 0;
    }
    
    /**
     * Accepts a phone number and converts it to a reasonable formatted version of that phone number. 
     * If the phone number does not have 7, 10 or at least 11 characters, it is returned unchanged.
     * @param Phone the phone number to format
     * @return a nice looking phone
     */
    public static String FriendlyPhone(final String Phone) {
        // Null and "" are returned as given.
        if (!isStringValid(Phone))
            return Phone;
        
        StringBuilder friendly = new StringBuilder();
        
        int phLen = Phone.length();
        // Characters are taken by position with no digit check, so "555-123-4567" gives "5(55-)
        // 123--456 x 7"; input should be digits only.
        if (phLen >= 11) // characters after the eleventh are the extension
        {
            // 1-digit [ ( ] 3-digit [ ) ] 3-digit [ - ] 4-digit [ x ] extension
            // 1(123) 456-7890 x 12345
            friendly.append(Phone.charAt(0));
            friendly.append("(" + Phone.substring(1, 4) + ") ");            
            friendly.append(Phone.substring(4, 7) + "-" + Phone.substring(7, 11));
            // "1123456789012" gives "1(123) 456-7890 x 12".
            if (phLen > 11)
                friendly.append(" x " + Phone.substring(11));
            
            return friendly.toString();
        }
        if (phLen == 10)
        {
            // 10 3-digit [ ] 3-digit [ - ] 4-digit
            // (123) 456-7890
            friendly.append("(" + Phone.substring(0, 3) + ") ");            
            friendly.append(Phone.substring(3, 6) + "-" + Phone.substring(6, 10));
            
            return friendly.toString();
        }
        if (phLen == 7)
        {
            // 7 3-digit [ - ] 4-digit
            // 456-7890
            friendly.append(Phone.substring(0, 3) + "-" + Phone.substring(3, 7));
            
            return friendly.toString();
        }

        // if we're still here, then it can't be properly formatted
        return Phone;
    }
    
}
