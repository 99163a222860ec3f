/*
 * Builds the parameter map for an app payment order, joins a map into a URL-encoded query string,
 * and produces a sign parameter over the sorted, unencoded form. buildQueryString and signParams
 * both join entries as key=value pairs separated by &, but differ in key order and in whether
 * values are encoded; RsaSigner performs the signing itself.
 */
package app.common.encoding;

import app.common.AppPrefs;
import app.common.AppUtil;

import com.sylalio.guitar.data.bean.RechargeScoreConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlipayParams {

    /**
     * Returns key=value; UTF-8 is always supported, so the raw-value fallback is not reached in
     * practice.
     */
    private static String encodeParam(String key, String value, boolean urlEncode) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(key).append("=");

        if (urlEncode) {
            try {
                stringBuilder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                stringBuilder.append(value);
            }
        } else {
            stringBuilder.append(value);
        }
        return stringBuilder.toString();
    }

    /**
     * 构造请求参数
     */
    public static String buildQueryString(Map<String, String> params) {
        // Keys follow the map's iteration order, which a HashMap leaves unspecified; an empty map
        // makes keys.get(-1) throw IndexOutOfBoundsException.
        List<String> keys = new ArrayList<>(params.keySet());
        StringBuilder stringBuilder = new StringBuilder();
        // Every pair but the last gets a trailing &, e.g. {a=1, b=x y} can give a=1&b=x+y.
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            stringBuilder.append(encodeParam(key, params.get(key), true)).append("&");
        }
        String key = keys.get(keys.size() - 1);
        stringBuilder.append(encodeParam(key, params.get(key), true));

        return stringBuilder.toString();
    }

    public static Map<String, String> buildPayParams(RechargeScoreConfig booking) {
        Map<String, String> keyValues = new HashMap<>();
        // app_id
        keyValues.put("app_id", "YOUR_ALIPAY_APP_ID");
        // biz_content
        StringBuilder sb = new StringBuilder();
        // out_trade_no joins the device id and the current millisecond time with a hyphen, so two
        // orders from one device differ unless built in the same millisecond.
        sb.append("{\"timeout_express\":\"300m\",")
                .append("\"product_code\":\"QUICK_MSECURITY_PAY\",")
                .append("\"total_amount\":\"").append(booking.getRechargePrice()).append("\",")
                .append("\"subject\":\"").append(booking.getRechargeDes()).append("\",")
                .append("\"body\":\"爱弹吉他充值").append("\",")
                .append("\"out_trade_no\":\"").append(AppPrefs.getDeviceId()).append("-")
                .append(System.currentTimeMillis()).append("\"}");
        keyValues.put("biz_content", sb.toString());
        // charset
        keyValues.put("charset", "utf-8");
        // method
        keyValues.put("method", "alipay.trade.app.pay");
        // sign_type
        keyValues.put("sign_type", "RSA2");
        // timestamp
        keyValues.put("timestamp", AppUtil.formatTimestamp(System.currentTimeMillis()));
        // version
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * 将所有参数按照其字段名的ASCII码从小到大排序后，使用QueryString的格式（即key1=value1&key2=value2…）拼接并签名。
     */
    public static String signParams(Map<String, String> params, String privateKey, boolean rsa2) {
        List<String> keys = new ArrayList<>(params.keySet());
        // String order compares UTF-16 code units, which equals ASCII order for ASCII keys:
        // app_id, biz_content, charset, method, sign_type, timestamp, version.
        Collections.sort(keys);

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            // Values go into the signed text unencoded; only the signature is URL-encoded
            // afterwards.
            stringBuilder.append(encodeParam(key, params.get(key), false)).append("&");
        }
        String key = keys.get(keys.size() - 1);
        stringBuilder.append(encodeParam(key, params.get(key), false));

        String ret = RsaSigner.sign(stringBuilder.toString(), privateKey, rsa2);
        try {
            ret = URLEncoder.encode(ret, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure yields the bare "sign=".
            ret = "";
        }
        return "sign=" + ret;
    }
}
