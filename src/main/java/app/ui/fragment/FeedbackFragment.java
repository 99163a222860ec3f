/*
 * Collects free-text feedback and submits it through GuitarRepository together with the stored
 * device id. The submit button is enabled only while the text box is not empty. A result code of 0
 * shows a toast and posts a BackEvent to leave the screen; any other code shows the returned
 * object's text. BaseFragment's loading dialog is shown for the length of the request.
 */
package app.ui.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.common.AppPrefs;
import app.common.BackEvent;
import app.common.Callback;
import app.common.Toaster;

import com.kzing.kzing.q27.R;
import com.sylalio.guitar.data.GuitarRepository;
import com.sylalio.guitar.data.bean.FeedbackInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * 意见反馈
 */
public class FeedbackFragment extends BaseFragment {

    private View commitBtn;
    private EditText feedbackEditText;
    private TextView titleTv;

    /**
     * 提交反馈
     */
    private void submitFeedback() {
        // If the network is unavailable this only shows a toast, and the request below is still
        // sent without a dialog.
        showLoading("请稍等", false);
        FeedbackInfo feedbackInfo = new FeedbackInfo();
        feedbackInfo.setContentValue(feedbackEditText.getText().toString());
        feedbackInfo.setDeviceId(AppPrefs.getDeviceId());

        GuitarRepository.getInstance().submitFeedback(feedbackInfo, new Callback() {
            @Override
            public void onResult(int code, Object object) {
                dismissLoading();
                // Only code 0 counts as success. For every other code, object is dereferenced for
                // its message, so it must not be null on that path.
                if (code == 0) {
                    Toaster.showToast("提交成功");
                    EventBus.getDefault().post(new BackEvent());
                } else {
                    Toaster.showToast(object.toString());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    protected void initViews(View view) {
        titleTv = view.findViewById(R.id.fragmentTitleTv);
        titleTv.setText("意见反馈");
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new BackEvent());
            }
        });
        feedbackEditText = view.findViewById(R.id.editText);
        // The watcher reads commitBtn, which is assigned further down. This works because text
        // changes arrive only after initViews returns. Before the first edit, the button keeps
        // whatever enabled state the layout gives it.
        feedbackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                commitBtn.setEnabled(!TextUtils.isEmpty(charSequence));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        commitBtn = view.findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
    }

    @Override
    protected void initData() {

    }
}
