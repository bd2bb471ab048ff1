/*
 * Holds a static switch and a counter shared across the package.
 */
package app.motion;

class Flags {
    static boolean enabled;
    static int depth;
}
