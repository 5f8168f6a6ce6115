package net.zallanor.ui.activity;

import android.view.View;
import android.widget.TextView;

import net.zallanor.R;
import net.zallanor.common.Const;

/**
 * Rates the whole translation of the target language with the same stars and feedback. The
 * presenter reports no result for this request, so the screen closes as soon as it is sent.
 */
public class EvaluateAllActivity extends EvaluateActivity {

    @Override
    protected void showTexts() {
        setTitle("评价全部翻译");
        ((TextView) findViewById(R.id.zallanor_tv_code)).setText("请为当前语言（" + Const.TARGET_LAN + "）的全部翻译评分");
        findViewById(R.id.zallanor_tv_content).setVisibility(View.GONE);
        findViewById(R.id.zallanor_tv_server_text).setVisibility(View.GONE);
    }

    @Override
    protected void submit(int star, String feedback) {
        mPresenter.submitEvaluationForAll(star, feedback);
        onEvaluationSubmitted();
    }
}
