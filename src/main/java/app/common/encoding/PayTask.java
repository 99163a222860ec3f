/*
 * Starts an Alipay payment for one recharge option. pay() builds the order parameters from the
 * config and signs them with the private key string resource. It then calls the SDK's blocking
 * payV2 on a new thread and turns the returned resultStatus into a state code. That code is posted
 * on EventBus as a Point together with the option's score and price.
 */
package app.common.encoding;

import android.app.Activity;

import com.kzing.kzing.q27.R;
import com.sylalio.guitar.data.bean.RechargeScoreConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * 支付宝支付：生成并签名订单，在子线程调用支付SDK，结果以 Point(状态, 爱币, 价格) 发到 EventBus。
 * 状态 1 支付成功，4 处理中（也计入），0 未支付。
 */
public class PayTask {
    private final Activity activity;
    private final RechargeScoreConfig config;

    public PayTask(Activity activity, RechargeScoreConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void pay() {
        Map<String, String> params = AlipayParams.buildPayParams(config);
        String sign = AlipayParams.signParams(params, activity.getString(R.string.alipay_private_key), true);
        // The signed order is the query string of the parameters followed by the signature part.
        final String orderInfo = AlipayParams.buildQueryString(params) + "&" + sign;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment UI finishes, which is why it runs off the main
                // thread; the true argument shows the SDK's loading UI.
                Map<String, String> result = new com.alipay.sdk.app.PayTask(activity).payV2(orderInfo, true);
                String status = result.get("resultStatus");
                // "9000" maps to 1, "8000" to 4, and any other status or a missing one to 0.
                int state = "9000".equals(status) ? 1 : "8000".equals(status) ? 4 : 0;
                // Posted from the worker thread, so subscribers choose their own thread mode.
                EventBus.getDefault().post(new Point(state, config.getRechargeScore(), config.getRechargePrice()));
            }
        }).start();
    }
}
