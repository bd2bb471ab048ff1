/*
 * Checks how animators combine into one timeline. Leaf animators log start, update and stop under
 * their name. A sequence scroller spreads one proportion over its members by duration. A looping
 * scroller runs its members one after another. InterpolatedScroller eases a member's proportion
 * with a curve whose parameters must lie between zero and one.
 */
package app.motion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScrollerFactoryTest {
    final List log = new ArrayList();

    /**
     * Each call appends the name and event to the shared log; the duration is fixed.
     */
    Animator leaf(final String name, final long duration) {
        return new Animator() {
            public void start() {
                log.add(name + " start");
            }

            public void update(double proportion) {
                log.add(name + " " + proportion);
            }

            public void stop() {
                log.add(name + " stop");
            }

            public long getDuration() {
                return duration;
            }
        };
    }

    /** Job 29: an eased animator in a sequence, then the same animators as a chain. */
    @Test
    void runsAnimatorsAsOneTimeline() {
        InterpolatedScroller.Interpolator curve = InterpolatedScroller.create(0.75, 0.25);
        // With parameters 0.75 and 0.25, the curve maps 0.5 to 0.5 and 0.25 to 1/6.
        assertEquals(0.5, curve.interpolate(0.5), 1e-9);
        assertEquals(1.0 / 6, curve.interpolate(0.25), 1e-9);
        Scroller sequence = ScrollerFactory.createSequenceScroller();
        sequence.add(leaf("A", 100));
        sequence.add(new InterpolatedScroller(leaf("B", 300), curve));
        // 400 = A's 100 + B's 300.
        assertEquals(400, sequence.getDuration());
        sequence.start();
        // 0.125 of 400 is 50, halfway through A's 0 to 100 span, so A gets 0.5. Starting the
        // sequence started both members.
        sequence.update(0.125);
        // 0.625 of 400 is 250. A gets 1.0, and B gets (250 - 100) / 300 = 0.5, which the curve
        // keeps at 0.5.
        sequence.update(0.625);
        sequence.stop();
        assertEquals("[A start, B start, A 0.5, A 1.0, B 0.5, A stop, B stop]", log.toString());

        log.clear();
        Scroller chain = ScrollerFactory.createLoopingScroller();
        chain.add(leaf("A", 100));
        chain.add(leaf("B", 300));
        // A stop before start logs nothing. The single update of 1.0 then runs A to its end and
        // stops it before starting B, and the last two stops log nothing more.
        chain.stop();
        chain.start();
        chain.update(1.0);
        chain.stop();
        chain.stop();
        assertEquals("[A start, A 1.0, A stop, B start, B 1.0, B stop]", log.toString());
    }

    @Test
    void createRejectsRatiosOutsideZeroToOne() {
        try {
            InterpolatedScroller.create(0.5, -0.5);
            fail();
        } catch (IllegalArgumentException e) {
            // The message names the parameter and its value.
            assertEquals("startDeceleration: -0.5", e.getMessage());
        }
    }

    @Test
    void jumpOverSeveralSegmentsFinishesEachOne() {
        Scroller sequence = ScrollerFactory.createSequenceScroller();
        sequence.add(leaf("A", 100));
        sequence.add(leaf("B", 100));
        sequence.add(leaf("C", 100));
        sequence.start();
        log.clear();
        // A third of the total 300 is 100, the end of A. The starts were cleared from the log.
        sequence.update(1.0 / 3);
        // Jumping to the end gives each unfinished member 1.0, in order.
        sequence.update(1.0);
        assertEquals("[A 1.0, B 1.0, C 1.0]", log.toString());
    }
}
