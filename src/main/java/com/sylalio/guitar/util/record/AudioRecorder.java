/*
 * Starts and stops a RecordingService that writes microphone audio to a new timestamped file under
 * the storage root. The recording flag allows one recording per instance at a time: a second start
 * only shows a toast, and stop does nothing unless a recording is running.
 */
package com.sylalio.guitar.util.record;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.common.FileUtils;
import app.common.Toaster;

import com.sylalio.guitar.app.MyApp;

public class AudioRecorder{
    private Intent serviceIntent;
    private Activity activity;
    private boolean recording = false;
    private String recordName;
    private String filePath;

    public AudioRecorder(String recordName, Activity activity) {
        this.recordName = recordName;
        this.activity = activity;
    }

    private void generateFilePath(){
        String timestamp = String.valueOf(System.currentTimeMillis());
        // For example, recordName "take" gives <storage root>/Guitar/Records/take(<millis>).mp3,
        // so recordings started in different milliseconds get different names.
        filePath = FileUtils.getStoragePath()+"/Guitar/Records/"+recordName+"("+timestamp+").mp3";

        String fullPath = "/Guitar/Records/";

        FileUtils.createDir(fullPath+recordName+"("+timestamp+").mp3");
    }

    public void start() {
        if(recording){
            Toaster.showToast("当前正在录制音频");
            return;
        }
        Toaster.showToast("开始录音");
        // The flag is set before the service starts, so a quick second call is already caught by
        // the check above.
        recording = true;
        generateFilePath();
        serviceIntent = new Intent(activity, RecordingService.class);
        serviceIntent.putExtra("PATH", filePath);
        activity.startService(serviceIntent);
    }
    public void stop() {
        if(activity!=null && recording) {
            activity.stopService(serviceIntent);
            serviceIntent = null;
            Toast.makeText(MyApp.getContext(), "已经结束,文件保存在"+filePath, Toast.LENGTH_LONG).show();
            recording = false;
        }
    }
}
