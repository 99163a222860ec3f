/*
 * An Android service that records microphone audio, as AAC in an MPEG-4 container, to the path
 * sent in the "PATH" extra of the starting intent. onStartCommand reads that path and calls
 * startRecording. Stopping the service runs onDestroy, which stops and releases the recorder if
 * one exists.
 */
package com.sylalio.guitar.util.record;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音服务，按传入的路径录制音频
 */
public class RecordingService extends Service {
    private String outputPath = null;
    private MediaRecorder recorder = null;
    private long startTime = 0;
    private long elapsedTime = 0;

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startRecording() {
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, then output format, then output file
        // and encoder, all before prepare. Calling them out of order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 设置录音参数
        recorder.setAudioChannels(1);//通道
        // Mono audio at 44,100 Hz and 192,000 bit/s comes to 192000 / 8 = 24,000 bytes per second,
        // roughly 1.44 MB per minute.
        recorder.setAudioSamplingRate(44100);//采样率
        recorder.setAudioEncodingBitRate(192000);//比特率
        try {
            recorder.prepare();
            recorder.start();
            // startTime is set only after start succeeds, so elapsedTime counts from the real
            // start.
            startTime = System.currentTimeMillis();
        } catch (IOException e) {
            // On failure the recorder is released, so onDestroy has none to stop, and startTime
            // keeps its previous value.
            Log.e("RecordingService", "prepare() failed");
            recorder.release();
            recorder = null;
        }
    }

    public interface RecordingCallback {
    }

    @Override
    public void onDestroy() {
        // recorder is null when no start command carried a path, so there is nothing to stop.
        if (recorder != null) {
            stopRecording();
        }
        super.onDestroy();
    }

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("mm:ss", Locale.getDefault());
    public void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Thrown when no audio was captured yet; the recorder is released all the same.
            Log.e("RecordingService", "stop() failed");
        }
        // elapsedTime is wall time in milliseconds and is computed even when stop threw. For
        // example, a start at t and a stop at t + 65000 give 65000.
        elapsedTime = System.currentTimeMillis() - startTime;
        recorder.release();

        // 释放定时器资源
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        recorder = null;
    }

    private int status = 0;
    private RecordingCallback callback = null;
    private Timer timer = null;
    private TimerTask timerTask = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // START_STICKY lets the system restart the service after it is killed. That restart
            // delivers a null intent, which is ignored here instead of being used to record.
            return START_STICKY;
        }
        // 获取录音文件路径
        outputPath = intent.getStringExtra("PATH");
        // 参数校验
        if (TextUtils.isEmpty(outputPath)) {
            return START_STICKY;
        }
        startRecording();
        return START_STICKY;

    }
}
