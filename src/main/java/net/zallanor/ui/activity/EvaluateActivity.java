/*
 * Builds the rating screen, creates an EvaluatePresenter and attaches itself as its view, then
 * calls the overridable showTexts to fill the labels and request the server text for the code.
 * Submitting reads the star bar, refuses zero stars with a toast, and passes the stars and
 * feedback to the overridable submit. EvaluateAllActivity overrides both showTexts and submit to
 * rate a whole language instead.
 */
package net.zallanor.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import net.zallanor.R;
import net.zallanor.base.mvp.IView;
import net.zallanor.logic.presenter.EvaluatePresenter;

/**
 * Rates one string: shows the code, the text the host passed and the server's text, then submits
 * a star rating (one to five) with optional feedback.
 */
public class EvaluateActivity extends Activity implements IView {

    /**
     * Protected so subclasses can send other requests through the same presenter.
     */
    protected EvaluatePresenter mPresenter;
    private String mCode;
    private String mContent;
    private TextView mServerText;
    private RatingBar mStarBar;
    private EditText mFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zallanor_activity_evaluate);
        mStarBar = findViewById(R.id.zallanor_rb_star);
        mFeedback = findViewById(R.id.zallanor_et_feedback);
        mFeedback.setHint("请输入您的反馈（选填）");
        Button submit = findViewById(R.id.zallanor_btn_submit);
        submit.setText("提交");
        submit.setOnClickListener(v -> {
            // The cast drops fractions; for example, 2.5 stars becomes 2, and 0.5 becomes 0 and is
            // refused.
            int star = (int) mStarBar.getRating();
            if (star < 1) {
                Toast.makeText(this, "请先选择评分星级", Toast.LENGTH_SHORT).show();
                return;
            }
            submit(star, mFeedback.getText().toString());
        });
        // showTexts calls the presenter, so the presenter has to be created and attached before
        // it.
        mPresenter = new EvaluatePresenter(this);
        mPresenter.attachView(this);
        showTexts();
    }

    /**
     * Fills the three text rows above the stars.
     */
    protected void showTexts() {
        setTitle("评价翻译");
        mCode = getIntent().getStringExtra("evaluate_code");
        mContent = getIntent().getStringExtra("evaluate_content");
        ((TextView) findViewById(R.id.zallanor_tv_code)).setText("词条：" + mCode);
        ((TextView) findViewById(R.id.zallanor_tv_content)).setText("当前文本：" + mContent);
        mServerText = findViewById(R.id.zallanor_tv_server_text);
        mServerText.setText("后台文本：加载中…");
        // The answer arrives later through onStringRetrieved, which replaces the loading text.
        mPresenter.getStringByCode(mCode);
    }

    protected void submit(int star, String feedback) {
        mPresenter.submitEvaluation(mCode, mContent, star, feedback);
    }

    public void onStringRetrieved(String stringContent) {
        mServerText.setText("后台文本：" + stringContent);
    }

    /**
     * Ends the screen after the thank-you toast; EvaluateAllActivity calls it right after sending
     * its request.
     */
    public void onEvaluationSubmitted() {
        Toast.makeText(this, "评价已提交，感谢您的反馈", Toast.LENGTH_SHORT).show();
        finish();
    }
}
