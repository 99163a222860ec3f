/*
 * Lets a non-VIP user pick a score package, pay for it, and have the score credited to the user
 * record. Configs load into a three-column grid, sorted by price with the cheapest one
 * preselected. The commit button passes the checked config to PayTask. A Point event handled in
 * payResult is taken as the payment outcome. After a paid result, addScore saves the user through
 * GuitarRepository, and RechargePayCallback retries failed saves every 1.5 seconds while
 * retryCount allows.
 */
package app.ui.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.common.AppPrefs;
import app.common.AppUtil;
import app.common.BackEvent;
import app.common.Callback;
import app.common.DensityUtil;
import app.common.RechargeSuccessEvent;
import app.common.Toaster;
import app.common.encoding.PayTask;
import app.common.encoding.Point;
import app.ui.dialog.ConfirmDialog;

import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonRecyclerAdapter;
import com.kzing.kzing.q27.R;
import com.sylalio.guitar.data.GuitarRepository;
import com.sylalio.guitar.data.bean.RechargeInfo;
import com.sylalio.guitar.data.bean.RechargeScoreConfig;
import com.sylalio.guitar.data.bean.UserInfo;
import com.sylalio.guitar.weight.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeFragment extends BaseFragment {

  private RecyclerView recyclerView;
  private TextView titleTv;
  View commitBtn;
  private CommonRecyclerAdapter<RechargeScoreConfig> adapter;
  private List<RechargeScoreConfig> configs;
  UserInfo userInfo;
  int retryCount = 0;

  @Override protected int getLayoutId() {
    return R.layout.fragment_pay;
  }

  @Override protected void initViews(View view) {
    userInfo = AppPrefs.getUserInfo();
    // A VIP user gets a toast and a BackEvent. Returning here skips EventBus registration and the
    // config load.
    if (userInfo.isVip()) {
      Toaster.showToast("您已是VIP无需充值");
      EventBus.getDefault().post(new BackEvent());
      return;
    }

    // Registration lets payResult receive Point events on the main thread; onDestroy unregisters.
    EventBus.getDefault().register(this);

    titleTv = view.findViewById(R.id.fragmentTitleTv);
    titleTv.setText("充值爱币");
    titleTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        EventBus.getDefault().post(new BackEvent());
      }
    });

    recyclerView = view.findViewById(R.id.recyclerView);

    recyclerView.addItemDecoration(new SpacingItemDecoration(3, DensityUtil.dp2px(context, 10.0F), false));
    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    // With change animations off and a zero duration, rebinding rows after a selection change does
    // not flash.
    recyclerView.getItemAnimator().setChangeDuration(0);

    commitBtn = view.findViewById(R.id.commitBtn);
    commitBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        payCheckedConfig();
      }
    });

    View otherTv = view.findViewById(R.id.otherTv);
    otherTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ButtonClickListener() {
          @Override public void onClick(int type) {
            // The listener ignores which button was pressed and always copies the service ID and
            // toasts.
            AppUtil.copyToClipboard(context, "demo_service_id");
            Toaster.showToast("微信号已经复制");
          }
        });
        dialog.setTitle("其他充值方式");
        dialog.setMessage("由于一些原因，微信在线支付暂时不支持。\n\n"
                + "我们提供了微信手动充值，请添加微信号：demo_service_id。\n\n"
                + "该微信不仅支持线下充值，还能解答部分用户问题。");
        dialog.setNegativeVisible(false);
        dialog.setPositiveText("知道了");
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
      }
    });
    loadConfigs();
  }

  @Override protected void initData() {

  }

  @Override public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  private void loadConfigs() {
    showLoading("正在获取数据", false);
    // A fresh list is made for each load, so results never pile onto an old set.
    configs = new ArrayList<>();
    GuitarRepository.getInstance().loadRechargeScoreConfigs(new Callback() {
      @Override public void onResult(int code, Object data) {
        dismissLoading();
        // A code of -1 means a server error: the user is asked to retry later and the screen
        // closes.
        if (code == -1) {
          Toaster.showToast("服务器异常，稍后重试");
          EventBus.getDefault().post(new BackEvent());
          return;
        }

        configs.addAll((List<RechargeScoreConfig>) data);

        // configs is non-null here. An empty result returns before any adapter exists, so the grid
        // stays empty.
        if (configs == null || configs.size() <= 0) {
          return;
        }
        //对价格排序
        Collections.sort(configs, new Comparator<RechargeScoreConfig>() {
          // Prices are strings parsed as floats, so "9.9" sorts before "30". A non-numeric price
          // makes parseFloat throw.
          @Override public int compare(RechargeScoreConfig config1, RechargeScoreConfig config2) {
            float m1 = Float.parseFloat(config1.getRechargePrice());
            float m2 = Float.parseFloat(config2.getRechargePrice());
            return Float.compare(m1, m2);
          }
        });

        // After sorting, index 0 is the cheapest package, which becomes the default choice.
        configs.get(0).setCheck(true);

        showConfigs(configs);
      }
    });
  }

  /**
   * The item click handler keeps at most one config checked, so at most one payment starts.
   */
  private void payCheckedConfig() {
    for (RechargeScoreConfig config : configs) {
      if (config.isCheck()) {
        startPay(config);
      }
    }
  }

  /**
   * A negative score replaces the balance, while a non-negative one is added, e.g. 100 on 20 gives
   * 120. retryCount counts this first save toward the retry limit.
   */
  final void addScore(int score) {
    retryCount += 1;
    if (score < 0) {
      userInfo.setUserScore(score);
    } else {
      userInfo.setUserScore(userInfo.getUserScore() + score);
    }
    GuitarRepository.getInstance().updateUserInfo(userInfo, new RechargePayCallback(this, score));
  }

  /**
   * Runs on a new thread. A null point sends nothing, and the result of saveRecharge is ignored.
   */
  private void reportRecharge(final Point point) {
    new Thread(new Runnable() {
      @Override public void run() {
        if (point != null) {
          RechargeInfo rechargeInfo = new RechargeInfo();
          rechargeInfo.setDeviceId(AppPrefs.getDeviceId());
          rechargeInfo.setRechargePrice(point.label);
          GuitarRepository.getInstance().saveRecharge(rechargeInfo, new Callback() {
            @Override public void onResult(int code, Object data) {
            }
          });
        }
      }
    }).start();
  }

  /**
   * The first call builds the adapter with the same list as its data and its selection list. Later
   * calls redraw through replaceAll.
   */
  final void showConfigs(List<RechargeScoreConfig> configs) {
    if (adapter == null) {
      adapter = new RechargeAdapter(this, context, R.layout.item_pay_listview, configs, configs);
      recyclerView.setAdapter(adapter);
    } else {
      adapter.replaceAll(configs);
    }
  }

  private void startPay(RechargeScoreConfig config) {
    // Skips a missing config, an empty price or a negative price.
    if (config == null || TextUtils.isEmpty(config.getRechargePrice()) || Float.parseFloat(config.getRechargePrice()) < 0) {
      return;
    }
    // The loading dialog stays up until a save succeeds or payResult reports failure.
    showLoading("正在支付", false);
    PayTask payTask = new PayTask(getActivity(), config);
    payTask.pay();
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void payResult(Point point) {
    // An x of 1 or 4 counts as paid, and y is the score to add. Any other x closes loading and
    // shows a failure toast. retryCount restarts at zero for each result.
    retryCount = 0;
    boolean suc = point.x == 1;
    if (suc || point.x == 4) {
      reportRecharge(point);
      addScore(point.y);
    } else {
      dismissLoading();
      Toaster.showToast("支付失败");
    }
  }

  static class RechargePayCallback implements Callback {

    final RechargeFragment fragment;
    final int score;

    RechargePayCallback(RechargeFragment fragment, int score) {
      this.fragment = fragment;
      this.score = score;
    }

    /**
     * Code 0 means the server saved the user. Otherwise a retry is posted 1.5 seconds later on
     * commitBtn while retryCount is 3 or less. The count is 1 after the first save and each retry
     * adds one, so the first save is followed by at most three retries, four saves in all.
     */
    @Override public void onResult(int code, Object data) {
      if (code == 0) {
        fragment.dismissLoading();

        fragment.retryCount = 0;

        dataSuccess();
      } else {
        //未超过3次时延迟重试增加爱币
        if (fragment.retryCount > 3) {
          return;
        }
        fragment.commitBtn.postDelayed(new RetryPaymentRunnable(this), 1500L);
      }
    }

    /**
     * The user is stored locally only after the server accepted it; then the screen closes and
     * RechargeSuccessEvent is posted.
     */
    private void dataSuccess() {
      AppPrefs.saveUserInfo(fragment.userInfo);
      Toaster.showToast("充值成功");
      EventBus.getDefault().post(new BackEvent());
      EventBus.getDefault().post(new RechargeSuccessEvent());
    }

    static class RetryPaymentRunnable implements Runnable {

      final RechargePayCallback callback;

      RetryPaymentRunnable(RechargePayCallback callback) {
        this.callback = callback;
      }

      @Override public void run() {
        // The score was added once already: a retry only sends the user again.
        callback.fragment.retryCount += 1;
        GuitarRepository.getInstance().updateUserInfo(callback.fragment.userInfo, callback);
      }
    }
  }

  /**
   * Binds each config as a price and description, marks the checked one as selected, and keeps the
   * shared list for clearing the selection.
   */
  static class RechargeAdapter extends CommonRecyclerAdapter<RechargeScoreConfig> {

    final RechargeFragment fragment;
    final List<RechargeScoreConfig> configs;

    RechargeAdapter(RechargeFragment fragment, Context context, int layoutResId, List<RechargeScoreConfig> data, List<RechargeScoreConfig> configs) {
      super(context, layoutResId, data);
      this.fragment = fragment;
      this.configs = configs;
    }

    @Override public void onUpdate(BaseAdapterHelper holder, RechargeScoreConfig config, int position) {
      holder.setText(R.id.moneyTv, "￥" + config.getRechargePrice());
      holder.setText(R.id.detailTv, config.getRechargeDes());
      View view = holder.getView(R.id.oneLayout);
      view.setSelected(config.isCheck());
      view.setOnClickListener(new RechargeItemClickListener(this, config));
    }

    static class RechargeItemClickListener implements View.OnClickListener {

      final RechargeAdapter adapter;
      final RechargeScoreConfig config;

      RechargeItemClickListener(RechargeAdapter adapter, RechargeScoreConfig config) {
        this.adapter = adapter;
        this.config = config;
      }

      /**
       * Tapping the checked item does nothing. Otherwise every item is unchecked, this one is
       * checked, and the whole list is redrawn.
       */
      @Override public void onClick(View v) {
        if (config.isCheck()) {
          return;
        }
        List<RechargeScoreConfig> list = adapter.configs;
        for (RechargeScoreConfig temp : list) {
          temp.setCheck(false);
        }
        config.setCheck(true);
        adapter.fragment.showConfigs(list);
      }
    }
  }
}
