/*
 * Checks TagParser's static readers over an HtmlTokenizer: parseAttributes finds a named tag and
 * returns its attributes or null, findNextTagName returns the next tag name and fills the given
 * Properties, and readTagContent returns the text up to a named tag. Several tests share one
 * tokenizer across calls to show that each read resumes where the previous one stopped.
 */
package app.html.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class TagParserTest {
    /** Job 28. */
    @Test
    void readsTagsAttributesAndText() {
        String html = "Hi <a href=\"x.html\" title=\"two words\">link</a> <img alt=\"\">";
        // Only the img tag is found, and its empty alt value is kept as an empty string; a tag
        // absent from the text gives null.
        assertEquals("{alt=}", TagParser.parseAttributes(new HtmlTokenizer(html), "img").toString());
        assertNull(TagParser.parseAttributes(new HtmlTokenizer(html), "table"));

        HtmlTokenizer tokens = new HtmlTokenizer(html);
        Properties attributes = new Properties();
        assertEquals("a", TagParser.findNextTagName(tokens, attributes));
        assertEquals("x.html", attributes.getProperty("href"));
        assertEquals("two words", attributes.getProperty("title"));
        // A closing tag comes back with its slash as part of the name.
        assertEquals("/a", TagParser.findNextTagName(tokens, new Properties()));

        // Text up to the p tag is returned, and the b tag before it shows up as the characters b>
        // rather than being skipped.
        assertEquals("ab>", TagParser.readTagContent(new HtmlTokenizer("a<b><p>"), "p"));
    }

    @Test
    void readsUnquotedValues() {
        Properties attributes = TagParser.parseAttributes(new HtmlTokenizer("<img src=a.png alt=\"\">"), "img");
        assertEquals("a.png", attributes.getProperty("src"));
        assertEquals("", attributes.getProperty("alt"));
        // Attributes of the stopping tag, quoted or not, do not leak into the returned text.
        assertEquals("x", TagParser.readTagContent(new HtmlTokenizer("x<p a=\"1\" b=2>"), "p"));
    }

    /** A name without a value is skipped, and each read stops at its own tag's ">". */
    @Test
    void namesWithoutValues() {
        HtmlTokenizer tokens = new HtmlTokenizer("<input checked name=\"q\"><img alt=>x<p a=\"1\">y<p hidden>"
                + "z<p a=\"1\" hidden><b c=\"2\">");
        Properties attributes = new Properties();
        assertEquals("input", TagParser.findNextTagName(tokens, attributes));
        // The shared Properties holds only name=q after input and img, since checked and the empty
        // alt= each add nothing.
        assertEquals("img", TagParser.findNextTagName(tokens, attributes));
        assertEquals("{name=q}", attributes.toString());
        // Each readTagContent consumes the whole p tag with its attributes, so the next read
        // starts just after it.
        assertEquals("x", TagParser.readTagContent(tokens, "p"));
        assertEquals("y", TagParser.readTagContent(tokens, "p"));
        assertEquals("z", TagParser.readTagContent(tokens, "p"));
        assertEquals("b", TagParser.findNextTagName(tokens, attributes));
        assertEquals("2", attributes.getProperty("c"));
    }

    @Test
    void readTagContentEndsWhenTheTokensEndInsideTheTag() {
        // The preemptive timeout turns a parser stuck on an unclosed tag into a failure after five
        // seconds instead of a hang.
        assertTimeoutPreemptively(Duration.ofSeconds(5), new Executable() {
            public void execute() {
                assertEquals("hello", TagParser.readTagContent(new HtmlTokenizer("hello<p a=\"x\""), "p"));
            }
        });
    }
}
