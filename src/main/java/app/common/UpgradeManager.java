/*
 * Compares a server-supplied version with the installed package, offers the upgrade in a confirm
 * dialog, downloads the APK over HTTP or HTTPS while a notification shows progress, then launches
 * the system installer. Confirming calls createNotification before posting the URL through
 * handler; that order matters because updateProgress and updateNotification use the notification
 * and manager it creates. DownloadTask streams the body to a timestamped file, publishes progress
 * in steps of 2, and on success cancels notification 1000 and passes the path to
 * installWithPermission. Listener callbacks report whether an update was found, declined or
 * absent.
 */
package app.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kzing.kzing.q27.R;
import com.sylalio.guitar.app.MyApp;
import com.sylalio.guitar.data.bean.VersionInfo;
import com.sylalio.guitar.view.activity.BaseActivity;
import app.ui.dialog.ConfirmDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class UpgradeManager {

    /**
     * Used for package lookups, resources, dialogs and starting activities; installWithPermission
     * also casts it to BaseActivity, so it must be one whenever the install permission has to be
     * requested.
     */
    private Context context;
    /**
     * Null until createNotification assigns it together with notificationManager; each later
     * progress update changes its contentView and re-posts it under id 1000.
     */
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Maximum of the notification progress bar; DownloadTask publishes percentages, so 100 means
     * complete.
     */
    private int maxProgress = 100;
    private DownloadTask downloadTask;
    /**
     * Optional; every call site checks it for null first.
     */
    private UpdateListener listener;
    private Gson gson;

    /**
     * 接收传过来的下载地址，开始下载安装包
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Built with the no-argument constructor, the Handler runs this on the looper of the
            // thread that created the manager; msg.obj carries the download URL set in
            // showUpgradeDialog.
            Toaster.showToast("最新版本正在下载，请稍后...");
            String localPath = (String)msg.obj;
            startDownload(localPath);
            super.handleMessage(msg);
        }
    };

    public UpgradeManager(Context context){
        this.context=context;
        gson=new GsonBuilder().serializeNulls().create();
        FileUtils.isSdCardMounted();
    }

    public interface UpdateListener{
        void onNoUpdate();
        void onCancel();
        void onUpdateFound();
    }

    /**
     * True only when the installed versionCode is strictly lower than the given one; equal codes,
     * or a failed lookup of this package, report no update. E.g. installed 12 against 13 gives
     * true, 13 against 13 gives false.
     */
    private boolean isVersionOlder(int versionCode){
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pi != null && pi.versionCode < versionCode){
            return true;
        } else {
            return false;
        }
    }

    private void updateNotification(String info){
        // Resets the bar to 0 while showing the text; it needs createNotification to have run
        // first.
        notification.contentView.setTextViewText(R.id.notificationInfo,info);
        notification.contentView.setProgressBar(R.id.numberbar,maxProgress,0,false);
        notificationManager.notify(1000,notification);
    }

    private void installApk(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.kzing.kzing.q27.provider", new File(filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets startActivity work even when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.parse("file://" + filePath);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Delegates every hostname check to the platform default verifier of HttpsURLConnection.
     */
    public static final HostnameVerifier defaultHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String urlHostName, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
        }
    };

    public static void installDefaultSslSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
            // Replaces the default factory for every HttpsURLConnection created afterwards in the
            // process, not only the download; a failure is just logged and the previous default
            // stays.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void installWithPermission(final String localPath) {
        // Before Android O no per-app grant exists to check, so the installer is launched
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = MyApp.getContext().getPackageManager().canRequestPackageInstalls();
            if (!b) {
                // The cast assumes context is a BaseActivity; the callback registered next resumes
                // the install once the settings screen returns.
                BaseActivity activity=(BaseActivity)context;
                activity.setActivityResultCallback(new BaseActivity.ActivityResultCallback() {
                    @Override
                    public void onResultCanceled(int requestCode) {
                        Toaster.showToast("缺少权限，无法安装");
                    }

                    @Override
                    public void onResultOk(int requestCode) {
                        // 101 matches the request code passed to startActivityForResult below; the
                        // grant is checked again and the install runs only if it is now present.
                        if (requestCode == 101) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                    && !MyApp.getContext().getPackageManager().canRequestPackageInstalls()) {
                                Toaster.showToast("缺少权限，无法安装");
                            }else{
                                installApk(localPath);
                            }
                        }
                    }
                });
                Uri packageUri = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                activity.startActivityForResult(intent, 101);
            } else {
                installApk(localPath);
            }
        } else {
            installApk(localPath);
        }
    }

    public void startDownload(String url){
        // A new task is created per call because an AsyncTask instance can execute only once; the
        // previous reference is overwritten.
        downloadTask = new DownloadTask();
        downloadTask.execute(url);
    }

    public void updateProgress(int progress,String info){
        // Needs createNotification first; progress is a percentage against maxProgress.
        notification.contentView.setTextViewText(R.id.notificationInfo,info);
        notification.contentView.setProgressBar(R.id.numberbar,maxProgress,progress,false);
        notificationManager.notify(1000,notification);
    }

    private class DownloadTask extends AsyncTask<String,String,String>{
        /**
         * Set once the target path is chosen and read by onPostExecute on success.
         */
        String filePath="";
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn;
                // HTTPS URLs reinstall the default TLS socket factory and attach the delegating
                // hostname verifier before connecting.
                if (url.getProtocol().toUpperCase().equals("HTTPS")) {
                    installDefaultSslSocketFactory();
                    HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                    conn=httpsConn;
                    httpsConn.setHostnameVerifier(defaultHostnameVerifier);
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Header-reported size, used below as the denominator of the percentage.
                int length = conn.getContentLength();

                // A 404 is sent through the catch block, which posts the failure text and returns
                // null.
                if (conn.getResponseCode()==404) {
                    throw new Exception("fail!");
                }

                // The millisecond timestamp gives each download its own file name.
                String fileName = "/guitar_"+System.currentTimeMillis()+".apk";
                FileUtils.createDir("/Guitar/Cache/CacheApk");
                String storePath = FileUtils.getStoragePath()+ "/Guitar/Cache/CacheApk"+fileName;
                filePath=storePath;

                InputStream is = conn.getInputStream();
                FileOutputStream fos=new FileOutputStream(storePath,false);
                byte[] buffer = new byte[1024];
                int len;
                int total=0;
                int process=0;
                while((len = is.read(buffer))!=-1){
                    fos.write(buffer,0,len);
                    /* 每增加2%更新一次进度 */
                    total+=len;
                    // The cast to long keeps total*100 from overflowing int on large files; e.g.
                    // 300,000 of 1,000,000 bytes gives 30.
                    int temp = (int) ((long) total*100/length);
                    // The first read always publishes 2; afterwards a step is published only once
                    // temp reaches process + 2, so process rises by at most 2 per read and can
                    // trail temp after a large read. E.g. process 10 with temp 11 skips, temp 12
                    // publishes 12.
                    if (process != 0) {
                        if (temp - 2 < process) {
                            continue;
                        }
                    }
                    process += 2;
                    publishProgress(process + "");
                }
                conn.disconnect();
                is.close();
                fos.close();
            } catch (Exception e){
                e.printStackTrace();
                updateNotification(context.getString(R.string.downloadFailed));

                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means the catch path already showed the failure text, so the
            // notification stays up and nothing is installed.
            if(result!=null){
                notificationManager.cancel(1000);
                installWithPermission(filePath);
            }
        }

        @Override
        protected void onProgressUpdate(String ...values) {
            int progress=Integer.parseInt(values[0]);

            if (progress >= 100) {
                //下载完成
                updateProgress(Integer.parseInt(values[0]),
                        context.getString(R.string.downloadComplete));
            } else {
                // Published values step by 2, so e.g. 80, 82, 86 and 88 each raise the 80% toast
                // while 84 raises none; the 60, 40 and 20 ranges behave the same way.
                if ((progress >= 80 && progress <= 83) || (progress >= 86 && progress <= 89)) {
                    Toaster.showToast("已下载80%");
                } else if ((progress >= 60 && progress <= 63) || (progress >= 66 && progress <= 69)) {
                    Toaster.showToast("已下载60%");
                } else if ((progress >= 40 && progress <= 43) || (progress >= 46 && progress <= 49)) {
                    Toaster.showToast("已下载40%");
                } else if ((progress >= 20 && progress <= 23) || (progress >= 26 && progress <= 29)) {
                    Toaster.showToast("已下载20%");
                }
                //更新下载进度
                updateProgress(progress,
                        context.getString(R.string.downloading)
                                + progress + "%");
            }
        }
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * A null versionInfo or one not newer than the installed build goes straight to onNoUpdate;
     * otherwise onUpdateFound fires before the dialog appears.
     */
    public void showUpgradeDialog(final VersionInfo versionInfo){
                //版本有更新
                if(versionInfo!=null&&isVersionOlder(versionInfo.getVersionCode())){
                    if (listener != null) {
                       listener.onUpdateFound();
                    }

                    ConfirmDialog confirmDialog=new ConfirmDialog(context, new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onClick(int id) {
                            // Cancel only informs the listener; any other button id starts the
                            // download.
                            if(id==R.id.cancel){
                                if (listener != null) {
                                    listener.onCancel();
                                }
                            }else{
                                /* 发送通知，显示下载进度条 */
                                createNotification();
                                // The URL travels through handler, whose handleMessage starts
                                // DownloadTask; createNotification has already run, so progress
                                // updates find a notification to change.
                                Message msg = new Message();
                                msg.obj=versionInfo.getVersionUrl();
                                handler.sendMessage(msg);
                            }

                        }
                    });
                    confirmDialog.setTitle(context.getString(R.string.upgrade));
                    confirmDialog.setMessage(versionInfo.getVersionValue());
                        /* 当versionType等于2时,不能关闭，取消也不行*/
                    if (versionInfo.getVersionType() == 2) {
                        confirmDialog.setNegativeVisible(false);
                        confirmDialog.setCancelable(false);
                        confirmDialog.setCloseVisible(false);

                          /*  等于1可以关闭*/
                    } else if (versionInfo.getVersionType() == 1) {
                        confirmDialog.setNegativeVisible(true);
                        confirmDialog.setNegativeText("取消");
                        confirmDialog.setCancelable(true);
                    }

                    // For a versionType other than 1 or 2 neither branch runs, so the dialog keeps
                    // the defaults ConfirmDialog has.
                    confirmDialog.show();
                }else{

                    if (listener != null) {
                        listener.onNoUpdate();

                    }
                }
    }

    public void createNotification(){
        //创建一个通知管理器
        notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews;
        // Android O and later need a channel; creating it again with the same id is allowed, so
        // repeated downloads reuse it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel", MyApp.getContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            remoteViews= new RemoteViews(context.getPackageName(), R.layout.notification_download_apk);
            remoteViews.setTextViewText(R.id.notificationInfo,context.getString(R.string.downloadProgress));
            remoteViews.setProgressBar(R.id.numberbar,maxProgress,0,false);
            // The builder only supplies the channel; content view, icon and flags are set on the
            // fields below for both branches.
            notification=new Notification.Builder(context).setChannelId("my_channel").build();
        }else{
            remoteViews= new RemoteViews(context.getPackageName(), R.layout.notification_download_apk);
            remoteViews.setTextViewText(R.id.notificationInfo,context.getString(R.string.downloadProgress));
            remoteViews.setProgressBar(R.id.numberbar,maxProgress,0,false);
            notification=new Notification();
        }
        // An ongoing notification cannot be swiped away, so the bar stays until onPostExecute
        // cancels id 1000.
        notification.flags=Notification.FLAG_ONGOING_EVENT;
        notification.contentView=remoteViews;
        notification.icon= R.mipmap.icon_logo;
        notificationManager.notify(1000,notification);
    }

}
