/*
 * Dialog that shows a recording's name and plays or pauses the file at the given path. Each dialog
 * owns its own AudioPlayer and releases it in the dismiss listener, so closing the dialog stops
 * playback.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.common.AudioPlayer;

import com.kzing.kzing.q27.R;

/**
 * 录音详情：显示录音名并播放，关闭时释放播放器
 */
public class RecordDetailDialog extends Dialog {
    /**
     * One player per dialog; it is not reused once released.
     */
    private final AudioPlayer player = new AudioPlayer();

    public RecordDetailDialog(Context context, String name, final String path) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_record_detail);
        ((TextView) findViewById(R.id.recordNameTv)).setText(name);
        findViewById(R.id.playBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles: a playing player pauses, otherwise play is called with
                // the path.
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play(path);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on any dismissal, including back press and dismiss(), so the player is
                // always released.
                player.release();
            }
        });
    }
}
