/*
 * Drives the recharge screen of the running app against the local test server and a payment task
 * whose next answer a test can set. The screen lists four server prices in ascending order with
 * the first checked, and a tap moves the check. Paying adds the chosen offer's score to the saved
 * user info, stores the user on the server, records the recharge and closes the screen. A failed
 * score upload is retried without adding the score twice, and a tap before the user is known
 * fetches the user instead of opening the screen.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.common.AppPrefs;
import app.common.Preferences;

import com.google.gson.Gson;
import com.kzing.kzing.q27.R;
import com.sylalio.guitar.AppTestBase;
import com.sylalio.guitar.TestServer;
import com.sylalio.guitar.data.bean.UserInfo;
import com.sylalio.guitar.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest extends AppTestBase {

    private RecyclerView openList() throws InterruptedException {
        RechargeFragment fragment = open(R.id.rechargeBtn);
        final RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // The list counts as loaded only once all four server offers are bound as child rows.
        TestServer.waitUntil(() -> list.getChildCount() == 4);
        return list;
    }

    private static String price(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.moneyTv)).getText().toString();
    }

    private static boolean checked(RecyclerView list, int i) {
        // A row counts as checked when its oneLayout is in the selected state.
        return list.getChildAt(i).findViewById(R.id.oneLayout).isSelected();
    }

    @Test
    public void listsTheServersPricesSortedFirstCheckedAndATapMovesTheCheck() throws Exception {
        RecyclerView list = openList();
        assertEquals("￥6", price(list, 0));
        assertEquals("￥6.5", price(list, 1));
        assertEquals("￥30", price(list, 2));
        assertEquals("￥98", price(list, 3));
        assertTrue(checked(list, 0));

        list.getChildAt(2).findViewById(R.id.oneLayout).performClick();
        TestServer.waitUntil(() -> checked(list, 2));
        assertFalse(checked(list, 0));

        // otherTv opens a dialog whose confirm button copies the service id to the clipboard.
        shownFragment().getView().findViewById(R.id.otherTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("demo_service_id", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void unpaidAnswerToastsAndClosesTheLoadingDialog() throws Exception {
        openList();
        // With no answer set beforehand, the payment ends unpaid: a failure toast, the loading
        // dialog closed and nothing written to recharges.jsonl.
        shownFragment().getView().findViewById(R.id.commitBtn).performClick();
        TestServer.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestServer.read("recharges.jsonl").isEmpty());
    }

    @Test
    public void paidAnswerAddsTheScoreOnceStoresTheRechargeAndGoesBack() throws Exception {
        RecyclerView list = openList();
        list.getChildAt(1).findViewById(R.id.oneLayout).performClick();
        TestServer.waitUntil(() -> checked(list, 1));
        // 9000 is the answer that this test expects the screen to treat as paid.
        com.alipay.sdk.app.PayTask.answerNextWith("9000");
        shownFragment().getView().findViewById(R.id.commitBtn).performClick();
        TestServer.waitUntil(() -> shownFragment() == null);
        TestServer.waitUntil(() -> !TestServer.read("recharges.jsonl").isEmpty());

        // The new score must agree in the saved user info, in the score getter and in the user
        // file stored on the server.
        assertEquals(70, AppPrefs.getUserInfo().getUserScore());
        assertEquals(70, AppPrefs.getScore());
        String stored = TestServer.read("users/" + AppPrefs.getDeviceId() + ".json");
        assertTrue(stored, stored.contains("\"userScore\":70"));
        assertTrue(TestServer.read("recharges.jsonl").contains("\"rechargePrice\":\"6.5\""));
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedScoreUpdateIsRetriedWithoutAddingTheScoreAgain() throws Exception {
        openList();
        RechargeFragment fragment = (RechargeFragment) shownFragment();
        // Stopped after the list has loaded, so only the score upload that follows the payment
        // fails.
        TestServer.stop();
        com.alipay.sdk.app.PayTask.answerNextWith("9000");
        fragment.getView().findViewById(R.id.commitBtn).performClick();
        // retryCount is the fragment's own counter, and one failed upload raises it to 1.
        TestServer.waitUntil(() -> fragment.retryCount == 1);
        Thread.sleep(300);
        TestServer.start();
        TestServer.waitUntil(() -> shownFragment() == null);
        // A successful upload resets the counter, and a score of 60 with the first offer checked
        // shows that the score was added only once across the retry.
        assertTrue(fragment.retryCount == 0);
        assertEquals(60, AppPrefs.getUserInfo().getUserScore());
    }

    @Test
    public void aTapBeforeTheUserIsKnownAsksTheServerForItFirst() throws Exception {
        // a first start with the server down
        controller.destroy();
        TestServer.stop();
        // An empty stored userInfo makes the restarted app start with no known user.
        Preferences.getInstance().putString("userInfo", "");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The failed user fetch at start shows a toast; resetting the toasts makes the next wait
        // need a fresh one.
        TestServer.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        ShadowToast.reset();
        activity.findViewById(R.id.rechargeBtn).performClick();
        TestServer.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        // With no user info the tap opens no screen and only toasts.
        assertNull(shownFragment());

        TestServer.start();
        activity.findViewById(R.id.rechargeBtn).performClick();
        // Once the server is back, the tap fetches the user but still opens no screen; openList
        // then shows that the next tap does.
        TestServer.waitUntil(() -> AppPrefs.getUserInfo() != null);
        assertNull(shownFragment());
        openList();
    }

    @Test
    public void aVipUserIsSentBack() throws Exception {
        // Saved VIP user info is enough: the tap toasts that no recharge is needed, and the screen
        // closes with its container hidden.
        AppPrefs.saveUserInfo(new Gson().fromJson("{\"deviceId\":\"vip\",\"userScore\":5,\"vip\":true}", UserInfo.class));
        activity.findViewById(R.id.rechargeBtn).performClick();
        TestServer.waitUntil(() -> "您已是VIP无需充值".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.waitUntil(() -> shownFragment() == null);
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentContainer).getVisibility());
    }
}
