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
        rx.b_2.d(urlString).f(new rx.j.f<String, Object>() {
            @Override
            public Void call(String url) {
                // Any failure while reading or writing is caught and printed here, and call still
                // returns null.
                try {
                    InputStream inputStream = openStream(url);
                    // Plain concatenation, so folderPath must end with a separator.
                    FileOutputStream outputStream = new FileOutputStream(new File(folderPath + fileName));
                    byte buffer[] = new byte[1024];
                    while (true) {
                        int count = inputStream.read(buffer);
                        if (count == -1)
                            break;
                        outputStream.write(buffer, 0, count);
                        outputStream.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).g(rx.i.b.a_2.b()).q(rx.n.a_2.d()).n(new rx.g<Object>() {
            @Override
            public void a() {

            }

            @Override
            public void onError(Throwable e) {
                if (listener != null)
                    listener.onDownloadFailed("下载异常");
            }

            @Override
            public void onNext(Object o) {
                // The listener gets null for both url and file.
                if (listener != null)
                    listener.onDownloaded(null, null);
            }
        });
    }

    /**
     * The cast requires an http or https URL. Other schemes throw ClassCastException.
     */
    public InputStream openStream(String url) throws IOException {
        return ((HttpURLConnection) (new URL(url)).openConnection()).getInputStream();
    }

    public interface DownloadListener {
        void onDownloaded(String url, File file);

        void onDownloadFailed(String result);
    }

}
