/*
 * Home screen with a row of feature buttons and the tab list. onCreate fills the list from the
 * cached Preferences copy, then loadData asks the server for user info, the tab list and version
 * info at the same time; each callback runs on the main thread in whatever order replies arrive.
 * Feature pages replace the content of fragmentContainer and are added to the back stack, and the
 * container is visible only while that stack is non-empty. A BackEvent posted on EventBus pops one
 * page. The record button starts or stops AudioRecorder after the microphone permission is
 * granted.
 */
package com.sylalio.guitar.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import app.common.AppPrefs;
import app.common.BackEvent;
import app.common.Callback;
import app.common.GuitarLauncher;
import app.common.Preferences;
import app.common.Toaster;
import app.common.UpgradeManager;
import app.ui.fragment.AboutFragment;
import app.ui.fragment.AboutUsFragment;
import app.ui.fragment.FeedbackFragment;
import app.ui.fragment.MetronomeFragment;
import app.ui.fragment.RechargeFragment;
import app.ui.fragment.RecorderFragment;
import app.ui.fragment.TuningFragment;

import com.kzing.kzing.q27.R;
import com.sylalio.guitar.data.GuitarRepository;
import com.sylalio.guitar.data.bean.GuitarInfo;
import com.sylalio.guitar.data.bean.VersionInfo;
import com.sylalio.guitar.util.record.AudioRecorder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：各功能入口和吉他谱列表；功能页显示在 fragmentContainer 中，BackEvent 返回
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept in the same order as the adapter's names, so a list position indexes straight into it.
     */
    private List<GuitarInfo> guitars = new ArrayList<>();
    private ArrayAdapter<String> guitarAdapter;
    private View fragmentContainer;
    private Button recordBtn;
    private AudioRecorder audioRecorder;
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, so BackEvents only reach a live activity.
        EventBus.getDefault().register(this);
        int[] buttonIds = {R.id.aboutBtn, R.id.aboutUsBtn, R.id.feedbackBtn, R.id.metronomeBtn,
                R.id.rechargeBtn, R.id.recorderBtn, R.id.tuningBtn, R.id.recordBtn};
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }
        // Kept to change its label; the loop above already set its click listener.
        recordBtn = findViewById(R.id.recordBtn);
        audioRecorder = new AudioRecorder("吉他录音", this);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The container shows only while at least one feature page is on the back stack,
                // so popping the last page reveals the list again.
                boolean shown = getSupportFragmentManager().getBackStackEntryCount() > 0;
                fragmentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        });
        // Hidden at start, since the back stack is empty.
        fragmentContainer.setVisibility(View.GONE);

        ListView guitarListView = findViewById(R.id.guitarListView);
        guitarAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        guitarListView.setAdapter(guitarAdapter);
        guitarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GuitarLauncher.openGuitarScroll(MainActivity.this, guitars.get(position));
            }
        });
        // The cached list shows at once; loadData replaces it when the server replies.
        showGuitars(Preferences.getInstance().getGuitarInfoList());
        // Must run after guitarAdapter is set up, because its callback calls showGuitars.
        loadData();
    }

    private void loadData() {
        GuitarRepository repository = GuitarRepository.getInstance();
        loadUserInfo();
        repository.loadGuitarList(new Callback() {
            @Override
            public void onResult(int code, Object data) {
                if (code == 0) {
                    // Only a success refreshes the list; on failure the cached list stays.
                    showGuitars((List<GuitarInfo>) data);
                }
            }
        });
        repository.loadVersionInfo(new Callback() {
            @Override
            public void onResult(int code, Object data) {
                // Skipped once the activity is finishing, so no dialog opens on a closing window.
                if (code == 0 && !isFinishing()) {
                    new UpgradeManager(MainActivity.this).showUpgradeDialog((VersionInfo) data);
                }
            }
        });
    }

    private void loadUserInfo() {
        // On success the repository saves the user to AppPrefs, which the recharge button checks
        // next time.
        GuitarRepository.getInstance().loadUserInfo(AppPrefs.getDeviceId(), new Callback() {
            @Override
            public void onResult(int code, Object data) {
                if (code != 0) {
                    // For any non-zero code, data is the message string chosen by the repository.
                    Toaster.showToast(data.toString());
                }
            }
        });
    }

    private void showGuitars(List<GuitarInfo> list) {
        // Both the list and the adapter are replaced, so positions keep pointing at the matching
        // GuitarInfo.
        guitars = list;
        guitarAdapter.clear();
        for (GuitarInfo guitarInfo : list) {
            guitarAdapter.add(guitarInfo.getGuitarName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutBtn:
                showFragment(new AboutFragment());
                break;
            case R.id.aboutUsBtn:
                showFragment(new AboutUsFragment());
                break;
            case R.id.feedbackBtn:
                showFragment(new FeedbackFragment());
                break;
            case R.id.metronomeBtn:
                showFragment(new MetronomeFragment());
                break;
            case R.id.rechargeBtn:
                // 充值页要用本机用户：还没有时先向服务器要
                if (AppPrefs.getUserInfo() != null) {
                    showFragment(new RechargeFragment());
                } else {
                    // This tap only fetches the user; the page opens on a later tap once AppPrefs
                    // holds the user.
                    loadUserInfo();
                }
                break;
            case R.id.recorderBtn:
                showFragment(new RecorderFragment());
                break;
            case R.id.tuningBtn:
                showFragment(new TuningFragment());
                break;
            case R.id.recordBtn:
                toggleRecording();
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // Each page replaces the one before and is added to the back stack, so one BackEvent
        // returns one step.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void toggleRecording() {
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // This tap only asks for the permission and leaves the recording state unchanged.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        if (recording) {
            audioRecorder.stop();
        } else {
            audioRecorder.start();
        }
        // Flipped after the start or stop call, so the flag and the label follow the recorder's
        // state.
        recording = !recording;
        recordBtn.setText(recording ? "结束录音" : "开始录音");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackEvent(BackEvent event) {
        // Runs on the main thread as the fragment transaction needs; with an empty stack it does
        // nothing.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no event reaches the activity while it is
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
