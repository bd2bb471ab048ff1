/*
 * Wraps another Animator so that each update proportion is first reshaped by an Interpolator and
 * then forwarded, while start, stop and getDuration pass straight through to the wrapped animator.
 * The static create method builds a DecelerationCurve. That curve is a speed profile that speeds
 * up from rest, holds a constant speed and then slows to rest, so it moves from 0 to exactly 1.
 * Its two ratios mark where speeding up ends and slowing down begins. setInterpolator replaces the
 * curve, and the next update uses the new one.
 */
package app.motion;

class InterpolatedScroller implements Animator {
    private final Animator inner;
    private Interpolator interpolator;

    InterpolatedScroller(Animator inner, Interpolator interpolator) {
        this.inner = inner;
        this.interpolator = interpolator;
    }

    public void start() {
        this.inner.start();
    }

    public void update(double proportion) {
        // Remaps the raw proportion before forwarding: through a curve built from 0.25 and 0.75,
        // 0.5 stays 0.5 but 0.25 becomes about 0.167.
        proportion = this.interpolator.interpolate(proportion);
        this.inner.update(proportion);
    }

    public void stop() {
        this.inner.stop();
    }

    public long getDuration() {
        return this.inner.getDuration();
    }

    public Interpolator getInterpolator() {
        return this.interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * On the path where Flags.enabled is false, any ratio below 0 or above 1 throws
     * IllegalArgumentException naming that argument, and the pair is then ordered so the smaller
     * value ends acceleration; create(0.8, 0.2) builds the same curve as create(0.2, 0.8).
     */
    public static Interpolator create(double stopAcceleration, double startDeceleration) {
        boolean enabled = Flags.enabled;
        int comparison = (0.0D > stopAcceleration ? 1 : (0.0D == stopAcceleration ? 0 : -1));
        if (!enabled) {
            // Both bounds must lie within [0, 1].
            if (comparison > 0) {
                throw new IllegalArgumentException(new StringBuffer().append("stopAcceleration: ").append(stopAcceleration).toString());
            }

            comparison = (1.0D < stopAcceleration ? -1 : (1.0D == stopAcceleration ? 0 : 1));
            if (comparison < 0) {
                throw new IllegalArgumentException(new StringBuffer().append("stopAcceleration: ").append(stopAcceleration).toString());
            }

            comparison = (0.0D > startDeceleration ? 1 : (0.0D == startDeceleration ? 0 : -1));
            if (comparison > 0) {
                throw new IllegalArgumentException(new StringBuffer().append("startDeceleration: ").append(startDeceleration).toString());
            }

            comparison = (1.0D < startDeceleration ? -1 : (1.0D == startDeceleration ? 0 : 1));
            if (comparison < 0) {
                throw new IllegalArgumentException(new StringBuffer().append("startDeceleration: ").append(startDeceleration).toString());
            }

            comparison = (stopAcceleration > startDeceleration ? 1 : (stopAcceleration == startDeceleration ? 0 : -1));
        }

        // Ordering the pair keeps 1 - accelRatio + decelRatio at 1 or more for in-range ratios, so
        // the coefficient below stays finite.
        if (comparison > 0) {
            double swap = stopAcceleration;
            stopAcceleration = startDeceleration;
            startDeceleration = swap;
        }

        return new InterpolatedScroller.DecelerationCurve(stopAcceleration, startDeceleration);
    }

    static class DecelerationCurve implements Interpolator {
        private final double coefficient;
        private final double accelRatio;
        private final double decelRatio;

        DecelerationCurve(double accelRatio, double decelRatio) {
            // Peak speed chosen so the covered distance, peak * (a/2 + (d - a) + (1 - d)/2),
            // equals 1; with a = 0.25 and d = 0.75 it is 2 / 1.5 ≈ 1.333.
            this.coefficient = 2.0D / (1.0D - accelRatio + decelRatio);
            this.accelRatio = accelRatio;
            this.decelRatio = decelRatio;
        }

        /**
         * On the path where Flags.enabled is false, values at or below 0 give 0 and at or above 1
         * give 1, so the speed-up branch is reached only when accelRatio > 0 and the slow-down
         * branch only when decelRatio < 1, and neither divides by zero.
         */
        public double interpolate(double value) {
            boolean enabled = Flags.enabled;
            int comparison = (0.0D > value ? 1 : (0.0D == value ? 0 : -1));
            if (!enabled) {
                if (comparison >= 0) {
                    return 0.0D;
                }

                comparison = (1.0D < value ? -1 : (1.0D == value ? 0 : 1));
            }

            if (!enabled) {
                if (comparison <= 0) {
                    return 1.0D;
                }

                double accelRatio = this.accelRatio;
                comparison = (accelRatio > value ? 1 : (accelRatio == value ? 0 : -1));
            }

            double factor;
            double offset;
            if (!enabled) {
                // Accelerating phase.
                if (comparison > 0) {
                    // Quadratic ease-in; at value = accelRatio it reaches coefficient * accelRatio
                    // / 2, about 0.167 for the sample curve, where the constant-speed line starts.
                    return this.coefficient / (2.0D * this.accelRatio) * value * value;
                }

                factor = this.decelRatio;
                offset = value;
                if (enabled) {
                    return factor * offset;
                }

                comparison = (factor < offset ? -1 : (factor == offset ? 0 : 1));
            }

            // Decelerating phase.
            if (comparison < 0) {
                double remaining = 1.0D - value;
                // Mirror of the ease-in measured from the end; at value = decelRatio it gives 1 -
                // coefficient * (1 - decelRatio) / 2, about 0.833 for the sample curve.
                return 1.0D - this.coefficient / (2.0D - 2.0D * this.decelRatio) * remaining * remaining;
            }

            // Constant-speed phase.
            factor = this.coefficient;
            // Straight line of slope coefficient through (accelRatio, coefficient * accelRatio /
            // 2); a value equal to decelRatio also lands here, and 0.5 on the sample curve maps to
            // 1.333 * 0.375 = 0.5.
            offset = value - this.accelRatio / 2.0D;
            return factor * offset;
        }
    }

    public interface Interpolator {
        double interpolate(double value);
    }
}
