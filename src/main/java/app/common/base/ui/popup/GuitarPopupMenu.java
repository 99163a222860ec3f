/*
 * Long-press popup for a guitar tab with one item. It inflates its own layout, and clicking the
 * item dismisses the popup before calling the supplied listener. showAt places the popup at an
 * offset measured from a view's top-left corner.
 */
package app.common.base.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.kzing.kzing.q27.R;

/**
 * 吉他谱长按菜单，只有一项“从这里开始”
 */
public class GuitarPopupMenu extends PopupWindow {

    public interface OnMenuItemClickListener {
        void onMenuItemClick();
    }

    public GuitarPopupMenu(Context context, final OnMenuItemClickListener listener) {
        // The final true makes the popup focusable, so it takes touches and back presses while
        // shown.
        super(LayoutInflater.from(context).inflate(R.layout.popup_guitar_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with focusability, a tap outside the popup closes it.
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.startHereTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener never runs with the menu still on screen.
                dismiss();
                listener.onMenuItemClick();
            }
        });
    }

    /**
     * x and y are relative to the view's top left corner.
     */
    public void showAt(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // NO_GRAVITY makes the coordinates the popup's top-left corner in window space, e.g. a
        // view at (100, 300) with x=20, y=40 puts it at (120, 340).
        showAtLocation(view, Gravity.NO_GRAVITY, location[0] + x, location[1] + y);
    }
}
