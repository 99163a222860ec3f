/*
 * Opens the scrolling guitar-sheet screen for a GuitarInfo, passed as a Serializable extra under
 * "bean_key"; a null GuitarInfo is only logged and nothing is started.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylalio.guitar.data.bean.GuitarInfo;
import com.sylalio.guitar.view.activity.GuitarScrollActivity;

/**
 * 打开吉他谱的通用方法组件
 */

public class GuitarLauncher {

    public static void openGuitarScroll(Context context, GuitarInfo guitarInfo) {
        if (guitarInfo == null) {
            Logger.log("吉他谱不能为空");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean_key", guitarInfo);
        Intent intent = new Intent(context, GuitarScrollActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
