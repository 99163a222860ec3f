/*
 * Draws a blue ring over one point, picked by index from a list of pixel coordinates, and
 * optionally a line of text beside it giving the beat length in milliseconds. setRedPixels may
 * replace the list from a background thread and posts a redraw. setPosition and onDrawStartStr
 * call invalidate directly, so they belong on the UI thread. Moving to a new position clears the
 * beat text, so the text shows only until the first setPosition after onDrawStartStr.
 */
package com.sylalio.guitar.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 盖在吉他谱上，标出当前弹到的标记点；开始前在第一个点旁显示节拍提示
 */
public class PositionLineView extends View {
    private volatile List<int[]> redPixels = new ArrayList<>();
    private int position;
    private String startStr;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PositionLineView(Context context) {
        super(context);
        markPaint.setColor(Color.BLUE);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4);
        textPaint.setColor(Color.BLUE);
        textPaint.setTextSize(36);
    }

    /**
     * Called off the main thread once the points are found.
     */
    public void setRedPixels(List<int[]> redPixels) {
        this.redPixels = redPixels;
        postInvalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        startStr = null;
        invalidate();
    }

    public void onDrawStartStr(int beat) {
        startStr = "准备开始，每拍" + beat + "毫秒";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reads the volatile field once, so the bounds check and the get use the same list even if
        // a background thread swaps it in between.
        List<int[]> points = redPixels;
        // An out-of-range index draws nothing, and so does every index while the initial list is
        // still empty.
        if (position < 0 || position >= points.size()) {
            return;
        }
        int[] point = points.get(position);
        canvas.drawCircle(point[0], point[1], 24, markPaint);
        if (startStr != null) {
            canvas.drawText(startStr, point[0] + 30, point[1], textPaint);
        }
    }
}
