/*
 * Downloads a URL to a local file on an RxJava pipeline: the copy runs on the io scheduler, and
 * the outcome is delivered to the DownloadListener on the Android main thread. The listener field
 * is read only when the result arrives, so a listener set after download starts still gets it.
 * Each download call starts its own independent subscription.
 */
package app.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器
 */
public class Downloader {
    private DownloadListener listener;
    private StringBuffer textBuffer = new StringBuffer(); // 字符串缓冲区
    private BufferedReader reader = null;

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    //根据URL下载文件，保存为 folderPath + fileName
    public void download(String urlString, String folderPath, String fileName) {
        rx.Observable.just(urlString).map(new rx.functions.Func1<String, File>() {
            @Override
            public File call(String url) {
                // Any failure while reading or writing (an HTTP error status such as 404 included, as
                // getInputStream throws for it) is passed on to onError. Both streams are closed.
                // Plain concatenation, so folderPath must end with a separator.
                File file = new File(folderPath + fileName);
                try (InputStream inputStream = openStream(url);
                     FileOutputStream outputStream = new FileOutputStream(file)) {
                    byte buffer[] = new byte[1024];
                    while (true) {
                        int count = inputStream.read(buffer);
                        if (count == -1)
                            break;
                        outputStream.write(buffer, 0, count);
                        outputStream.flush();
                    }
                } catch (Exception e) {
                    throw rx.exceptions.Exceptions.propagate(e);
                }
                return file;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new rx.Subscriber<File>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Every failure, whatever its cause, is reported with the same fixed message; the
                // exception itself is not passed on.
                if (listener != null)
                    listener.onDownloadFailed("下载异常");
            }

            @Override
            public void onNext(File file) {
                if (listener != null)
                    listener.onDownloaded(urlString, file);
            }
        });
    }

    public InputStream openStream(String url) throws IOException {
        // Opens a connection and returns its response body stream; the cast assumes an http or
        // https URL.
        return ((HttpURLConnection) (new URL(url)).openConnection()).getInputStream();
    }

    public interface DownloadListener {
        void onDownloaded(String url, File file);

        void onDownloadFailed(String result);
    }

}
