/*
 * Turns touches on a frame into metronome gestures reported through OnActionListener. The axis
 * comes from the current size: wider than tall uses horizontal, otherwise vertical. A drag of at
 * least 40 px along that axis reports a move direction and resets the reference point, so a long
 * drag reports repeatedly. A touch released within 300 ms of going down inside an end zone reports
 * a location click. onTouch returns false, so the view's own touch handling still runs.
 */
package com.sylalio.guitar.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MetronomeView extends FrameLayout implements View.OnTouchListener {
    /**
     * LOCATION_* values go to onLocationClick and MOVE_* values to onMove.
     */
    public static final int LOCATION_TOP = 0;//上
    public static final int LOCATION_BOTTOM = 1;//下
    public static final int LOCATION_LEFT = 2;//左
    public static final int LOCATION_RIGHT = 3;//右
    public static final int MOVE_TOP = 4;//上滑动
    public static final int MOVE_BOTTOM = 5;//下
    public static final int MOVE_LEFT = 6;//左
    public static final int MOVE_RIGHT = 7;//右
    /**
     * Maximum milliseconds from down to up for a release to count as a click.
     */
    public static final int CLICK_TIME = 300;//点击时间：毫秒
    public static final int CLICK_MOVE_DISTANCE = 40;//滑动距离

    private int viewW;
    private int viewH;
    /**
     * Set to the shorter side, so each end zone is a square. For 900x300, clickW is 300: left
     * x≤300, right x>600.
     */
    private int clickW = 0;//设置点击按钮大小(宽或者高,竖屏与横屏)
    private float currX;
    private float currY;
    private OnActionListener mOnActionListener;

    public MetronomeView(Context context) {
        super(context);
        init();
    }

    public MetronomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MetronomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnTouchListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewW = w;
        this.viewH = h;
        clickW = Math.min(h, w);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Passing false leaves the parent free to intercept this gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                currX = event.getX();
                currY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // A square view is treated as vertical.
                if (viewW > viewH) {
                    // Example: down at x=100 and a move to 145 gives a difference of 45, so
                    // MOVE_RIGHT is reported and the next report needs x≥185.
                    if (moveX - currX >= CLICK_MOVE_DISTANCE) {
                        if (mOnActionListener != null) {
                            mOnActionListener.onMove(this, MOVE_RIGHT);
                        }
                    } else if (moveX - currX <= -CLICK_MOVE_DISTANCE) {
                        if (mOnActionListener != null) {
                            mOnActionListener.onMove(this, MOVE_LEFT);
                        }
                    } else {
                        // The reference is not updated here, so small moves add up until they
                        // reach 40 px.
                        return false;
                    }
                    currX = moveX;
                } else {
                    if (moveY - currY >= CLICK_MOVE_DISTANCE) {
                        if (mOnActionListener != null) {
                            mOnActionListener.onMove(this, MOVE_BOTTOM);
                        }
                    } else if (moveY - currY <= -CLICK_MOVE_DISTANCE) {
                        if (mOnActionListener != null) {
                            mOnActionListener.onMove(this, MOVE_TOP);
                        }
                    } else {
                        return false;
                    }
                    currY = moveY;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Measured from down time, so a quick drag that already reported moves can also
                // report a click.
                if ((event.getEventTime() - event.getDownTime()) <= CLICK_TIME) {
                    float upX = event.getX();
                    float upY = event.getY();
                    if (viewW > viewH) {
                        // The left zone includes its edge and the right zone excludes it. A
                        // release in the middle reports nothing.
                        if (upX <= clickW) {
                            if (mOnActionListener != null) {
                                mOnActionListener.onLocationClick(this, LOCATION_LEFT);
                            }
                        } else if (upX > viewW - clickW) {
                            if (mOnActionListener != null) {
                                mOnActionListener.onLocationClick(this, LOCATION_RIGHT);
                            }
                        }
                    } else {
                        // The top zone uses a strict bound, unlike the left zone.
                        if (upY < clickW) {
                            if (mOnActionListener != null) {
                                mOnActionListener.onLocationClick(this, LOCATION_TOP);
                            }
                        } else if (upY > viewH - clickW) {
                            if (mOnActionListener != null) {
                                mOnActionListener.onLocationClick(this, LOCATION_BOTTOM);
                            }
                        }
                    }
                }
                break;
        }
        return false;
    }

    public void setOnActionListener(OnActionListener mOnActionListener) {
        this.mOnActionListener = mOnActionListener;
    }

    public interface OnActionListener {
        /**
         * 点击上下左右
         *
         * @param mView     view
         * @param direction LOCATION_TOP
         */
        void onLocationClick(View mView, int direction);

        /**
         * 上、下、左、右移动
         *
         * @param direction MOVE_TOP
         */
        void onMove(View mView, int direction);

    }


}
