/*
 * Draws a green square outline, 4 pixels wide, centred in the view, with a side two thirds of the
 * view's shorter dimension.
 */
package app.shell.main.capture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The scanner's viewfinder: a square frame in the middle of the preview. */
public final class PreviewSurface extends View {
    private final Paint paint = new Paint();

    public PreviewSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 1080 by 1920 view gives side 1080*2/3 = 720, left (1080-720)/2 = 180 and top
        // (1920-720)/2 = 600.
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
