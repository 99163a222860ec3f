/*
 * Dialog with one share button that sends a recording file to another app through the system
 * chooser. The file path is set separately with setSharePath and read only when the button is
 * clicked.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;

import com.kzing.kzing.q27.R;

import java.io.File;

/**
 * 分享录音文件到其他应用
 */
public class ShareDialog extends Dialog {
    /**
     * Must be set before the share button is clicked; a null path makes new File throw.
     */
    private String sharePath;

    public ShareDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        // A tap outside the dialog cancels it without sharing.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority string must match a FileProvider declared in the manifest, and the
                // file must lie under a path that provider exposes, or this throws.
                Uri uri = FileProvider.getUriForFile(context, "com.kzing.kzing.q27.provider", new File(sharePath));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Grants the receiving app temporary read access to the content URI; without it,
                // the target cannot open the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(intent, "分享录音"));
                // Dismissed after the chooser starts, so the dialog does not linger behind it.
                dismiss();
            }
        });
    }

    public void setSharePath(String sharePath) {
        this.sharePath = sharePath;
    }
}
