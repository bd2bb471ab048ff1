/*
 * Prints the version string to standard output when run directly.
 */
package app.svg.sax;

public class Version {

    private Version() {

    }

    public static void main(String[] args) {
        System.out.println("2.2.0.1");
    }

}
