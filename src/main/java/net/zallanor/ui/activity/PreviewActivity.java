/*
 * Shows the image at EXTRA_PATH with Picasso. When that path has a screenshot record, it gathers
 * all screenshots recorded for the same page, so each tap advances to the next one and wraps to
 * the first. A path with no record, or one missing from its page's list, is appended to the list
 * so it can still be shown.
 */
package net.zallanor.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zallanor.R;
import net.zallanor.data.model.ScreenshotDBEntity;
import net.zallanor.db.zallaNorDBHelper;

/**
 * Shows one image large. For a screenshot of the app, a tap on the image moves on to the next
 * screenshot of the same page.
 */
public class PreviewActivity extends Activity {

    public static final String EXTRA_PATH = "image_path";

    /**
     * Paths in the order the helper returns them; never empty after onCreate, because the opened
     * path is added when it is absent.
     */
    private final List<String> mPaths = new ArrayList<>();
    private int mIndex;
    private ImageView mImageView;
    private TextView mNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zallanor_activity_preview);
        setTitle("预览");
        mImageView = findViewById(R.id.zallanor_iv_preview);
        mNameView = findViewById(R.id.zallanor_tv_name);

        String path = getIntent().getStringExtra(EXTRA_PATH);
        ScreenshotDBEntity info = zallaNorDBHelper.getInstance().getTargetScreenshotInfo(path);
        if (info != null) {
            mPaths.addAll(zallaNorDBHelper.getInstance().getScreenshotsByPageId(info.getPageId()));
        }
        // For example, page list [a, b, c] opened at b gives index 1; opened at d, which is not
        // listed, gives [a, b, c, d] and index 3.
        mIndex = mPaths.indexOf(path);
        if (mIndex < 0) {
            mPaths.add(path);
            mIndex = mPaths.size() - 1;
        }
        // The modulo wraps the last image back to the first; with a single path, every tap reloads
        // the same image.
        mImageView.setOnClickListener(v -> show((mIndex + 1) % mPaths.size()));
        show(mIndex);
    }

    private void show(int index) {
        mIndex = index;
        File file = new File(mPaths.get(index));
        // The counter is 1-based; for example, index 1 of 3 shows (2/3).
        mNameView.setText(file.getName() + "（" + (index + 1) + "/" + mPaths.size() + "）");
        // fit() waits until the view is measured, and centerInside scales the image to fit inside
        // it while keeping its aspect ratio.
        Picasso.with(this).load(file).fit().centerInside().into(mImageView);
    }
}
