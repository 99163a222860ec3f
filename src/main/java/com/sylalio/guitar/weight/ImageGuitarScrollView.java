/*
 * Shows a guitar tab image in a vertical scroll view, with a PositionLineView overlay that marks
 * the current note point and scrolls to follow it. setGuitarInfo starts a Glide load; when the
 * image arrives, a worker thread reads the note points from the Preferences cache or extracts them
 * with PixelExtractor, hands them to the overlay and posts onDataLoaded. onStartScroll waits four
 * beats, then ticks once per beat: each tick may play a sound, advances currPosition and scrolls.
 * After the last point the run stops, resets to the top and reports onScrollFinished. A finger on
 * the view pauses the following, and a one-second press near a point while stopped opens a popup
 * that jumps to it.
 */
package com.sylalio.guitar.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import app.common.base.ui.popup.GuitarPopupMenu;
import app.common.AppPrefs;
import app.common.DensityUtil;
import app.common.Logger;
import app.common.PixelExtractor;
import app.common.Preferences;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.kzing.kzing.q27.R;
import com.sylalio.guitar.data.bean.GuitarInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ImageGuitarScrollView extends ScrollView {
    private Context mContext;
    /**
     * Index into colorLocals of the note being played. It is reset to 0 by initStartData, and
     * reaching colorLocals.size() ends the run.
     */
    private int currPosition = 0;//当前位置
    private GuitarInfo guitarInfo;
    /**
     * Note points as int[]{x, y} in bitmap pixel coordinates. Index 1 (y) drives the scroll
     * target, and both are matched against touches.
     */
    private List<int[]> colorLocals;
    /**
     * Scroll offset that puts the current point one third of the screen height from the top.
     */
    private int targetY;//目标Y
    private PositionLineView mPositionLineView;
    private ImageView guitarImg;
    private Bitmap bitmap;
    /**
     * Non-null only while beat ticks are running. The long-press check refuses to act while it is
     * set.
     */
    private Subscription mSubscription;
    /**
     * Created once and reused, so a pending delayed start can be removed before a new one is
     * posted.
     */
    private Runnable mRunnable;
    private int screenH;

    private int mSoundId;
    private SoundPool mSoundPool;
    /**
     * True from finger down until up or cancel. While true, ticks still advance currPosition, but
     * the overlay and scroll are not updated.
     */
    private boolean isTouch;//滑动
    private boolean isLongTouch;//长按
    private int downX;
    /**
     * When false, only the top half of the loaded image is kept and scanned.
     */
    private boolean isDownload;
    private Runnable longRunnable;
    /**
     * Set on detach. Posted work checks it so the listener is not called after the view is gone.
     */
    private boolean isDestroy;
    private boolean enableSound;
    private OnLoadListener mOnLoadListener;

    public interface OnLoadListener {
        /**
         * 节奏信息，是否在此之前等待
         */
        boolean shouldStopScroll();

        /**
         * 节奏信息变化
         */
        void onGuitarInfoChanged();

        void onDataLoaded();

        void onPositionSelected();

        void onScrollFinished();
    }

    public void setOnLoadListener(OnLoadListener mOnLoadListener) {
        this.mOnLoadListener = mOnLoadListener;
    }

    public ImageGuitarScrollView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public ImageGuitarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * Returns to the first point and the top of the content. Used by onReStart and when a run
     * passes its last point.
     */
    private void initStartData() {
        currPosition = 0;
        smoothScrollTo(0, 0);
        mPositionLineView.setPosition(currPosition);
    }

    private void initView() {
        isDestroy = false;
        FrameLayout tmpView = new FrameLayout(mContext);
        // ScrollView takes a single child, so the image and the overlay are stacked inside one
        // FrameLayout.
        addView(tmpView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        guitarImg = new ImageView(mContext);
        guitarImg.setAdjustViewBounds(true);
        guitarImg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tmpView.addView(guitarImg);
        mPositionLineView = new PositionLineView(mContext);
        mPositionLineView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tmpView.addView(mPositionLineView);

        // Up to 4 simultaneous streams. load returns the id at once while decoding continues
        // asynchronously.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        mSoundId = mSoundPool.load(mContext, R.raw.sound_fish, 1);
    }

    /**
     * 初始化界面数据
     */
    public void setGuitarInfo(GuitarInfo guitarInfo) {
        if (guitarInfo == null) {
            return;
        }
        // The listener is told before the fields are replaced, so it still sees the previous
        // state.
        if (mOnLoadListener != null) {
            mOnLoadListener.onGuitarInfoChanged();
        }
        this.guitarInfo = guitarInfo;
        isDownload = guitarInfo.isDownload();
        // Emptied until extraction finishes. Until then onStartScroll skips the start text, and
        // the first tick ends the run at once because size is 0.
        colorLocals = new ArrayList<>();
        screenH = DensityUtil.getScreenHeight(mContext);
        initData();
    }

    private void initData() {
        // The CDN prefix is joined to the source path. The refresh version is used as the cache
        // signature, so a new version bypasses Glide's cached copy.
        Glide.with(this)
                .asBitmap()
                .load(AppPrefs.getCdnId() + guitarInfo.getGuitarSrc())
                .signature(new ObjectKey(guitarInfo.getGuitarRefreshVersion()))
                .into(new BitmapImageViewTarget(guitarImg) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Logger.log(String.format("", resource.getWidth(), resource.getHeight()));
                        //未下载时只保留图片上半部分
                        if(!isDownload){
                            // Crops to the upper half; for example, a 1000x4000 image becomes
                            // 1000x2000.
                            bitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight() / 2, null, false);
                        }else{
                            bitmap = resource;
                        }

                        guitarImg.setImageBitmap(bitmap);
                        // The overlay gets the bitmap's pixel size so point coordinates line up
                        // with the image.
                        mPositionLineView.setLayoutParams(new LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
                        new Thread(){
                            @Override
                            public void run() {
                                Log.i("$$$$$$$$","");
                                Preferences mPreferencesUtils = Preferences.getInstance();
                                // The cache key joins the download flag and source path, so
                                // half-image and full-image point lists are stored separately.
                                colorLocals = mPreferencesUtils.getPixelList(isDownload + guitarInfo.getGuitarSrc(), guitarInfo.getGuitarRefreshVersion());
                                // An empty cached list means no stored result, so the points are
                                // extracted and saved for next time.
                                if (colorLocals.size() == 0) {
                                    PixelExtractor mPixelExtractor = new PixelExtractor();
                                    colorLocals = mPixelExtractor.extractPoints(bitmap, isDownload);
                                    mPreferencesUtils.savePixelList(isDownload + guitarInfo.getGuitarSrc(), guitarInfo.getGuitarRefreshVersion(), colorLocals);
                                }
                                mPositionLineView.setRedPixels(colorLocals);

                                // Posted to the main thread so the listener runs on the UI thread,
                                // unless the view was detached meanwhile.
                                mPositionLineView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mOnLoadListener != null && !isDestroy) {
                                            mOnLoadListener.onDataLoaded();
                                        }
                                    }
                                });
                                Log.i("$$$$$$$$","");
                            }
                        }.start();
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.log("");
        isDestroy = true;
        onStopScroll();
        mSoundPool.release();
        if (bitmap != null) {
            bitmap = null;
        }
        super.onDetachedFromWindow();
    }

    public void onReStart() {
        onStopScroll();
        initStartData();
        onStartScroll();
    }

    /**
     * Cancels any running ticks and schedules a fresh start four beats later. With a 500 ms beat,
     * ticking begins after 2000 ms and repeats every 500 ms.
     */
    public void onStartScroll() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        if (currPosition < colorLocals.size()) {
            mPositionLineView.onDrawStartStr(guitarInfo.getGuitarBeat());
        }
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isDestroy) {
                        return;
                    }
                    // The listener can veto the start. Then nothing ticks until onStartScroll is
                    // called again.
                    if (mOnLoadListener != null && mOnLoadListener.shouldStopScroll()) {
                        return;
                    }
                    // interval emits first after one beat and then every beat. observeOn moves
                    // each tick to the main thread so view updates are allowed.
                    mSubscription = Observable.interval(guitarInfo.getGuitarBeat(), TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())//主线程
                            .subscribe(new Action1<Long>() {//用于处理接收的数据
                                @Override
                                public void call(Long aLong) {
                                    //播放音乐
                                    if (enableSound) {
                                        onPlaySound();
                                    }
                                    // Incremented before setScroll, so the first tick moves from
                                    // point 0 to point 1.
                                    currPosition++;
                                    setScroll();
                                }
                            });
                }
            };
        } else {
            // Drops a not-yet-run start so only one delayed start is queued.
            mPositionLineView.removeCallbacks(mRunnable);
        }
        mPositionLineView.postDelayed(mRunnable, guitarInfo.getGuitarBeat() * 4);
    }

    private void setScroll() {
        // Past the last point: stop ticking, rewind to the start and report completion.
        if (currPosition >= colorLocals.size()) {
            onStopScroll();
            initStartData();
            if (mOnLoadListener != null) {
                mOnLoadListener.onScrollFinished();
            }
            return;
        }
        if (!isTouch) {
            mPositionLineView.setPosition(currPosition);
            // Example: a point at y=2400 with screenH=1800 gives targetY=1800.
            targetY = colorLocals.get(currPosition)[1] - screenH / 3;
            autoScroll();
        }
    }

    /**
     * Cancels only the running ticks. A delayed start already posted by onStartScroll is not
     * removed here.
     */
    public void onStopScroll() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    /**
     * 自动滚动
     */
    private void autoScroll() {
        if (isTouch) {
            return;
        }
        int currY = getScrollY();
        // The follow window is the top half of the screen below the current scroll offset.
        int showY = screenH / 2;
        // Example with currY=1000 and screenH=1800 (window 1000..1900): targetY 1030 leaves the
        // scroll alone, 1500 nudges to 1050, and 2000 jumps to 2000.
        if (targetY <= (currY + showY) && targetY >= currY) {
            if (Math.abs(targetY - currY) <= 40) {
                return;
            }
            smoothScrollTo(0, currY + 50);
        } else {
            smoothScrollTo(0, targetY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isTouch = false;
                isLongTouch = false;
                break;
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                isTouch = true;
                isLongTouch = true;
                // obtain copies the event so its coordinates stay valid after this dispatch ends.
                checkLongTouch(MotionEvent.obtain(ev));
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal drift over 10 px cancels the long press; vertical drags do not.
                if (Math.abs(ev.getX() - downX) > 10) {
                    isLongTouch = false;
                }
                isTouch = true;
                break;

        }
        // Always passed on so normal ScrollView dragging and flinging still work.
        return super.onTouchEvent(ev);
    }


    private void checkLongTouch(final MotionEvent ev) {
        if (longRunnable != null) {
            // Only the latest press can trigger a long-press action.
            removeCallbacks(longRunnable);
            longRunnable = null;
        }
        longRunnable = new Runnable() {
            @Override
            public void run() {
                // Acts only if the finger is still down without sideways drift, and only while
                // beats are not ticking.
                if (!isLongTouch || mSubscription != null) {
                    return;
                }
                int position = getLongTouchPosition(ev);
                if (position != -1) {
                    onLongTouch(position);
                }
            }
        };
        postDelayed(longRunnable, 1000);
    }

    /**
     * 获取选择的中的位置
     */
    private int getLongTouchPosition(MotionEvent ev) {
        // Maps view coordinates to bitmap coordinates by removing a 56 dp left offset and adding
        // the scroll offset. At density 3, a touch at x=300 gives x=132.
        int x = (int) ev.getX() - DensityUtil.dp2px(getContext(), 56.0F);//左
        int y = (int) ev.getY() + getScrollY();//上
        for (int[] position : colorLocals) {
            // Hit test is a square of ±40 px on each axis; the first matching point in list order
            // wins.
            if (Math.abs(position[0] - x) <= 40 && Math.abs(position[1] - y) <= 40) {
                return colorLocals.indexOf(position);
            }
        }
        return -1;
    }

    /**
     * 长按事件
     *
     * @param position 位置
     */
    private void onLongTouch(final int position) {
        int[] location = colorLocals.get(position);
        GuitarPopupMenu.OnMenuItemClickListener mMenuItemClick = new GuitarPopupMenu.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick() {
                // Selecting the menu item moves playback to the pressed point and lets the
                // listener react, for example by restarting.
                if (mOnLoadListener != null && position >= 0) {
                    currPosition = position;
                    mPositionLineView.setPosition(currPosition);
                    mOnLoadListener.onPositionSelected();
                }
            }
        };
        GuitarPopupMenu mPopupMenu = new GuitarPopupMenu(getContext(), mMenuItemClick);
        // The popup is placed at the point converted back to view coordinates: add the 56 dp
        // offset and subtract the scroll.
        mPopupMenu.showAt(this, location[0] + DensityUtil.dp2px(getContext(), 56.0F), -getScrollY() + location[1]);
    }

    /**
     * 播放音乐
     */
    private void onPlaySound() {
        // Half volume on both channels, priority 1, no loop, normal rate.
        mSoundPool.play(mSoundId, 0.5F, 0.5F, 1, 0, 1);
    }

    public void setEnableSound(boolean enableSound) {
        this.enableSound = enableSound;
    }
}
