/*
 * Shows the about screen in the fragment_setting layout. It has a title that posts a BackEvent on
 * EventBus when tapped, a fixed line with the tablature save path, and a link that opens the
 * privacy agreement in a ConfirmDialog. All the wiring happens in initViews.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import app.common.BackEvent;
import app.ui.dialog.ConfirmDialog;
import com.kzing.kzing.q27.R;

import org.greenrobot.eventbus.EventBus;

public class AboutFragment extends BaseFragment {

    private TextView saveTv;
    private TextView titleTv;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initViews(View view) {
        titleTv = view.findViewById(R.id.fragmentTitleTv);
        titleTv.setText("关于我们");
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BackEvent());
            }
        });
        saveTv = view.findViewById(R.id.saveText);
        saveTv.setText("吉他谱保存路径：/Guitar/Images/");

        View userAgreementText = view.findViewById(R.id.userAgreementText);
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the title and the body come from string resources; the body is read through
                // context.
                showAgreement(getString(R.string.private_agreement_title), context.getString(R.string.private_info));
            }
        });
    }

    /**
     * Builds an information-only dialog. The button listener does nothing, the negative button is
     * hidden and a tap outside dismisses it, so the positive button only closes it.
     */
    private void showAgreement(String title, String content) {
        ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onClick(int id) {
            }
        });
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setNegativeText(getString(R.string.cancel));
        dialog.setNegativeVisible(false);
        dialog.setPositiveText("知道了");
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void initData() {

    }
}
