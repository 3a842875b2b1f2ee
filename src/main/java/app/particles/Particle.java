/*
 * Models one moving particle for a particle effect. reset draws a random size, speed, direction,
 * alpha and start position from the shared ParticleParams and Randomizer, update moves it one
 * step, and draw paints it at its current position. When a looping particle passes the bottom edge
 * (y greater than height), it is reset so that it restarts from the top. The constructor calls
 * reset, so a new particle is ready to update and draw.
 */
package app.particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import p2.u_2;

import z2.i_2;

public final class Particle {
    /**
     * Holds params' bitmap scaled to size by size. When params has none, this stays null and draw
     * paints a circle instead.
     */
    private Bitmap bitmap;
    private int alpha;
    private boolean looping;
    private final Randomizer randomizer;
    private final ParticleParams params;
    private Paint paint;
    private int size;
    private double velocityX;
    private double velocityY;
    private double x;
    private double y;
    private boolean wrapped;

    public Particle(Randomizer randomizer, ParticleParams particleParams) {
        i_2.f(randomizer, "randomizer");
        i_2.f(particleParams, "params");
        this.randomizer = randomizer;
        this.params = particleParams;
        alpha = 255;
        looping = true;
        // Mask 1 selects the default null start, so the first position is random.
        resetDefault(this, null, 1, null);
    }

    private final Paint getPaint() {
        if (paint == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // -1 is opaque white as an ARGB int.
            paint.setColor(-1);
            paint.setStyle(Paint.Style.FILL);
            u_2 unit = u_2.a;
            this.paint = paint;
        }
        Paint current = paint;
        i_2.c(current);
        return current;
    }

    // Bit 0 of mask selects the default start position (null).
    public static void resetDefault(Particle particle, Double startY, int mask, Object marker) {
        if ((mask & 1) != 0) {
            startY = null;
        }
        particle.reset(startY);
    }

    public final void draw(Canvas canvas) {
        i_2.f(canvas, "canvas");
        Bitmap bitmap2 = bitmap;
        if (bitmap2 != null) {
            // Bitmaps are drawn with their top-left corner at (x, y), while circles are centred
            // there with radius size.
            canvas.drawBitmap(bitmap2, (float) x, (float) y, getPaint());
        } else {
            canvas.drawCircle((float) x, (float) y, (float) size, getPaint());
        }
    }

    public final boolean isInBounds() {
        // Looping particles always count as in bounds; otherwise y must lie strictly between 0 and
        // height.
        return looping || y > 0 && y < ((double) params.getHeight());
    }

    public final void reset(Double startY) {
        looping = true;
        // size is uniform in sizeMin..sizeMax, and the speed ratio below also needs sizeMax >
        // sizeMin. With sizes 2..10 and speeds 1..5, size 6 gives a speed of (4/8)*4 + 1 = 3.
        size = randomizer.nextIntInRange(params.getSizeMin(), params.getSizeMax(), true);
        if (params.getBitmap() != null) {
            Bitmap source = params.getBitmap();
            int scaledSize = size;
            bitmap = Bitmap.createScaledBitmap(source, scaledSize, scaledSize, false);
        }
        // Speed grows linearly with the particle size.
        float speed = (((float) (size - params.getSizeMin())) / ((float) (params.getSizeMax() - params.getSizeMin()))) * ((float) (params.getSpeedMax() - params.getSpeedMin())) + ((float) params.getSpeedMin());
        // The angle is up to angle+1 degrees either side of straight down (positive y), so
        // velocityX takes its sine and velocityY its cosine.
        double radians = Math.toRadians(randomizer.nextDoubleUpTo(params.getAngle()) * randomizer.nextSign());
        double magnitude = (double) speed;
        velocityX = Math.sin(radians) * magnitude;
        velocityY = magnitude * Math.cos(radians);
        // Arguments go min then max, so this draws uniformly from alphaMin to alphaMax and needs
        // alphaMax >= alphaMin.
        alpha = Randomizer.nextIntInRangeDefault(randomizer, params.getAlphaMin(), params.getAlphaMax(), false, 4, null);
        getPaint().setAlpha(alpha);
        // x is uniform from 0 to spread+1.
        x = (double) randomizer.nextDoubleUpTo(params.getSpread());
        if (startY != null) {
            y = startY.doubleValue();
        } else {
            this.y = (double) randomizer.nextDoubleUpTo(params.getHeight());
            // Unless reversed, the start is lifted above the top edge: height 1000 and size 8 give
            // y from -1008 up to -7.
            if (!params.isReversed()) {
                y = y - params.getHeight() - size;
            }
        }
    }

    public final void update() {
        x += velocityX;
        y += velocityY;
        if (y > ((double) params.getHeight())) {
            if (looping) {
                if (wrapped) {
                    wrapped = false;
                    resetDefault(this, null, 1, null);
                } else {
                    // The first overflow restarts the particle just above the top, at y = -size,
                    // with fresh random values.
                    reset(-(double) size);
                }
            } else {
                y = (double) params.getHeight() + size;
                wrapped = true;
            }
        }
        if (params.isFading()) {
            // Fading scales alpha by the fraction of height still below the particle. Alpha 200,
            // height 1000 and y 250 give 200 * 0.75 = 150, and alpha reaches 0 at the bottom edge.
            getPaint().setAlpha((int) (((float) alpha) * (((float) (params.getHeight() - y)) / ((float) params.getHeight()))));
        }
    }

    public static final class ParticleParams {
        private final int spread;
        private final int height;
        private final Bitmap bitmap;
        private final int alphaMax;
        private final int alphaMin;
        private final int angle;
        private final int sizeMin;
        private final int sizeMax;
        private final int speedMin;
        private final int speedMax;
        private final boolean fading;
        private final boolean reversed;

        public ParticleParams(int spread, int height, Bitmap bitmap, int alphaMax, int alphaMin, int angle, int sizeMin, int sizeMax, int speedMin, int speedMax, boolean fading, boolean reversed) {
            this.spread = spread;
            this.height = height;
            this.bitmap = bitmap;
            this.alphaMax = alphaMax;
            this.alphaMin = alphaMin;
            this.angle = angle;
            this.sizeMin = sizeMin;
            this.sizeMax = sizeMax;
            this.speedMin = speedMin;
            this.speedMax = speedMax;
            this.fading = fading;
            this.reversed = reversed;
        }

        public final int getAlphaMin() {
            return alphaMin;
        }

        public final int getAlphaMax() {
            return alphaMax;
        }

        public final boolean isReversed() {
            return reversed;
        }

        public final int getAngle() {
            return angle;
        }

        public final boolean isFading() {
            return fading;
        }

        public final Bitmap getBitmap() {
            return bitmap;
        }

        public final int getHeight() {
            return height;
        }

        public final int getSpread() {
            return spread;
        }

        public final int getSizeMax() {
            return sizeMax;
        }

        public final int getSizeMin() {
            return sizeMin;
        }

        public final int getSpeedMax() {
            return speedMax;
        }

        public final int getSpeedMin() {
            return speedMin;
        }
    }
}
