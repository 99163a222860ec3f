/*
 * Shows a static contact screen. Tapping the title posts a BackEvent on the default EventBus so
 * that some listener can navigate back. Tapping the editText view copies the about_us_info string
 * resource to the clipboard and confirms with a toast. Inflation and the single initViews call
 * come from BaseFragment.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import app.common.AppUtil;
import app.common.BackEvent;
import app.common.Toaster;

import com.kzing.kzing.q27.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 关于我们
 */

public class AboutUsFragment extends BaseFragment {
    private TextView titleTv;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about_us;
    }

    @Override
    protected void initViews(View view) {
        titleTv = view.findViewById(R.id.fragmentTitleTv);
        titleTv.setText("关于我们");
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new BackEvent());
            }
        });
        view.findViewById(R.id.editText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.copyToClipboard(getContext(), getString(R.string.about_us_info));
                Toaster.showToast("联系方式已经复制");
            }
        });
    }

    @Override
    protected void initData() {
    }
}
