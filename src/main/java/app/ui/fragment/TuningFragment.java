/*
 * Points the user to an external tuner app: the button opens the app when it is installed, or its
 * store page otherwise. onResume checks installation each time the screen shows and stores the
 * result as the button's tag, which the click handler reads.
 */
package app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.common.AppUtil;
import app.common.BackEvent;
import app.common.Toaster;
import com.kzing.kzing.q27.R;

import org.greenrobot.eventbus.EventBus;

public class TuningFragment extends BaseFragment {

    private TextView titleTv;
    private TextView installBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tuning;
    }

    @Override
    protected void initViews(View view) {
        titleTv = view.findViewById(R.id.fragmentTitleTv);
        titleTv.setText("吉他调音");
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BackEvent());
            }
        });

        installBtn = view.findViewById(R.id.installBtn);
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag "0", set when the app is installed, launches it. Any other tag, or none,
                // falls through to the market link.
                if (v.getTag() != null && v.getTag().equals("0")) {
                    AppUtil.launchApp(context, "com.ovelin.guitartuna");
                    return;
                }

                try {
                    Uri uri = Uri.parse("market://details?id=com.ovelin.guitartuna");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK starts the market app in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no app to handle market links, the user is told to install an app
                    // store.
                    Toaster.showToast("需要安装应用宝，小米等应用市场");
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked in onResume so the label updates after the user installs the app and returns.
        if (AppUtil.isAppInstalled(context, "com.ovelin.guitartuna")) {
            installBtn.setText("已经安装，直接打开...");
            installBtn.setTag("0");
        } else {
            installBtn.setText("去应用市场下载");
            installBtn.setTag("1");
        }
    }
}
