/*
 * Base class that inflates each subclass's layout once per instance and reuses that root view
 * whenever the view is recreated. It runs initViews on that first inflation, then runs initData at
 * most once, and only if the fragment is visible to the user then. It also owns a lazily created
 * loading dialog that subclasses drive through showLoading and dismissLoading. Permission results
 * go to an optional PermissionCallback that subclasses assign, and only the first result counts.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.AppUtil;
import app.common.Logger;
import app.common.Toaster;
import app.guitar.core.ui.dialog.LoadingDialog;

/**
 * 所有Fragment的基类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Kept after the first inflation, so later calls to onCreateView return the same view and initViews runs
     * once per instance.
     */
    private View rootView;

    // 标记Fragment是否已经初始化过数据
    private boolean isDataInited;


    /**
     * Assigned in onAttach, so it is already set when initViews and initData run later from
     * onCreateView.
     */
    protected Context context;

    /**
     * Optional; while it is null, onRequestPermissionsResult ignores every result.
     */
    protected BaseFragment.PermissionCallback permissionCallback;
    protected abstract int getLayoutId();

    /**
     * 初始化Fragment中的View
     */
    protected abstract void initViews(View view);

    /**
     * 初始化数据
     */
    protected abstract void initData();
    private LoadingDialog loadingDialog;

    /**
     * 显示loading对话框，并且显示需要的提示文字
     *
     * @param cancelAble 点击对话框外部是否可以关闭
     */
    public void showLoading(String message, boolean cancelAble) {
        // With no network the method only toasts and returns without a dialog, and nothing here
        // stops the caller from going on with its request.
        if (!AppUtil.isNetworkAvailable(getContext())) {
            Toaster.showToast("请检查您的网络设置");
            return;
        }
        // The dialog is created only once, so cancelAble takes effect only on this first call;
        // later calls keep the original setting and change just the message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), message);
            loadingDialog.setCanceledOnTouchOutside(cancelAble);
        }
        loadingDialog.updateMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (null == rootView && getLayoutId() != 0) {
            // 生成根View对象
            rootView = inflater.inflate(getLayoutId(), container, false);
            // 初始化Fragment中的View
            initViews(rootView);
            // 如果满足条件并且没有初始化过数据，就进行一次初始化
            if (getUserVisibleHint() && !isDataInited) {
                // 初始化过数据后标识一下
                isDataInited = true;
                // 初始化数据
                initData();
            }
        }
        // A reused root view may still sit in the container of an earlier view creation. Detaching
        // it first avoids the error Android raises when a view that already has a parent is added
        // again.
        if (getLayoutId() != 0) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // An empty listener makes the root clickable, so taps on blank areas are consumed here
        // instead of reaching views behind this fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // 返回生成的View对象
        return rootView;
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }


    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Logger.log("**********onDestroy");
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] decides between onGranted and onDenied. An empty array, which
        // Android delivers when the request is interrupted, triggers neither callback.
        if (permissionCallback != null && grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionCallback.onGranted(requestCode);
            } else {
                permissionCallback.onDenied(requestCode);
            }
        }
    }

    public interface PermissionCallback {
        void onDenied(int requestCode);

        void onGranted(int requestCode);
    }
}
