/*
 * Keeps an ordered list of shapes built from touch drags and repaints the whole list on every
 * draw, so undo only has to drop the last entry. A down event starts a shape at the touch point
 * with the current mode and pen colour, and later move and up events change only that shape's end
 * point. Choosing the erasing mode empties the list, and in that mode onTouchEvent declines
 * touches so the views underneath receive them.
 */
package drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent view over a video for marking it up: mode 1 draws a straight line by a drag, mode 2
 * a circle around the drag's start, and mode 3 erases everything and lets touches pass through.
 */
public class DrawingView extends View
{
    public static final int MODE_LINE = 1;
    public static final int MODE_CIRCLE = 2;
    public static final int MODE_ERASING = 3;

    private final List<Shape> mShapes = new ArrayList<Shape>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts in erasing mode, so the view ignores touches until setDrawingMode picks line or
     * circle.
     */
    private int mMode = MODE_ERASING;
    private int mColor = Color.RED;

    public DrawingView(Context context)
    {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPaint.setStyle(Paint.Style.STROKE);
        // Six density-independent pixels, so on a screen with density 2.0 the stroke is 12 pixels
        // wide.
        mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setDrawingMode(int mode)
    {
        mMode = mode;
        // Only erasing clears the list; switching between line and circle keeps the shapes already
        // drawn.
        if (mode == MODE_ERASING)
        {
            mShapes.clear();
            invalidate();
        }
    }

    /**
     * Colour codes follow the picker: 1 red, 2 green, 3 blue, 4 yellow. Other codes keep the pen.
     */
    public void setDrawingColor(int color)
    {
        // Each Shape copies the colour when its drag starts, so a change here affects only shapes
        // begun afterwards.
        switch (color)
        {
        case 1:
            mColor = Color.RED;
            break;
        case 2:
            mColor = Color.GREEN;
            break;
        case 3:
            mColor = Color.BLUE;
            break;
        case 4:
            mColor = Color.YELLOW;
            break;
        }
    }

    public void undo()
    {
        if (!mShapes.isEmpty())
        {
            mShapes.remove(mShapes.size() - 1);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mMode != MODE_LINE && mMode != MODE_CIRCLE)
        {
            // Not consuming the down event means the rest of the gesture is not delivered to this
            // view.
            return false;
        }
        switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            mShapes.add(new Shape(mMode, mColor, event.getX(), event.getY()));
            break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // A move or up that arrives with no shape in the list is ignored, so the code never
            // reads index -1.
            if (!mShapes.isEmpty())
            {
                // Both move and up overwrite the end point, so the shape keeps the last position
                // of the gesture.
                Shape shape = mShapes.get(mShapes.size() - 1);
                shape.mEndX = event.getX();
                shape.mEndY = event.getY();
            }
            break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        for (Shape shape : mShapes)
        {
            mPaint.setColor(shape.mColor);
            if (shape.mMode == MODE_LINE)
            {
                canvas.drawLine(shape.mStartX, shape.mStartY, shape.mEndX, shape.mEndY, mPaint);
            }
            else
            {
                // The radius is the drag length: a drag from (100, 100) to (130, 140) gives
                // hypot(30, 40) = 50.
                float radius = (float) Math.hypot(shape.mEndX - shape.mStartX, shape.mEndY - shape.mStartY);
                canvas.drawCircle(shape.mStartX, shape.mStartY, radius, mPaint);
            }
        }
    }

    private static class Shape
    {
        final int mMode;
        final int mColor;
        final float mStartX;
        final float mStartY;
        float mEndX;
        float mEndY;

        Shape(int mode, int color, float x, float y)
        {
            mMode = mode;
            mColor = color;
            mStartX = x;
            mStartY = y;
            // The end point starts at the start point, so a tap with no movement gives a
            // zero-length line or a zero-radius circle.
            mEndX = x;
            mEndY = y;
        }
    }
}
