/*
 * Wraps one MediaPlayer for streaming audio from a URL: play resets the player and prepares it
 * asynchronously, onPrepared then starts playback and reports onReady, and completion or errors go
 * to the optional PlaybackListener. The player is created once in the constructor and reused by
 * every play call until release drops it, after which isPlaying returns false and pause does
 * nothing.
 */
package app.common;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 音频播放控制类
 */
public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener
        , MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    private PlaybackListener listener;

    public AudioPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; the player is released only when it was playing.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toaster.showToast("无法播放此音频，请检查源文件");
                if (isPlaying()) release();
                if (listener != null) {
                    listener.onPlayError();
                }
                return true;
            }
        });
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts here rather than in play, because prepareAsync returns before the source
        // is ready.
        mp.start();
        if (listener != null)
            listener.onReady();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null)
            listener.onFinished(mp);
    }


    public interface PlaybackListener {
        void onReady();

        void onFinished(MediaPlayer player);

        void onPlayError();
    }

    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    /**
     * Uses the player without a null check, so it must not be called after release; only an
     * IOException from setDataSource is turned into onPlayError.
     */
    public void play(String url) {
        try {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            // reset returns the player to its idle state so a new data source can be set after a
            // previous one.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onPlayError();
            }
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
