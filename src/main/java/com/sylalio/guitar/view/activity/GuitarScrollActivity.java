/*
 * Screen that scrolls a guitar tab, taken from the "bean_key" intent extra, through its marked
 * points with sound on. It listens to ImageGuitarScrollView. A loading overlay is shown when the
 * tab changes and hidden once data loads, and then scrolling starts. Scrolling also restarts after
 * a position is picked, and a toast marks the end.
 */
package com.sylalio.guitar.view.activity;

import android.os.Bundle;
import android.view.View;

import app.common.Toaster;

import com.kzing.kzing.q27.R;
import com.sylalio.guitar.data.bean.GuitarInfo;
import com.sylalio.guitar.weight.ImageGuitarScrollView;

/**
 * 吉他谱滚动页：加载谱子后按节拍依次滚过各标记点
 */
public class GuitarScrollActivity extends BaseActivity implements ImageGuitarScrollView.OnLoadListener {
    private ImageGuitarScrollView guitarScrollView;
    private View loadGuitarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guitar_scroll);
        loadGuitarView = findViewById(R.id.loadGuitarView);
        guitarScrollView = findViewById(R.id.guitarScrollView);
        // Attached before setGuitarInfo, so any callback that call triggers already reaches this
        // activity.
        guitarScrollView.setOnLoadListener(this);
        guitarScrollView.setEnableSound(true);
        // The extra must be a GuitarInfo; a missing extra passes null to the view.
        guitarScrollView.setGuitarInfo((GuitarInfo) getIntent().getSerializableExtra("bean_key"));
    }

    @Override
    public boolean shouldStopScroll() {
        // Ends scrolling once the activity is finishing.
        return isFinishing();
    }

    @Override
    public void onGuitarInfoChanged() {
        loadGuitarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataLoaded() {
        loadGuitarView.setVisibility(View.GONE);
        // The overlay goes away before scrolling starts, so the first marks are visible.
        guitarScrollView.onStartScroll();
    }

    @Override
    public void onPositionSelected() {
        guitarScrollView.onStartScroll();
    }

    @Override
    public void onScrollFinished() {
        Toaster.showToast("已弹到结尾");
    }
}
