/*
 * Tests the two evaluation screens. evaluateString opens EvaluateActivity, which shows the code,
 * the host's text and the server's text. evaluateAllStrings opens EvaluateAllActivity. Neither
 * screen submits without a star rating: each shows a toast, sends nothing and stays open. With a
 * star and feedback, each posts JSON carrying the rating, the feedback, the user id from
 * updateUserInfo and the pack's publish version. One test runs both screens, because init state
 * persists across the class.
 */
package net.zallanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.zallanor.R;
import net.zallanor.TestSupport;
import net.zallanor.common.API;
import net.zallanor.config.UserConfig;
import net.zallanor.init.zallaNor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EvaluateActivityTest {

    /**
     * Kept in a field so submitWithoutStar can inspect the stub's received requests.
     */
    private StubServer server;

    /** One test, since zallaNor is initialised once per class. */
    @Test
    public void bothEvaluationScreensOpenAndSubmitWithUserAndVersion() throws Exception {
        server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean prepared = new AtomicBoolean();
        zallaNor.setOnTranslationPreparedCallback((ok, error) -> prepared.set(ok));
        zallaNor.init(app, "key", "en", false);
        // The flag starts false, so the wait ends only on a successful preparation.
        TestSupport.await(prepared::get);
        zallaNor.updateUserInfo(new UserConfig.Builder().setUserId("tester-7").setUserName("Tester")
                .setServerId("s1").setUserTags("qa").setCustomData("{}").build());

        // One string: the host's text and the server's text are shown.
        zallaNor.evaluateString("btn_ok", "OK!");
        Activity one = open(app, EvaluateActivity.class);
        assertTrue(text(one, R.id.zallanor_tv_code).contains("btn_ok"));
        assertTrue(text(one, R.id.zallanor_tv_content).contains("OK!"));
        // The server's text arrives asynchronously, after the screen is set up.
        TestSupport.await(() -> text(one, R.id.zallanor_tv_server_text).contains("Okay"));

        submitWithoutStar(one, API.EVALUATE_STRING_URL);
        ((RatingBar) one.findViewById(R.id.zallanor_rb_star)).setRating(4);
        ((EditText) one.findViewById(R.id.zallanor_et_feedback)).setText("太生硬");
        one.findViewById(R.id.zallanor_btn_submit).performClick();
        // This screen finishes only after submitting, so the request count is checked once it is
        // finishing.
        TestSupport.await(one::isFinishing);
        assertEquals(1, server.received(API.EVALUATE_STRING_URL).size());
        JSONObject body = new JSONObject(server.received(API.EVALUATE_STRING_URL).get(0));
        assertSubmitted(body, 4, "太生硬");
        assertEquals("btn_ok", body.getString("stringId"));
        assertEquals("OK!", body.getString("stringContent"));

        // The whole language.
        zallaNor.evaluateAllStrings();
        Activity all = open(app, EvaluateAllActivity.class);
        submitWithoutStar(all, API.EVALUATE_ALL_STRINGS_URL);
        ((RatingBar) all.findViewById(R.id.zallanor_rb_star)).setRating(2);
        ((EditText) all.findViewById(R.id.zallanor_et_feedback)).setText("还不错");
        all.findViewById(R.id.zallanor_btn_submit).performClick();
        // Unlike the single-string screen, this one is already finishing right after the click,
        // and its request is awaited afterwards.
        assertTrue(all.isFinishing());
        TestSupport.await(() -> server.received(API.EVALUATE_ALL_STRINGS_URL).size() == 1);
        assertSubmitted(new JSONObject(server.received(API.EVALUATE_ALL_STRINGS_URL).get(0)), 2, "还不错");
    }

    /**
     * Takes the next activity started from the application, checks its target, and builds the
     * screen from that intent so its extras reach it.
     */
    private static Activity open(Application app, Class<? extends Activity> screen) throws Exception {
        TestSupport.settle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Clicks submit while the rating is still unset and checks that nothing was posted, the screen
     * stays open and the rating toast appears.
     */
    private void submitWithoutStar(Activity screen, String path) throws Exception {
        screen.findViewById(R.id.zallanor_btn_submit).performClick();
        TestSupport.settle();
        assertTrue(server.received(path).isEmpty());
        assertFalse(screen.isFinishing());
        assertEquals("请先选择评分星级", ShadowToast.getTextOfLatestToast());
    }

    private static void assertSubmitted(JSONObject body, int star, String feedback) throws Exception {
        assertEquals(star, body.getInt("star"));
        assertEquals(feedback, body.getString("feedbackContent"));
        assertEquals("tester-7", body.getString("userId"));
        // "2" is the version the stub's English pack is recorded under after init.
        assertEquals("2", body.getString("publishVersion"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
