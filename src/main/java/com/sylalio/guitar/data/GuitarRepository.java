/*
 * Singleton client for the app's JSON server. Each public load, save or submit method calls
 * request with an endpoint path, an optional body and an optional parser. request runs on a cached
 * thread pool, sends the call through send, and unpacks the reply's code. Parsers run on that
 * worker thread and store what they decode in AppPrefs or Preferences before returning it. The
 * callback always runs on the main thread.
 */
package com.sylalio.guitar.data;

import android.os.Handler;
import android.os.Looper;

import app.common.AppPrefs;
import app.common.Callback;
import app.common.Preferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.kzing.kzing.q27.R;
import com.sylalio.guitar.app.MyApp;
import com.sylalio.guitar.data.bean.FeedbackInfo;
import com.sylalio.guitar.data.bean.GuitarInfo;
import com.sylalio.guitar.data.bean.RechargeInfo;
import com.sylalio.guitar.data.bean.RechargeScoreConfig;
import com.sylalio.guitar.data.bean.UserInfo;
import com.sylalio.guitar.data.bean.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务器数据：JSON over HTTP，地址见 R.string.server_url。请求在子线程执行，结果回到主线程：
 * code 0 时为数据，-1 时为错误信息。
 */
public class GuitarRepository {
    /**
     * Created lazily by getInstance; the field initialisers below need MyApp's context, so the
     * first call must come after MyApp.onCreate.
     */
    private static GuitarRepository instance;

    private final Gson gson = new Gson();
    /**
     * Cached pool: concurrent requests each get a thread, and idle threads are reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read once at construction and prefixed to every path in send.
     */
    private final String serverUrl = MyApp.getContext().getString(R.string.server_url);

    /**
     * Turns the reply's "data" element into the object handed to the callback; it may also persist
     * that object.
     */
    private interface Parser {
        Object parse(JsonElement data);
    }

    /**
     * synchronized keeps two threads from building two instances on the first call.
     */
    public static synchronized GuitarRepository getInstance() {
        if (instance == null) {
            instance = new GuitarRepository();
        }
        return instance;
    }

    public void loadUserInfo(String deviceId, Callback callback) {
        // The device ID is URL-encoded because it goes into the query string of a GET.
        request("user?deviceId=" + encode(deviceId), null, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                UserInfo userInfo = gson.fromJson(data, UserInfo.class);
                // Saved before returning, so AppPrefs.getUserInfo is non-null once a load has
                // succeeded.
                AppPrefs.saveUserInfo(userInfo);
                return userInfo;
            }
        }, callback);
    }

    public void updateUserInfo(UserInfo userInfo, Callback callback) {
        request("user", userInfo, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                return gson.fromJson(data, UserInfo.class);
            }
        }, callback);
    }

    public void submitFeedback(FeedbackInfo feedbackInfo, Callback callback) {
        // No parser, so a success reports code 0 with null data.
        request("feedback", feedbackInfo, null, callback);
    }

    public void saveRecharge(RechargeInfo rechargeInfo, Callback callback) {
        request("recharge", rechargeInfo, null, callback);
    }

    public void loadRechargeScoreConfigs(Callback callback) {
        request("prices", null, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                // The TypeToken carries the element type that a plain List.class would lose.
                List<RechargeScoreConfig> configs = gson.fromJson(data, new TypeToken<List<RechargeScoreConfig>>() {
                }.getType());
                Preferences.getInstance().saveRechargeScoreList(configs);
                return configs;
            }
        }, callback);
    }

    /**
     * The reply also names the CDN that the tab images load from.
     */
    public void loadGuitarList(Callback callback) {
        request("guitars", null, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                JsonObject object = data.getAsJsonObject();
                // A reply without "cdnId" makes get return null and getAsString throw; request
                // turns that into code -1.
                AppPrefs.saveCdnId(object.get("cdnId").getAsString());
                List<GuitarInfo> guitars = gson.fromJson(object.get("guitars"), new TypeToken<List<GuitarInfo>>() {
                }.getType());
                Preferences.getInstance().saveGuitarInfoList(guitars);
                return guitars;
            }
        }, callback);
    }

    public void loadVersionInfo(Callback callback) {
        request("version", null, new Parser() {
            @Override
            public Object parse(JsonElement data) {
                VersionInfo versionInfo = gson.fromJson(data, VersionInfo.class);
                Preferences.getInstance().saveVersionInfo(versionInfo);
                return versionInfo;
            }
        }, callback);
    }

    /**
     * GET without a body, else POST of the body as JSON.
     */
    private void request(final String path, final Object body, final Parser parser, final Callback callback) {
        // Every callback, including success, arrives through mainHandler after this worker
        // finishes.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                Object result;
                try {
                    JsonObject reply = JsonParser.parseString(send(path, body)).getAsJsonObject();
                    // Any non-zero server code is passed to the callback unchanged, not mapped to
                    // -1.
                    code = reply.get("code").getAsInt();
                    if (code == 0) {
                        result = parser == null ? null : parser.parse(reply.get("data"));
                    } else {
                        // Failure replies carry a "msg" string, with a fixed fallback text when it
                        // is absent.
                        result = reply.has("msg") ? reply.get("msg").getAsString() : "服务器异常，稍后重试";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = -1;
                    result = "网络异常，请检查网络后重试";
                }
                final int resultCode = code;
                final Object resultData = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(resultCode, resultData);
                    }
                });
            }
        });
    }

    private String send(String path, Object body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        // Connect and read each give up after 10 seconds and throw, which ends in the -1 path.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // A body switches the call to POST with Gson's JSON of the body; without one it stays a
        // GET.
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(gson.toJson(body).getBytes("UTF-8"));
            out.close();
        }
        // For HTTP error statuses this throws instead of returning the error body, so those also
        // become code -1.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Reads in 4 KB chunks until end of stream, then decodes everything as UTF-8.
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        connection.disconnect();
        return bytes.toString("UTF-8");
    }

    private static String encode(String value) {
        try {
            // If encoding throws, the value is returned unencoded.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
