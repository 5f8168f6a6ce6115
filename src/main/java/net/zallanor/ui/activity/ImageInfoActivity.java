/*
 * Looks up the screenshot record by the file path passed as EXTRA_PATH and shows its page id,
 * creation time, capture mode and related codes. When no record exists, it shows a toast and
 * finishes at once. Saving accepts the edited codes only if they parse as a JSON array and writes
 * the trimmed text back to the record. Deleting removes the database record, then the image file,
 * then closes the screen.
 */
package net.zallanor.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.zallanor.R;
import net.zallanor.data.model.ScreenshotDBEntity;
import net.zallanor.db.screenshot.table.ScreenshotTable;
import net.zallanor.db.zallaNorDBHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One screenshot's page, time, mode and codes; the codes can be changed, and the screenshot
 * deleted with its record.
 */
public class ImageInfoActivity extends Activity {

    /**
     * Intent extra holding the image path, which is also the key of the screenshot record.
     */
    public static final String EXTRA_PATH = "image_path";

    private String mPath;
    private EditText mCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra(EXTRA_PATH);
        // Read once on create; only the path is kept, not the record.
        ScreenshotDBEntity info = zallaNorDBHelper.getInstance().getTargetScreenshotInfo(mPath);
        if (info == null) {
            // A gallery image, or a screenshot whose record is gone.
            Toast.makeText(this, "未找到该截图的记录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.zallanor_activity_image_info);
        setTitle("截图详情");
        ((TextView) findViewById(R.id.zallanor_tv_page)).setText("页面：" + info.getPageId());
        // createTime is passed to Date as epoch milliseconds and formatted in the device's default
        // locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(info.getCreateTime()));
        ((TextView) findViewById(R.id.zallanor_tv_time)).setText("时间：" + time);
        // Any mode other than the auto constant is shown as manual.
        boolean isAuto = info.getScreenshotMode() == ScreenshotTable.SCREENSHOT_MODE_AUTO;
        ((TextView) findViewById(R.id.zallanor_tv_mode)).setText("模式：" + (isAuto ? "自动截图" : "手动截图"));
        mCodes = findViewById(R.id.zallanor_et_codes);
        mCodes.setText(info.getRelatedCodes());

        Button save = findViewById(R.id.zallanor_btn_save);
        save.setText("保存词条");
        save.setOnClickListener(v -> saveCodes());
        Button delete = findViewById(R.id.zallanor_btn_delete);
        delete.setText("删除截图");
        delete.setOnClickListener(v -> deleteScreenshot());
    }

    private void saveCodes() {
        // Trimmed before validation, and the trimmed text is what gets stored.
        String codes = mCodes.getText().toString().trim();
        try {
            // Parsed only to validate; the text itself is stored. An empty string or an object
            // like {} fails to parse, while [] is accepted.
            new JSONArray(codes);
        } catch (JSONException e) {
            Toast.makeText(this, "词条格式有误，请输入JSON数组，如 [\"code1\",\"code2\"]", Toast.LENGTH_SHORT).show();
            return;
        }
        zallaNorDBHelper.getInstance().updateRelatedCodes(mPath, codes);
        Toast.makeText(this, "词条已保存", Toast.LENGTH_SHORT).show();
    }

    private void deleteScreenshot() {
        // The record goes first and the file second; the result of the file delete is not used.
        zallaNorDBHelper.getInstance().deleteScreenshotRecord(mPath);
        new File(mPath).delete();
        Toast.makeText(this, "截图已删除", Toast.LENGTH_SHORT).show();
        finish();
    }
}
