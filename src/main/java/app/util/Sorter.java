package app.util;

import java.util.Arrays;
import java.util.Comparator;

/** Sorts arrays; a null comparator means natural order. */
public class Sorter {

    public static void sort(Object[] a, Comparator c) {
        Arrays.sort(a, c);
    }
}
