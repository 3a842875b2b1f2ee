/*
 * Draws a filled circle centered below each line the span covers, as a line background.
 */
package ui.highlight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public class CircleMarkerSpan implements LineBackgroundSpan {
    private final float radius;
    private final int color;

    public CircleMarkerSpan(float radius, int color) {
        this.radius = radius;
        this.color = color;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
        int oldColor = paint.getColor();
        if (color != 0) {
            paint.setColor(color);
        }
        // The center y is bottom + radius, so the circle starts at the line bottom; radius 4 at
        // bottom 100 covers 100 to 108. A color of 0 keeps the paint's color, which is restored
        // afterwards for later drawing.
        canvas.drawCircle((left + right) / 2, bottom + radius, radius, paint);
        paint.setColor(oldColor);
    }
}
