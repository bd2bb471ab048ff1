/*
 * An event that carries only its source. EventObject rejects a null source.
 */
package app.motion;

import java.util.EventObject;

public class ScrollEvent extends EventObject {
    public ScrollEvent(Object source) {
        super(source);
    }
}
