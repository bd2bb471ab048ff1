package app.html.parse;

import java.util.StringTokenizer;

/**
 * Splits HTML text for TagParser: each "<", ">", "=", quote and whitespace character is a token
 * of its own, and each run of other characters is one token.
 */
public class HtmlTokenizer extends StringTokenizer {
    public HtmlTokenizer(String text) {
        super(text, "<>=\" \t\n\r\f", true);
    }
}
