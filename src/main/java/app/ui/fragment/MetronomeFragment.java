/*
 * Runs a metronome. An RxJava interval timer, delivered on the main thread, plays a SoundPool tick
 * on each beat, counts total beats and moves the checked RadioButton along a row sized to the
 * beats per bar. Speed, note-value index and beat-count index are fields: initSettings restores
 * them from Preferences at the end of initViews, and onDestroy writes them back. Four
 * MetronomeView controls, a preset RadioGroup and a sound RadioGroup change these fields. When
 * playing is set, speed, note and preset changes restart the timer so the new interval applies,
 * while beat-count changes are picked up by the next tick.
 */
package app.ui.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.common.BackEvent;
import app.common.Preferences;
import app.common.Toaster;
import app.ui.dialog.ConfirmDialog;

import com.kzing.kzing.q27.R;
import com.sylalio.guitar.app.MetronomeTables;
import com.sylalio.guitar.weight.CustomDrawerLayout;
import com.sylalio.guitar.weight.MetronomeView;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Metronome 节拍器
 */
public class MetronomeFragment extends BaseFragment implements MetronomeView.OnActionListener, View.OnClickListener {
    TextView titleTv;
    CustomDrawerLayout drawerLayout;
    View rightMenuView;
    View openDrawerBtn;
    RadioGroup beatRadioGroup;  // 顶部 拍数
    /**
     * The four controls are told apart by view id in onMove and onLocationClick: top changes
     * speed, left the note index, bottom the music volume, right the beat count.
     */
    MetronomeView topView;
    MetronomeView leftView;
    MetronomeView bottomView;
    MetronomeView rightView;
    TextView totalBeatsTv;  // 当前计数
    TextView speedTv;
    TextView noteTv;
    TextView noteNumTv;
    ImageButton controlBtn;
    /**
     * The checked child's position picks the sample in soundResIds to load, and that position is
     * persisted under "sound".
     */
    RadioGroup soundRadioGroup;
    /**
     * Preset selector; the checked child's position picks one of four fixed combinations of speed,
     * note index and beat index.
     */
    RadioGroup usedRadioGroup;

    // 节拍音效资源ID
    private int[] soundResIds = new int[]{
            R.raw.sound_drum,   //鼓
            R.raw.sound_fish,   //鱼
            R.raw.sound_water,  // 水
            R.raw.sound_duck,   // 鸭子
    };

    // 速度
    private int speed = 80;
    // 音符值(4分，8分。。。)的索引
    private int noteIndex = 0;
    // 每小节拍数的索引
    private int beatIndex = 0;
    // 每拍里的位置
    private int beatPosition = 0;
    // 总拍数
    private int totalBeats = 0;

    /**
     * Shared by every beat RadioButton that refreshBeatViews adds; it must be assigned in
     * initViews before initSettings first uses it.
     */
    private LinearLayout.LayoutParams beatLayoutParams;
    private SoundPool soundPool;
    /**
     * Id of the most recently loaded sample; playTick always plays this one, and choosing a sound
     * replaces it.
     */
    private int soundId;
    private Preferences settings;
    private ConfirmDialog infoDialog;
    /**
     * Non-null only while a timer runs, because stopTimer clears it.
     */
    private Subscription timerSubscription;
    private AudioManager audioManager = null;


    /**
     * Resets beatPosition only when a timer was active. totalBeats is never reset in this class,
     * so the count carries over from one run to the next.
     */
    private void stopTimer() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            beatPosition = 0;
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
    }

    // 初始化一些设置，读取拍子数量
    private void initSettings() {
        settings = Preferences.getInstance();
        // Stored values are indexes into the MetronomeTables arrays (defaults beat 3, note 2) plus
        // speed 80; onDestroy writes them back.
        beatIndex = settings.getInt("knob", 3);
        noteIndex = settings.getInt("note", 2);
        speed = settings.getInt("speed", 80);

        // Allows up to four overlapping streams on the music stream, the same stream the bottom
        // control's volume changes adjust.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        // The stored sound index picks from soundResIds and defaults to the first sample. load is
        // asynchronous and returns the sample id at once.
        soundId = soundPool.load(context, soundResIds[settings.getInt("sound", 0)], 1);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Both refresh methods use views and beatLayoutParams from initViews, which is why
        // initViews calls this method last.
        refreshLabels();
        refreshBeatViews();
    }

    /**
     * Only the control button changes this flag; startMetronome and stopMetronome leave it as it
     * is, so other callers check it before restarting.
     */
    private boolean playing = false;


    /**
     * play sound
     */
    private void playTick() {
        // Plays at half volume on both channels, priority 1, with no looping and at normal rate.
        soundPool.play(soundId, 0.5f, 0.5f, 1, 0, 1.0f);
    }

    // 切换控制按钮的图标并开始计时
    private void startMetronome() {
        controlBtn.setImageResource(R.mipmap.icon_metronome_stop);
        startTimer();
    }

    private void stopMetronome() {
        stopTimer();
        controlBtn.setImageResource(R.mipmap.icon_metronome_start);
    }

    // 按速度和音符计算间隔，定时播放节拍
    private synchronized void startTimer() {
        // Cancelling the existing timer first stops restarts from stacking subscriptions when
        // speed, note or preset change during playback.
        stopTimer();
        beatPosition = 0;
        // One beat lasts 60/speed seconds, divided by NOTE_VALUES[noteIndex]/4. At speed 80 a note
        // value of 4 gives 750 ms and a value of 8 gives 375 ms; at speed 90 with a value of 4,
        // 666.67 ms is truncated to 666.
        int interval = (int) (((float) 60 / speed) * 1000 / ((float) MetronomeTables.NOTE_VALUES[noteIndex] / 4));
        // interval emits its first item only after one full period, so the first tick comes one
        // interval after start. observeOn moves each tick to the main thread, because the callback
        // updates views.
        timerSubscription = Observable.interval(interval, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        totalBeats++;
                        // Views are refreshed before beatPosition advances, so the first tick
                        // checks button 0.
                        refreshBeatViews();
                        beatPosition++;
                        // Wraps the position using the beat count read on each tick, so with 4
                        // beats it runs 0, 1, 2, 3, 0. If the beat count shrinks mid-run, a
                        // position past the new end is also reset to 0 here.
                        if (beatPosition > MetronomeTables.BEAT_COUNTS[beatIndex] - 1) {
                            beatPosition = 0;
                        }
                        playTick();
                    }
                });
    }

    // 顶部图标显示变化
    private void refreshBeatViews() {
        // Adds or removes RadioButtons until the row holds exactly the current beat count, then
        // checks the button at beatPosition.
        int beatCount = MetronomeTables.BEAT_COUNTS[beatIndex];
        int needCount = beatCount - beatRadioGroup.getChildCount();
        if (needCount >= 0) {
            for (int i = 0; i < needCount; i++) {
                RadioButton button = new RadioButton(context);
                button.setButtonDrawable(R.drawable.metronome_selector);
                button.setPadding(10, 0, 10, 0);
                button.setLayoutParams(beatLayoutParams);
                // RadioGroup gives an added button without an id a generated one, and check()
                // below relies on that id.
                beatRadioGroup.addView(button);
            }
        } else {
            while (beatRadioGroup.getChildCount() > MetronomeTables.BEAT_COUNTS[beatIndex]) {
                beatRadioGroup.removeViewAt(beatRadioGroup.getChildCount() - 1);
            }
        }
        // If beatPosition is past the end of a shortened row there is no child there, so neither
        // the check nor the counter text changes until the position wraps.
        if (beatRadioGroup.getChildAt(beatPosition) != null) {
            beatRadioGroup.check(beatRadioGroup.getChildAt(beatPosition).getId());
            totalBeatsTv.setText(getString(R.string.bear_speed_format, MetronomeTables.BEAT_COUNTS[beatIndex],
                    MetronomeTables.NOTE_VALUES[noteIndex], speed, totalBeats));
        }
    }

    private void refreshLabels() {
        speedTv.setText("速度" + speed);
        noteTv.setText("音符" + "\n" + MetronomeTables.NOTE_VALUES[noteIndex]);
        noteNumTv.setText("拍数" + "\n" + MetronomeTables.BEAT_COUNTS[beatIndex]);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_metronome;
    }

    @Override
    protected void initViews(View view) {
        titleTv = view.findViewById(R.id.fragmentTitleTv);
        titleTv.setText("节拍器");
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new BackEvent());
            }
        });
        drawerLayout = view.findViewById(R.id.drawerLayout);
        rightMenuView = view.findViewById(R.id.rightMenuLayout);
        openDrawerBtn = view.findViewById(R.id.openLayoutBtn);
        beatRadioGroup = view.findViewById(R.id.radioGroup);
        topView = view.findViewById(R.id.topLayout);
        leftView = view.findViewById(R.id.leftLayout);
        bottomView = view.findViewById(R.id.bottomLayout);
        rightView = view.findViewById(R.id.rightLayout);
        totalBeatsTv = view.findViewById(R.id.currTotalTv);
        speedTv = view.findViewById(R.id.speedTv);
        noteTv = view.findViewById(R.id.noteTv);
        noteNumTv = view.findViewById(R.id.noteNumTv);
        controlBtn = view.findViewById(R.id.controlBtn);
        controlBtn.setOnClickListener(this);
        view.findViewById(R.id.metronomeInfo).setOnClickListener(this);
        soundRadioGroup = view.findViewById(R.id.soundRadioGroup);
        usedRadioGroup = view.findViewById(R.id.usedRadioGroup);

        beatLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Locked closed so the user cannot swipe the drawer open; the button below still opens and
        // closes it from code, which this lock mode allows.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        openDrawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(rightMenuView)) {
                    drawerLayout.closeDrawer(rightMenuView);
                } else {
                    drawerLayout.openDrawer(rightMenuView);
                }
            }
        });
        topView.setOnActionListener(this);
        leftView.setOnActionListener(this);
        bottomView.setOnActionListener(this);
        rightView.setOnActionListener(this);
        soundRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The sample is chosen by the checked button's position, not its id. Earlier
                // samples are not unloaded from the pool.
                soundId = soundPool.load(context, soundResIds[radioGroup.indexOfChild(radioGroup.findViewById(i))], 1);
                settings.putInt("sound", radioGroup.indexOfChild(radioGroup.findViewById(i)));
            }
        });
        usedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // All four presets set speed 90. They differ in note index (2, or 3 for the last)
                // and beat index (1, 2, 3 or 5). A position outside 0 to 3 leaves the fields
                // unchanged but still refreshes and restarts.
                switch (radioGroup.indexOfChild(radioGroup.findViewById(i))) {
                    case 0:
                        speed = 90;
                        noteIndex = 2;
                        beatIndex = 1;
                        break;
                    case 1:
                        speed = 90;
                        noteIndex = 2;
                        beatIndex = 2;
                        break;
                    case 2:
                        speed = 90;
                        noteIndex = 2;
                        beatIndex = 3;
                        break;
                    case 3:
                        speed = 90;
                        noteIndex = 3;
                        beatIndex = 5;
                        break;
                }
                refreshLabels();
                refreshBeatViews();
                // A running metronome is restarted so the new interval takes effect.
                if (playing)
                    startMetronome();
            }
        });
        // Must run last, because it reads views and beatLayoutParams assigned above; context was
        // already set by onAttach.
        initSettings();
    }

    @Override
    protected void initData() {

    }

    /**
     * topLayout: MOVE_RIGHT is faster, anything else slower. leftLayout and rightLayout: MOVE_TOP
     * increments the index, else decrements. bottomLayout: MOVE_LEFT lowers volume, else raises it.
     */
    @Override
    public void onMove(View view, int location) {
        // Speed moves one BPM per event and stops at 240 or 40, with a toast at either limit.
        // Note-index changes stay within the bounds of NOTE_VALUES.
        switch (view.getId()) {
            case R.id.topLayout:
                if (location == MetronomeView.MOVE_RIGHT) {
                    if (speed < 240) {
                        speed++;
                    } else {
                        Toaster.showToast("不能再快了");
                    }
                } else {
                    if (speed > 40) {
                        speed--;
                    } else {
                        Toaster.showToast("不能再慢了");
                    }
                }
                refreshLabels();
                if (playing)
                    startMetronome();
                break;
            case R.id.leftLayout:
                if (location == MetronomeView.MOVE_TOP) {
                    if (noteIndex < MetronomeTables.NOTE_VALUES.length - 1) {
                        noteIndex++;
                    }
                } else {
                    if (noteIndex > 0) {
                        noteIndex--;
                    }
                }
                refreshLabels();
                if (playing)
                    startMetronome();
                break;
            case R.id.bottomLayout:
                if (location == MetronomeView.MOVE_LEFT) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                break;
            // Beat-count changes do not restart the timer; the running tick reads
            // BEAT_COUNTS[beatIndex] afresh each time.
            case R.id.rightLayout:
                if (location == MetronomeView.MOVE_TOP) {
                    if (beatIndex < MetronomeTables.BEAT_COUNTS.length - 1) {
                        beatIndex++;
                        refreshBeatViews();
                    }
                } else {
                    if (beatIndex > 0) {
                        beatIndex--;
                        refreshBeatViews();
                    }
                }
                refreshLabels();
                break;
        }
    }

    /**
     * Same actions as onMove with other location codes: LOCATION_LEFT slows down or lowers volume,
     * LOCATION_TOP increments the note or beat index, anything else does the opposite.
     */
    @Override
    public void onLocationClick(View view, int location) {
        // For speed, LOCATION_LEFT slows down and any other position speeds up. This reverses the
        // test in onMove, where MOVE_RIGHT speeds up.
        switch (view.getId()) {
            case R.id.topLayout:
                if (location == MetronomeView.LOCATION_LEFT) {
                    if (speed > 40) {
                        speed--;
                    } else {
                        Toaster.showToast("不能再慢了");
                    }
                } else {
                    if (speed < 240) {
                        speed++;
                    } else {
                        Toaster.showToast("不能再快了");
                    }
                }
                refreshLabels();
                if (playing)
                    startMetronome();
                break;
            case R.id.leftLayout:
                if (location == MetronomeView.LOCATION_TOP) {
                    if (noteIndex < MetronomeTables.NOTE_VALUES.length - 1) {
                        noteIndex++;
                    }
                } else {
                    if (noteIndex > 0) {
                        noteIndex--;
                    }
                }
                refreshLabels();
                if (playing)
                    startMetronome();
                break;
            case R.id.bottomLayout:
                if (location == MetronomeView.LOCATION_LEFT) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                break;
            case R.id.rightLayout:
                if (location == MetronomeView.LOCATION_TOP) {
                    if (beatIndex < MetronomeTables.BEAT_COUNTS.length - 1) {
                        beatIndex++;
                        refreshBeatViews();
                    }
                } else {
                    if (beatIndex > 0) {
                        beatIndex--;
                        refreshBeatViews();
                    }
                }
                refreshLabels();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The sound choice was already saved when it was selected, so only these three values are
        // written here.
        settings.putInt("knob", beatIndex);
        settings.putInt("note", noteIndex);
        settings.putInt("speed", speed);
        // Runs before release so that the timer, whose ticks call playTick, is cancelled before
        // the pool is gone.
        stopMetronome();
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.controlBtn: // 控制按钮
                // The flag is flipped here before the start or stop call, and this is the only
                // place it changes.
                if (playing) {
                    playing = false;
                    stopMetronome();
                } else {
                    playing = true;
                    startMetronome();
                }
                break;
            case R.id.metronomeInfo: // 节拍器介绍
                // Created on first use and then reused; the title and message are set again before
                // each show.
                if (null == infoDialog) {
                    infoDialog = new ConfirmDialog(context, new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onClick(int which) {

                        }
                    });

                    infoDialog.setPositiveText(getString(R.string.commit));
                    infoDialog.setNegativeVisible(false);
                    infoDialog.setCanceledOnTouchOutside(true);
                }
                infoDialog.setTitle(getString(R.string.bear_title));
                infoDialog.setMessage(getString(R.string.bear_message));
                infoDialog.show();
                break;
        }
    }
}
