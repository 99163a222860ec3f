/*
 * Shows short toasts through one shared Toast that is created on first use and then reused by
 * changing its text.
 */
package app.common;

import android.widget.Toast;

import com.sylalio.guitar.app.MyApp;

/**
 * 吐司工具类
 */

public class Toaster {
    private static Toast toast;
    private static long lastShownTime;
    private static String lastMessage;

    public static void showToast(String message) {
        long currentTime;
        if (toast == null) {
            toast = Toast.makeText(MyApp.getContext(), message, Toast.LENGTH_SHORT);
            toast.show();
            currentTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            // A repeat of the last message is shown again only if the clock advanced since the
            // previous call; the first message never sets lastMessage, so its first repeat goes
            // through the text-change branch.
            if (message.equals(lastMessage)) {
                if (currentTime - lastShownTime > 0) {
                    toast.show();
                }
            } else {
                lastMessage = message;
                toast.setText(message);
                toast.show();
            }
        }
        lastShownTime = currentTime;
    }
}
