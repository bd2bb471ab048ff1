/*
 * Checks that Version.main prints exactly the version string, capturing System.out in an in-memory
 * buffer.
 */
package app.svg.sax;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {
    @Test
    void printsTheVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes));
        try {
            Version.main(new String[0]);
        } finally {
            // This is restored in finally so that an exception in main cannot leave later tests
            // printing into the buffer.
            System.setOut(out);
        }
        assertEquals("2.2.0.1", bytes.toString().trim());
    }
}
