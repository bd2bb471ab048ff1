package app.util;

/** The library's version, written into the files it saves. */
public class Version {

    public static String getVersion() {
        return "1.0";
    }
}
