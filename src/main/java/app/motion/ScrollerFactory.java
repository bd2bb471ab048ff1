/*
 * Builds two scrollers that play a list of animators one after another across a single 0-to-1
 * proportion. AbstractScroller divides that range in proportion to each animator's duration. Its
 * start resets state and loads the first animator through nextSegment, its update maps the overall
 * proportion into the current animator's local 0-to-1 range, and its stop resets everything. The
 * sequence variant starts all animators up front and only moves between them. The looping variant
 * keeps only the current animator started, stopping it and starting the next at each boundary.
 * Most methods branch on the static Flags.enabled and Flags.depth, which nextSegment itself may
 * change depending on Config.
 */
package app.motion;

import app.list.Config;
import java.util.Iterator;
import java.util.List;

final class ScrollerFactory {

    static Scroller createLoopingScroller() {
        return new ScrollerFactory.LoopingScroller();
    }

    static Scroller createSequenceScroller() {
        return new ScrollerFactory.SequenceScroller();
    }

    private ScrollerFactory() {
    }

    private static final class SequenceScroller extends ScrollerFactory.AbstractScroller {

        /**
         * running is set even for an empty list; otherwise super.start() runs first so current and
         * the range fields describe the first animator before the animators are started.
         */
        public void start() {
            boolean enabled = Flags.enabled;
            int depth = Flags.depth;
            this.running = true;
            List animators = this.animators;
            if(!enabled) {
                if(animators.isEmpty()) {
                    return;
                }

                super.start();
                animators = this.animators;
            }

            // Every animator is started up front; update() then moves through them segment by segment.
            Iterator iterator = animators.iterator();
            while(true) {
                int done;
                if(iterator.hasNext()) {
                    ((Animator)iterator.next()).start();
                    done = 0;
                } else {
                    done = 1;
                }

                while(true) {
                    if(done != 0) {
                        if(!enabled) {
                            return;
                        }

                        done = 0;
                        continue;
                    }

                    if(depth == 0) {
                        break;
                    }

                    done = 1;
                }
            }
        }

        /**
         * Advances past every slice whose end the proportion has passed, then hands the proportion
         * to the base update. With animators of 100 and 300 ms, the first slice covers 0 to 0.25,
         * so 0.5 finishes the first animator at 1.0, moves to the second slice (0.25 to 1.0) and
         * sends it (0.5 - 0.25) / 0.75 ≈ 0.333.
         */
        public void update(double proportion) {
            boolean enabled = Flags.enabled;
            int depth = Flags.depth;
            int comparison = this.animators.isEmpty()?1:0;
            int state;
            if(!enabled) {
                if(comparison != 0) {
                    return;
                }

                state = 0;
            } else {
                state = 1;
            }

            while(true) {
                if(state != 0) {
                    pastEnd: {
                        // Only a proportion strictly beyond endValue advances, so a value exactly
                        // on a boundary still goes to the earlier animator as 1.0.
                        if(comparison > 0) {
                            if(depth != 0) {
                                super.update(proportion);
                                return;
                            }

                            int hasNext = this.segments.hasNext()?1:0;
                            if(!enabled) {
                                // With no animator left, the proportion goes to the last one, and
                                // the base update clamps anything past its slice to 1.0.
                                if(hasNext == 0) {
                                    break pastEnd;
                                }

                                double lastValue = this.lastValue;
                                // A lastValue below 1 means the current animator has not yet been
                                // sent its final value.
                                hasNext = lastValue < 1.0D?-1:(lastValue == 1.0D?0:1);
                            }

                            if(!enabled) {
                                // Finish the current segment before moving to the next one.
                                if(hasNext < 0) {
                                    this.current.update(1.0D);
                                }

                                this.nextSegment();
                                hasNext = depth;
                            }

                            if(hasNext == 0) {
                                // Loops back to compare against the new slice's endValue, so one
                                // large jump in proportion can cross several animators in a single
                                // call.
                                state = 0;
                                continue;
                            }
                        }
                    }

                    if(enabled) {
                        return;
                    }

                    super.update(proportion);
                    return;
                }

                double endValue = this.endValue;
                comparison = proportion > endValue?1:(proportion == endValue?0:-1);
                state = 1;
            }
        }

        /**
         * Stops the animators in list order, then resets the walk state through super.stop() and
         * clears running; with an empty list only running is cleared.
         */
        public void stop() {
            boolean enabled = Flags.enabled;
            int depth = Flags.depth;
            List animators = this.animators;
            if(!enabled) {
                if(animators.isEmpty()) {
                    this.running = false;
                    return;
                }

                animators = this.animators;
            }

            Iterator iterator = animators.iterator();
            while(true) {
                Animator animator = null;
                int done;
                if(iterator.hasNext()) {
                    animator = (Animator)iterator.next();
                    done = 0;
                } else {
                    done = 1;
                }

                while(true) {
                    if(done == 0) {
                        animator.stop();
                        int check = depth;
                        if(!enabled) {
                            if(check != 0) {
                                return;
                            }

                            check = depth;
                        }

                        if(check != 0) {
                            done = 1;
                            continue;
                        }
                        break;
                    }

                    super.stop();
                    animator = this;
                    if(!enabled) {
                        ((ScrollerFactory.SequenceScroller)animator).running = false;
                        return;
                    }

                    done = 0;
                }
            }
        }
    }

    private static final class LoopingScroller extends ScrollerFactory.AbstractScroller {

        /**
         * Only the animator that super.start() made current is started; the others are started one
         * at a time as update reaches them.
         */
        public void start() {
            this.running = true;
            Animator animator = this;
            if(!Flags.enabled) {
                if(this.animators.isEmpty()) {
                    return;
                }

                super.start();
                animator = this.current;
            }

            animator.start();
        }

        /**
         * Unlike the sequence variant, a proportion equal to endValue already counts as past the
         * slice (comparison >= 0), so landing exactly on a boundary switches to the next animator,
         * which then receives 0 from the base update.
         */
        public void update(double proportion) {
            boolean enabled = Flags.enabled;
            int depth = Flags.depth;
            int comparison = this.animators.isEmpty()?1:0;
            int state;
            if(!enabled) {
                if(comparison != 0) {
                    return;
                }

                state = 0;
            } else {
                state = 1;
            }

            while(true) {
                if(state != 0) {
                    pastEnd: {
                        if(comparison >= 0) {
                            if(depth != 0) {
                                super.update(proportion);
                                return;
                            }

                            int hasNext = this.segments.hasNext()?1:0;
                            if(!enabled) {
                                if(hasNext == 0) {
                                    break pastEnd;
                                }

                                double lastValue = this.lastValue;
                                hasNext = lastValue < 1.0D?-1:(lastValue == 1.0D?0:1);
                            }

                            if(!enabled) {
                                // Finish and stop the current animator, then start the next one.
                                if(hasNext < 0) {
                                    this.current.update(1.0D);
                                }

                                // Order matters: the old current must be stopped before
                                // nextSegment replaces it, and only the new current is started
                                // afterwards.
                                this.current.stop();
                                this.nextSegment();
                                this.current.start();
                                hasNext = depth;
                            }

                            if(hasNext == 0) {
                                state = 0;
                                continue;
                            }
                        }
                    }

                    if(enabled) {
                        return;
                    }

                    super.update(proportion);
                    return;
                }

                double endValue = this.endValue;
                comparison = proportion > endValue?1:(proportion == endValue?0:-1);
                state = 1;
            }
        }

        public void stop() {
            ScrollerFactory.LoopingScroller scroller = this;
            if(!Flags.enabled) {
                if(this.animators.isEmpty()) {
                    this.running = false;
                    return;
                }

                // current must be stopped before super.stop() sets it to null; before a start and
                // after a stop there is none.
                if(this.current != null) {
                    this.current.stop();
                }
                super.stop();
                scroller = this;
            }

            scroller.running = false;
        }
    }

    private abstract static class AbstractScroller extends AnimationBase {
        /**
         * Cached sum of all animator durations, recomputed by getDuration only while the inherited
         * dirty flag is set; reset does not clear it, so it survives stop and start.
         */
        long totalDuration = 0L;
        /**
         * Running sum of the durations of the animators reached so far, including current; divided
         * by totalDuration it gives endValue.
         */
        long elapsedTime = 0L;
        Iterator segments = null;
        Animator current;
        /**
         * startValue and endValue bound the current animator's slice of the overall proportion,
         * and scale is its width, the animator's duration over the total.
         */
        double startValue;
        double endValue;
        double scale;
        /**
         * Local value last sent to current, used to decide whether it still needs a final
         * update(1.0) before it is left.
         */
        double lastValue;

        AbstractScroller() {
            this.current = null;
            this.startValue = 0.0D;
            this.endValue = 0.0D;
            this.scale = 1.0D;
            this.lastValue = 0.0D;
        }

        /**
         * Must precede update: it replaces segments with a fresh iterator and loads the first
         * animator, and callers check the list is non-empty because nextSegment calls next()
         * unconditionally.
         */
        public void start() {
            this.reset();
            this.segments = this.animators.iterator();
            this.nextSegment();
        }

        /**
         * On the path where Flags.enabled is false, it sends (proportion - startValue) / scale
         * clamped to [0, 1]; a proportion of 1 or more gives 1.0, and a zero-width slice from a
         * zero-duration animator also gives 1.0 rather than dividing by zero.
         */
        public void update(double proportion) {
            boolean enabled = Flags.enabled;
            int comparison = proportion < 1.0D?-1:(proportion == 1.0D?0:1);
            double scaled;
            if(!enabled) {
                if(comparison >= 0) {
                    scaled = 1.0D;
                } else {
                    scaled = 0.0D;
                    if(!enabled) {
                        double scale = this.scale;
                        comparison = scaled < scale?-1:(scaled == scale?0:1);
                        // With startValue 0.25 and scale 0.75, a proportion of 0.625 gives 0.5.
                        scaled = comparison < 0?(proportion - this.startValue) / this.scale:1.0D;
                    }
                }
            } else {
                scaled = comparison < 0?(proportion - this.startValue) / this.scale:1.0D;
            }

            // Clamp the segment-local proportion to [0, 1].
            double value = scaled;
            int clamp = 1.0D < value?-1:(1.0D == value?0:1);
            if(!enabled) {
                if(clamp < 0) {
                    value = 1.0D;
                    if(enabled) {
                        return;
                    }

                    if(Flags.depth == 0) {
                        this.current.update(value);
                        this.lastValue = value;
                        return;
                    }
                }

                if(enabled) {
                    value = 0.0D;
                    this.current.update(value);
                    this.lastValue = value;
                    return;
                }

                clamp = 0.0D > value?1:(0.0D == value?0:-1);
            }

            if(clamp > 0) {
                value = 0.0D;
            }

            this.current.update(value);
            this.lastValue = value;
        }

        public void stop() {
            this.reset();
        }

        /**
         * Sums getDuration over the animators only while dirty, then clears dirty; otherwise it
         * returns the cached sum, and an empty list gives 0.
         */
        public long getDuration() {
            boolean enabled = Flags.enabled;
            int depth = Flags.depth;
            ScrollerFactory.AbstractScroller scroller = this;
            if(!enabled) {
                // The sum of all animator durations is cached until the list is marked dirty.
                if(scroller.dirty) {
                    this.totalDuration = 0L;
                    Iterator iterator = this.animators.iterator();
                    outer:
                    while(true) {
                        int done;
                        if(iterator.hasNext()) {
                            scroller = this;
                            done = 0;
                        } else {
                            done = 1;
                        }

                        while(true) {
                            if(done == 0) {
                                if(!enabled) {
                                    scroller.totalDuration += ((Animator)iterator.next()).getDuration();
                                    if(depth == 0) {
                                        if(depth != 0) {
                                            done = 1;
                                            continue;
                                        }
                                        break;
                                    }
                                    break outer;
                                }

                                return scroller.totalDuration;
                            }

                            scroller = this;
                            if(!enabled) {
                                scroller.dirty = false;
                                break outer;
                            }

                            done = 0;
                        }
                    }
                }

                scroller = this;
            }

            return scroller.totalDuration;
        }

        // Moves to the next animator and recomputes the proportion range it covers.
        void nextSegment() {
            boolean enabled = Flags.enabled;
            int depth = Flags.depth;
            // Precondition: segments has another element, which callers ensure with a non-empty
            // check or hasNext.
            this.current = (Animator)this.segments.next();
            long duration = this.current.getDuration();
            this.elapsedTime += duration;
            long total = this.getDuration();
            long segmentDuration = duration;
            double ratio;
            if(!enabled) {
                // A duration equal to the total means this one animator fills the whole run, so
                // scale is exactly 1; this also covers a total of 0, where 0.0 / 0.0 would give
                // NaN.
                if(segmentDuration == total) {
                    ratio = 1.0D;
                } else {
                    segmentDuration = duration;
                    ratio = (double)segmentDuration / (double)total;
                }
            } else {
                ratio = (double)segmentDuration / (double)total;
            }

            this.scale = ratio;
            // Slices are contiguous: each starts where the previous one ended, beginning from 0
            // after reset.
            this.startValue = this.endValue;
            // The new segment has received nothing yet, so it is finished before it is left.
            this.lastValue = 0.0D;
            long elapsed = this.elapsedTime;
            double end;
            if(!enabled) {
                // Once the durations reached equal the total, the end is pinned to exactly 1.0 so
                // rounding cannot leave the last slice short of 1.
                if(elapsed == total) {
                    end = 1.0D;
                } else {
                    elapsed = this.elapsedTime;
                    end = (double)elapsed / (double)total;
                }
            } else {
                end = (double)elapsed / (double)total;
            }

            this.endValue = end;
            // Changes shared static state: on the path where Flags.enabled was false, a set
            // Config.advance increments Flags.depth from the value read on entry, and a set
            // Config.flip inverts Flags.enabled, which changes the branches that later calls take.
            int advance = Config.advance?1:0;
            if(!enabled) {
                if(advance != 0) {
                    depth += 1;
                    advance = depth;
                    Flags.depth = advance;
                }
            } else {
                Flags.depth = advance;
            }

            if(Config.flip) {
                Flags.enabled = !enabled;
            }
        }

        /**
         * Clears the walk state but not totalDuration or the dirty flag, so the cached duration is
         * kept.
         */
        private void reset() {
            this.segments = null;
            this.current = null;
            this.elapsedTime = 0L;
            this.scale = 1.0D;
            this.startValue = 0.0D;
            this.endValue = 0.0D;
            this.lastValue = 0.0D;
        }
    }
}
