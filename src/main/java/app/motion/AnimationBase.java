package app.motion;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the animators of a scroller. Adding one marks the list dirty, so the total duration is
 * summed again.
 */
abstract class AnimationBase implements Scroller {
    List animators = new ArrayList();
    boolean running;
    boolean dirty = true;

    public void add(Animator animator) {
        animators.add(animator);
        dirty = true;
    }
}
