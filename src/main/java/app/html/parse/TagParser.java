package app.html.parse;

import app.html.log.Logger;

import java.util.Properties;

class TagParser {
    private static int logLevel = 5;

    public static Properties parseAttributes(HtmlTokenizer tag, String tagName) {
        Properties properties;
        String strTag;
        Logger.log(logLevel, "Search tag.. "+tagName);
        strTag = "";
        while(tag.hasMoreTokens()) {
            if(strTag.equals(tagName)) {
                break;
            }
            Logger.log(logLevel, "Search <.. ");
            // skip everything up to the next "<"
            while(tag.hasMoreTokens() && !strTag.equals("<")) {
                // A failed read is ignored; strTag keeps its previous value and the loop goes on
                // while tokens remain.
                try {
                    strTag = tag.nextToken();
                } catch (Exception e) {
                }
            }
            // the token after "<" is the tag name to check
            try {
                strTag = tag.nextToken();
            } catch (Exception e) {
            }
        }
        if(!strTag.equals(tagName)) {
            Logger.log(logLevel, "Tag not found !");
            return null;
        }

        Logger.log(logLevel, "Tag found, search key value pairs.. "+tagName);
        if(strTag.equals(tagName)) {
            properties = new Properties();
            readAttributes(tag, properties);
            return properties;
        } else {
            return null;
        }
    }

    /**
     * Returns the text met before tagName, with "<" dropped but other tag names and ">" kept:
     * tokens a, <, b, >, <, p searched for "p" give "ab>". Returns null if no "<" is followed by
     * tagName.
     */
    public static String readTagContent(HtmlTokenizer tag, String tagName) {
        Properties properties;  //клас Properties зберігає пари "ключ-значення".
        StringBuffer sb = new StringBuffer(); // text met before the tag
        String strTag, strNextTag, strValue;
        Logger.log(logLevel, "Search tag.. "+tagName);
        strTag = "";
        while(tag.hasMoreTokens() && !strTag.equals(tagName)) {
            Logger.log(logLevel, "Search <.. ");
            // collect everything up to the next "<"
            while(tag.hasMoreTokens() && !strTag.equals("<")) {
                try {
                    strTag = tag.nextToken();
                } catch (Exception e) {
                }
                if(!strTag.equals("<"))
                    sb.append(strTag);
            }
            // the token after "<" is the tag name to check
            try {
                strTag = tag.nextToken();
            } catch (Exception e) {
            }
            if(!strTag.equals(tagName))
                sb.append(strTag);
        }
        if(!strTag.equals(tagName)) {
            Logger.log(logLevel, "Tag not found !");
            return null;
        }

        Logger.log(logLevel, "Tag found, search key value pairs.. "+tagName);
        if(strTag.equals(tagName)) {
            strNextTag = "";
            properties = new Properties();
            // Tokens that run out inside the tag end it too.
            while(strNextTag != null && tag.hasMoreTokens()) {
                strNextTag = parseQuotedValue(tag);
                // Reaching ">" ends the tag, so the text gathered before it is the result.
                if(strNextTag==null) return sb.toString();
                while(tag.hasMoreTokens() && !strTag.equals("=") && !strTag.equals(">")) {
                    try {
                        strTag = tag.nextToken();
                    } catch (Exception e) {
                    }
                }
                // A name without a value, or ">" in place of the value, ends the tag too.
                if(strTag.equals(">")) return sb.toString();
                strValue = parseQuotedValue(tag);
                if(strValue==null) return sb.toString();
                properties.setProperty(strNextTag, strValue);
            }
        }
        return sb.toString();
    }

    /**
     * Fills the caller's properties with the next tag's attributes and returns its name, or null
     * when there is no "<" or "<" is the last token.
     */
    public static String findNextTagName(HtmlTokenizer tag, Properties properties){
        String strTag;
        String nextName = "";

        Logger.log(logLevel, "Search tag.. ");
        strTag = "";
        Logger.log(logLevel, "Search <.. ");
        while(tag.hasMoreTokens() && !strTag.equals("<")) {
            try {
                strTag = tag.nextToken();
            } catch (Exception e) {
            }
        }
        if(!tag.hasMoreTokens())
            return null;
        try {
            nextName = tag.nextToken();
        } catch (Exception e) {
        }
        Logger.log(logLevel, "Tag " + nextName + " found, search key value pairs.. " + nextName);
        readAttributes(tag, properties);

        return nextName;
    }

    /**
     * Reads name="value" pairs until ">" or the last token; a name seen twice keeps its last
     * value, and a name without a value is skipped.
     */
    private static void readAttributes(HtmlTokenizer tag, Properties properties){
        String strTag, strNextTag = "", strValue;
        while(tag.hasMoreTokens()) {
            // Starting from a whitespace token forces at least one read before the name is taken.
            strTag = "\n";
            // skip white space
            while(tag.hasMoreTokens() && (strTag.equals("\t") || strTag.equals("\n")
                    || strTag.equals("\r") || strTag.equals(" ") || strTag.equals("\f"))) {
                try {
                    strTag = tag.nextToken();
                    Logger.log(logLevel, "Examin token "+strTag);
                } catch (Exception e) {
                }
            }
            if(strTag.equals(">"))    // end of tag
                return;
            strNextTag = strTag;
            Logger.log(logLevel, "Found name: "+ strNextTag);
            if(!tag.hasMoreTokens())
                return;

            // search "=" before the value; a name met first takes the place of one without a value
            while(tag.hasMoreTokens() && !strTag.equals("=") && !strTag.equals(">")) {
                try {
                    strTag = tag.nextToken();
                    if(strTag.trim().length() > 0 && !strTag.equals("=") && !strTag.equals(">"))
                        strNextTag = strTag;
                } catch (Exception e) {
                }
            }
            if(strTag.equals(">"))
                return;
            strValue = parseQuotedValue(tag);
            if(strValue == null)    // ">" in place of the value ends the tag
                return;
            properties.setProperty(strNextTag, strValue);
        }
    }

    /**
     * Returns null if ">" comes before the value, which tells the caller the tag has ended. An
     * unquoted value is the first token that is not whitespace, "=" or a quote. Otherwise it joins
     * the tokens between the quotes, whitespace included and quotes left out: tokens ", a, " ", b,
     * " give "a b", and empty quotes give "". If tokens run out before the closing quote, the part
     * gathered so far is returned.
     */
    private static String parseQuotedValue(HtmlTokenizer tag) {
        String strTag = "";
        String strResult = "";
        // search opening quote
        while(tag.hasMoreTokens() && !strTag.equals("\"")) {
            try {
                strTag = tag.nextToken();
                if(strTag.equals(">"))  // close tag
                    return null;
                if(strTag.trim().length() > 0 && !strTag.equals("=") && !strTag.equals("\""))
                    return strTag;
            } catch (Exception e) {
            }
        }
        strTag = "";
        // collect tokens up to the closing quote
        while(tag.hasMoreTokens() && !strTag.equals("\"")) {
            try {
                strTag = tag.nextToken();
                if(!strTag.equals("\""))
                    strResult+=strTag;
            } catch (Exception e) {
            }
        }
        return strResult;
    }
}
