/*
 * Wraps one time-seeded java.util.Random to draw uniform or gaussian-skewed integers, doubles up
 * to a bound, and random signs.
 */
package app.particles;

import java.util.Random;

public final class Randomizer {
    private final Random random = new Random(System.currentTimeMillis());

    // Bit 2 of mask selects the default value (false) for gaussian.
    public static int nextIntInRangeDefault(Randomizer randomizer, int min, int max, boolean gaussian, int mask, Object marker) {
        if ((mask & 4) != 0) {
            gaussian = false;
        }
        return randomizer.nextIntInRange(min, max, gaussian);
    }

    public final double nextDoubleUpTo(int max) {
        // The result lies in [0, max+1), so max 10 can give anything up to just under 11.
        return ((double) (max + 1)) * random.nextDouble();
    }

    public final double nextGaussianUnit() {
        double nextGaussian = random.nextGaussian() / 3;
        // Scaled gaussian values outside (-1, 1), which is about three standard deviations, are
        // rejected and redrawn by recursion.
        return (-1 < nextGaussian ? 1 : 0) != 0 && (1 > nextGaussian ? 1 : 0) != 0 ? nextGaussian : nextGaussianUnit();
    }

    public final int nextIntInRange(int min, int max, boolean gaussian) {
        return min + nextIntUpTo(max - min, gaussian);
    }

    public final int nextIntUpTo(int bound, boolean gaussian) {
        if (gaussian) {
            // Truncating the absolute gaussian gives 0..bound, clustered near 0.
            return (int) (Math.abs(nextGaussianUnit()) * ((double) (bound + 1)));
        }
        // Needs bound >= 0; otherwise nextInt throws IllegalArgumentException.
        return random.nextInt(bound + 1);
    }

    public final int nextSign() {
        return random.nextBoolean() ? 1 : -1;
    }
}
