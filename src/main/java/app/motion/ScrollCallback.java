/*
 * Listener interface whose one method, onEvent, receives a ScrollEvent.
 */
package app.motion;

public interface ScrollCallback {
    void onEvent(ScrollEvent event);
}
