/*
 * Drives the feedback screen through the running app and the local test server. The commit button
 * stays disabled until the text box holds text. A commit posts the text, which the server appends
 * to feedback.jsonl, then shows a success toast and closes the screen. With the server stopped,
 * the commit instead toasts a network error, and the screen stays open with the typed text kept.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.kzing.kzing.q27.R;
import com.sylalio.guitar.AppTestBase;
import com.sylalio.guitar.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest extends AppTestBase {

    @Test
    public void feedbackReachesTheServerAndGoesBack() throws Exception {
        FeedbackFragment fragment = open(R.id.feedbackBtn);
        EditText editText = fragment.getView().findViewById(R.id.editText);
        assertFalse(fragment.getView().findViewById(R.id.commitBtn).isEnabled());
        editText.setText("第三根弦的谱子不对");
        assertTrue(fragment.getView().findViewById(R.id.commitBtn).isEnabled());

        fragment.getView().findViewById(R.id.commitBtn).performClick();
        TestServer.waitUntil(() -> shownFragment() == null);
        assertTrue(TestServer.read("feedback.jsonl").contains("第三根弦的谱子不对"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheServerDownTheErrorIsToastedAndTheTextStays() throws Exception {
        FeedbackFragment fragment = open(R.id.feedbackBtn);
        // Stopped only after the screen is open, so the commit request is the only one that meets
        // the dead server.
        TestServer.stop();
        EditText editText = fragment.getView().findViewById(R.id.editText);
        editText.setText("没有网络");
        fragment.getView().findViewById(R.id.commitBtn).performClick();
        TestServer.waitUntil(() -> "网络异常，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(fragment, shownFragment());
        assertEquals("没有网络", editText.getText().toString());
    }
}
