/*
 * Lists the app's own screenshots together with the device gallery's images in one adapter and
 * uploads whichever images are checked. The app's screenshots arrive through
 * updateScreenshotGroupList. The gallery images come from G2GLoaderCallback, which starts only
 * once read permission is granted. Each checked image starts one ScreenshotPresenter upload, and
 * onCodeSyncSuccessful and dismissUploadingDialog each count one upload as ended on a shared
 * counter that closes the progress dialog. The presenter is created and attached in onCreate,
 * before onResume first asks it for images.
 */
package net.zallanor.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;

import java.io.File;
import java.util.List;

import net.zallanor.R;
import net.zallanor.base.mvp.IView;
import net.zallanor.data.model.ScreenshotEntity;
import net.zallanor.data.model.ScreenshotGroupEntity;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.logic.presenter.ScreenshotPresenter;
import net.zallanor.ui.adapter.ScreenshotGroupAdapter;
import net.zallanor.ui.callback.G2GLoaderCallback;

/**
 * Lists the app's screenshots and the gallery's images, and uploads the selected ones with the
 * page codes of each.
 */
public class SelectScreenshotActivity extends Activity implements IView {

    /**
     * The same id starts the loader and destroys it in onDestroy.
     */
    private static final int GALLERY_LOADER_ID = 0;
    /**
     * Matched in onRequestPermissionsResult to restart the gallery load after a grant.
     */
    private static final int REQUEST_GALLERY_PERMISSION = 1;

    private ScreenshotPresenter mPresenter;
    private ScreenshotGroupAdapter mAdapter;
    private ProgressDialog mUploadingDialog;
    /** Uploads started and not yet ended. */
    private int mUploadingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zallanor_activity_select_screenshot);
        setTitle("选择截图");
        mAdapter = new ScreenshotGroupAdapter(this);
        ((ListView) findViewById(R.id.zallanor_lv_screenshots)).setAdapter(mAdapter);
        Button upload = findViewById(R.id.zallanor_btn_upload);
        upload.setText("上传");
        upload.setOnClickListener(v -> uploadSelectedImages());

        // Created and attached here because onResume runs after onCreate and calls getAllImages on
        // it.
        mPresenter = new ScreenshotPresenter(this);
        mPresenter.attachView(this);
        loadGalleryImages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also after the info screen, which may have changed or deleted a screenshot.
        mPresenter.getAllImages(mAdapter.getSelectedImages());
    }

    @Override
    protected void onDestroy() {
        // Stops the loader from delivering rows to an adapter whose activity is gone.
        LoaderManager.getInstance(this).destroyLoader(GALLERY_LOADER_ID);
        // Closes a dialog still showing when the activity is destroyed mid-upload.
        if (mUploadingDialog != null) mUploadingDialog.dismiss();
        super.onDestroy();
    }

    private void loadGalleryImages() {
        // READ_MEDIA_IMAGES applies from API 33, and older versions use READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Runtime permissions exist only from API 23, and below that the loader starts directly.
        // When permission is missing this returns, and loading resumes from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_GALLERY_PERMISSION);
            return;
        }
        LoaderManager.getInstance(this).initLoader(GALLERY_LOADER_ID, null, new G2GLoaderCallback(this, mAdapter));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so only the first result is read. On denial the
        // gallery groups stay empty while the app's screenshots are still listed.
        if (requestCode == REQUEST_GALLERY_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadGalleryImages();
        }
    }

    private void uploadSelectedImages() {
        List<ScreenshotEntity> selected = mAdapter.getSelectedImages();
        if (selected.isEmpty()) {
            Toast.makeText(this, "请先选择要上传的截图", Toast.LENGTH_SHORT).show();
            return;
        }
        // The counter starts at the number of uploads. For example, with 3 checked images it goes
        // 3, 2, 1, 0 as each upload ends, and the dialog closes at 0.
        mUploadingCount = selected.size();
        // Indeterminate and cancelable, so the back key can close the dialog while uploads go on.
        mUploadingDialog = ProgressDialog.show(this, null, "正在上传…", true, true);
        for (ScreenshotEntity image : selected) {
            mPresenter.uploadScreenshotToCDN(new File(image.getPath()));
        }
    }

    /**
     * Passes false so these groups replace only the app's own screenshots and the gallery groups
     * are kept.
     */
    public void updateScreenshotGroupList(List<ScreenshotGroupEntity> screenshotGroupList) {
        mAdapter.update(screenshotGroupList, false);
    }

    /**
     * The screenshot and its codes reached the server: its record and file go.
     */
    public void onCodeSyncSuccessful(File file) {
        // The record is deleted by the same path the file was uploaded from.
        zallaNorDBHelper.getInstance().deleteScreenshotRecord(file.getPath());
        file.delete();
        // Reloads the app's screenshots, passing the current selection along.
        mPresenter.getAllImages(mAdapter.getSelectedImages());
        onUploadEnded();
    }

    /**
     * The presenter's sign that one upload ended without success; the dialog stays while others run.
     */
    public void dismissUploadingDialog() {
        onUploadEnded();
    }

    /**
     * Shared by success and failure, so every ended upload counts once either way.
     */
    private void onUploadEnded() {
        mUploadingCount--;
        // Uses <= 0 so extra calls beyond the count still close the dialog. The null check covers
        // calls after it was already closed.
        if (mUploadingCount <= 0 && mUploadingDialog != null) {
            mUploadingDialog.dismiss();
            mUploadingDialog = null;
        }
    }
}
