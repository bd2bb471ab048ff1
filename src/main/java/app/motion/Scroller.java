package app.motion;

/**
 * An animator made of other animators, which run in the order they were added.
 */
public interface Scroller extends Animator {
    void add(Animator animator);
}
