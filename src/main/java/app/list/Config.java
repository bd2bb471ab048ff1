package app.list;

public class Config {
    public static boolean advance;
    public static boolean flip;
}
