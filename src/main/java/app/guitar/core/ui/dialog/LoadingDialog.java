/*
 * Untitled dialog that shows a loading message, which the caller can change through updateMessage
 * while the dialog is open.
 */
package app.guitar.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.kzing.kzing.q27.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {
    private final TextView messageTv;

    public LoadingDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, or the window feature can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        messageTv = findViewById(R.id.loadingTv);
        // The message must be non-null here: setText would not accept a null String for this view.
        updateMessage(message);
    }

    public void updateMessage(String message) {
        messageTv.setText(message);
    }
}
