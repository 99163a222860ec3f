/*
 * Confirmation dialog built on its own layout. One click handler serves all three buttons: it
 * dismisses the dialog, then reports the clicked button's view ID to the listener. The close
 * button only dismisses. Setters change the title, message and button texts or visibility; call
 * them before or while the dialog is shown.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kzing.kzing.q27.R;

/**
 * 确认对话框：标题、内容、取消（R.id.cancel）和确定（R.id.confirm）按钮，点击后把按钮ID交给监听器
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final ButtonClickListener listener;
    private final TextView titleTv;
    private final TextView messageTv;
    private final TextView negativeBtn;
    private final TextView positiveBtn;
    private final View closeBtn;

    public interface ButtonClickListener {
        void onClick(int id);
    }

    public ConfirmDialog(Context context, ButtonClickListener listener) {
        super(context);
        this.listener = listener;
        // Removes the system title bar; setTitle below writes into the layout's own title view
        // instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleTv = findViewById(R.id.dialogTitleTv);
        messageTv = findViewById(R.id.dialogMessageTv);
        negativeBtn = findViewById(R.id.cancel);
        positiveBtn = findViewById(R.id.confirm);
        closeBtn = findViewById(R.id.closeBtn);
        negativeBtn.setOnClickListener(this);
        positiveBtn.setOnClickListener(this);
        // All three buttons share onClick, which tells them apart by view identity and ID.
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens on every click, including close and when no listener is set.
        dismiss();
        if (v != closeBtn && listener != null) {
            // Callers compare the ID with R.id.cancel or R.id.confirm.
            listener.onClick(v.getId());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overridden because the window has no title bar, so Dialog's own title would never
        // appear.
        titleTv.setText(title);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    public void setNegativeText(String text) {
        negativeBtn.setText(text);
    }

    public void setNegativeVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes no space and the layout can close
        // up.
        negativeBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPositiveText(String text) {
        positiveBtn.setText(text);
    }

    public void setCloseVisible(boolean visible) {
        closeBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
