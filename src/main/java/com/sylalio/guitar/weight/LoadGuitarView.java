/*
 * Draws a looping loading animation that traces the outline of the black shape in a bundled
 * bitmap. init decodes the bitmap, sizes the view to it and builds an ordered list of outline
 * points, taken from the Preferences cache or found by scanning pixels. A background thread then
 * advances currPosition every 3 ms and calls postInvalidate. onDraw strokes a path through the
 * first currPosition points. After each full pass the loop pauses 300 ms, restarts from 0 and
 * switches to the next of three colors, until detaching clears isStartAnimation.
 */
package com.sylalio.guitar.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import app.common.Preferences;

import com.kzing.kzing.q27.R;
import com.sylalio.guitar.app.MyApp;

import java.util.ArrayList;
import java.util.List;

public class LoadGuitarView extends View {
    private Preferences mPreferencesUtils;
    private int viewW;//总长
    private int viewH;//总高
    private Bitmap imgBitmap;
    private Path mPath;
    private Paint mLinePaint;
    private List<int[]> guitarPixelPoints;
    private int currPosition = 0;
    private boolean isStartAnimation;
    /**
     * Color resource ids, resolved with ContextCompat; colorPosition%3 cycles through them.
     */
    private int[] colors = new int[]{R.color.load_line_1, R.color.load_line_2, R.color.load_line_3};
    private int colorPosition = 0;

    public LoadGuitarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPreferencesUtils = Preferences.getInstance();
        guitarPixelPoints = new ArrayList<>();
        mPath = new Path();
        mLinePaint = new Paint();
        mLinePaint.setColor(ContextCompat.getColor(context, colors[colorPosition%3]));
        mLinePaint.setStrokeWidth(5);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAntiAlias(true);
        imgBitmap = BitmapFactory
                .decodeResource(MyApp.getContext().getResources(), R.mipmap.icon_load_anim);
        // The view size is the bitmap's pixel size, and onMeasure enforces it.
        viewW = imgBitmap.getWidth();
        viewH = imgBitmap.getHeight();
        initImgPixelPoints();
    }

    /**
     * 初始化图片像素点
     */
    private void initImgPixelPoints() {
        // With cached points the scan is skipped, and the animation is started later by
        // onSizeChanged.
        guitarPixelPoints.addAll(mPreferencesUtils.getImgPixels());
        if (guitarPixelPoints.size() != 0) {
            return;
        }
        // Top pass: columns left to right, pixels top down. Pure black is tested on RGB only,
        // ignoring alpha, and addPoint keeps just the first hit per column, the topmost one.
        List<int[]> topPoints = new ArrayList<>();
        for (int i = 0; i < viewW; i++) {
            for (int j = 0; j < viewH; j++) {
                int pr = imgBitmap.getPixel(i, j);
                int red = (pr >> 16) & 0xff;
                int green = (pr >> 8) & 0xff;
                int blue = pr & 0xff;
                if (red == 0 && green == 0 && blue == 0) {
                    addPoint(topPoints, i, j);
                }
            }
        }
        // Bottom pass scans each column bottom up, so the point kept per column is the bottommost
        // black pixel.
        List<int[]> bottomPoints = new ArrayList<>();
        for (int i = 0; i < viewW; i++) {
            for (int j = viewH - 1; j >= 0; j--) {
                int pr = imgBitmap.getPixel(i, j);
                int red = (pr >> 16) & 0xff;
                int green = (pr >> 8) & 0xff;
                int blue = pr & 0xff;
                if (red == 0 && green == 0 && blue == 0) {
                    addPoint(bottomPoints, i, j);
                }
            }
        }
        // Top edge left to right, then bottom edge right to left, gives one closed loop. Columns
        // 10..12 with tops 5,4,5 and bottoms 20,21,20 give
        // (10,5),(11,4),(12,5),(12,20),(11,21),(10,20).
        guitarPixelPoints.addAll(topPoints);
        for (int i = bottomPoints.size() - 1; i >= 0; i--) {
            guitarPixelPoints.add(bottomPoints.get(i));
        }
        mPreferencesUtils.saveImgPixels(guitarPixelPoints);

        onStartAnimation();
    }

    /**
     * Columns arrive in increasing x, so a point is appended only for a new column; later hits in
     * the same column find no gap and are dropped.
     */
    private void addPoint(List<int[]> pointsList, int i, int j) {
        if (pointsList.size() == 0 || pointsList.get(pointsList.size() - 1)[0] < i) {
            pointsList.add(new int[]{i, j});
            return;
        }
        for (int kk = 0; kk < pointsList.size() - 1; kk++) {
            if (pointsList.get(kk)[0] == i) {
                break;
            }
            if (pointsList.get(kk)[0] < i && pointsList.get(kk + 1)[0] > i) {
                pointsList.add(new int[]{i, j});
                break;
            }
        }
    }

    private void onStartAnimation() {
        if (guitarPixelPoints.size() == 0) {
            return;
        }
        // Guard against starting a second drawing thread.
        if (isStartAnimation) {
            return;
        }
        isStartAnimation = true;
        currPosition = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isStartAnimation) {
                    currPosition++;
                    // currPosition runs 1..size+1 and is clamped to size. With 400 points, one
                    // pass takes about 1.2 s plus the 300 ms pause.
                    if (currPosition > guitarPixelPoints.size()) {
                        currPosition = guitarPixelPoints.size();
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }
                        currPosition = 0;
                        colorPosition++;
                        mLinePaint.setColor(ContextCompat.getColor(getContext(), colors[colorPosition%3]));
                    }
                    postInvalidate();
                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isStartAnimation = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure spec and always uses the bitmap's size.
        setMeasuredDimension(viewW, viewH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Starts the animation once laid out, which covers the cached-points path where init
        // returned early.
        onStartAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guitarPixelPoints.size() == 0 || currPosition > guitarPixelPoints.size()) {
            return;
        }
        mPath.reset();
        // With currPosition 0 only moveTo is applied, so nothing visible is drawn.
        mPath.moveTo(guitarPixelPoints.get(0)[0], guitarPixelPoints.get(0)[1]);
        for (int i = 0; i < currPosition; i++) {
            mPath.lineTo(guitarPixelPoints.get(i)[0], guitarPixelPoints.get(i)[1]);
        }
        canvas.drawPath(mPath, mLinePaint);
    }
}
