/*
 * Tests the screenshot-selection screen. It merges SDK screenshots, kept as files with database
 * rows, with gallery images from MediaStore; a fake provider serves the gallery. The list is
 * grouped under date headers, newest first. A tap on an image opens a preview that steps through
 * the page's other shots. Uploading the selected shots posts each image and its page-code mapping,
 * then removes the files and rows. The info screen edits codes, rejecting text that is not JSON,
 * and deletes a shot. The loader callback takes a gallery image with no name and keeps an existing
 * selection. The steps reuse one activity controller and the files left by earlier steps.
 */
package net.zallanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zallanor.R;
import net.zallanor.TestSupport;
import net.zallanor.common.API;
import net.zallanor.data.model.ScreenshotEntity;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.init.zallaNor;
import net.zallanor.ui.adapter.ScreenshotGroupAdapter;
import net.zallanor.ui.callback.G2GLoaderCallback;
import net.zallanor.utils.DateFormatUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SelectScreenshotActivityTest {

    /** Seconds: the gallery image is two days newer than the screenshots. */
    private static final long GALLERY_ADDED = System.currentTimeMillis() / 1000 + 2 * 86400;

    /** The device gallery: one image. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores selection and sort and returns one row. Its values are placed in projection
         * order, so they line up only when the projection is data path, display name and date
         * added, as in the cursor built later.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/holiday.jpg", "holiday.jpg", GALLERY_ADDED});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void listsSelectsUploadsPreviewsAndEditsScreenshots() throws Exception {
        StubServer server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean prepared = new AtomicBoolean();
        zallaNor.setOnTranslationPreparedCallback((ok, error) -> prepared.set(ok));
        zallaNor.init(app, "key", "en", false);
        TestSupport.await(prepared::get);
        // Registering under MediaStore's authority routes the screen's image queries to the fake
        // gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Without READ_MEDIA_IMAGES, the screen would not query the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        long now = System.currentTimeMillis();
        // Two shots of the same page, 1 ms apart: the manual one with two codes and the automatic
        // one with one.
        File manual = screenshot(app, "home", now, "[\"btn_ok\",\"app_title\"]", false);
        File auto = screenshot(app, "home", now + 1, "[\"btn_cancel\"]", true);

        ActivityController<SelectScreenshotActivity> controller = Robolectric.buildActivity(SelectScreenshotActivity.class).setup();
        SelectScreenshotActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.zallanor_lv_screenshots);
        // names counts only entity items, so 3 means the gallery image plus both shots; date
        // headers are strings and are skipped.
        TestSupport.await(() -> names(list).size() == 3);
        // Newest date first: the gallery's image, then today's screenshots.
        ListAdapter adapter = list.getAdapter();
        // Index 0 is the header for the gallery date, which is two days later. Index 2 is today's
        // header, made from the time in seconds.
        assertEquals(DateFormatUtil.dateFormat(GALLERY_ADDED), adapter.getItem(0));
        assertEquals("holiday.jpg", ((ScreenshotEntity) adapter.getItem(1)).getName());
        assertEquals(DateFormatUtil.dateFormat(now / 1000), adapter.getItem(2));

        // Preview: a tap moves on to the other screenshot of the same page.
        row(list, manual).findViewById(R.id.zallanor_iv_image).performClick();
        Activity preview = started(screen, PreviewActivity.class);
        assertTrue(text(preview, R.id.zallanor_tv_name).startsWith(manual.getName()));
        preview.findViewById(R.id.zallanor_iv_preview).performClick();
        // Tapping the preview advances to the automatic shot of the same page.
        assertTrue(text(preview, R.id.zallanor_tv_name).startsWith(auto.getName()));

        row(list, manual).findViewById(R.id.zallanor_cb_select).performClick();
        row(list, auto).findViewById(R.id.zallanor_cb_select).performClick();
        screen.findViewById(R.id.zallanor_btn_upload).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A dialog shows during the upload; the wait ends when only the gallery image is left and
        // the dialog is gone.
        TestSupport.await(() -> names(list).size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("holiday.jpg", names(list).get(0));
        List<String> uploads = server.received(API.UPLOAD_URL);
        List<String> mappings = server.received(API.PAGE_CODE_MAPPING_URL);
        assertEquals(2, uploads.size());
        assertEquals(2, mappings.size());
        for (String text : mappings) {
            JSONObject mapping = new JSONObject(text);
            boolean isAuto = mapping.getString("imageName").equals(auto.getName());
            assertEquals("home", mapping.getString("uiId"));
            assertEquals(new JSONArray(isAuto ? "[\"btn_cancel\"]" : "[\"btn_ok\",\"app_title\"]").toString(),
                    mapping.getJSONArray("stringIds").toString());
            // Mode 2 marks the automatic shot and 1 the manual one.
            assertEquals(isAuto ? 2 : 1, mapping.getInt("screenshotMode"));
            JSONObject upload = new JSONObject(uploads.get(0));
            // Uploads may arrive in either order, so the one whose name matches the mapping is
            // used.
            if (!upload.getString("name").equals(mapping.getString("imageName"))) upload = new JSONObject(uploads.get(1));
            assertEquals(upload.getString("url"), mapping.getString("imageUrl"));
            // 8 is the byte length of the "PNG-DATA" each shot was written with.
            assertEquals(8, mapping.getLong("imageSize"));
        }
        for (File file : new File[]{manual, auto}) assertGone(file);

        // Info: change the codes, then delete.
        File shot = screenshot(app, "shop", now + 2, "[\"btn_ok\"]", false);
        // Pausing and resuming reloads the list, so the new shot appears.
        controller.pause().resume();
        TestSupport.await(() -> names(list).contains(shot.getName()));
        row(list, shot).findViewById(R.id.zallanor_btn_info).performClick();
        Activity info = started(screen, ImageInfoActivity.class);
        assertTrue(text(info, R.id.zallanor_tv_page).contains("shop"));
        assertTrue(text(info, R.id.zallanor_tv_mode).contains("手动截图"));
        EditText codes = info.findViewById(R.id.zallanor_et_codes);
        assertEquals("[\"btn_ok\"]", codes.getText().toString());
        // Text that is not JSON is not saved, so the stored codes stay as they were.
        codes.setText("not json");
        info.findViewById(R.id.zallanor_btn_save).performClick();
        assertEquals("[\"btn_ok\"]", codesOf(shot));
        codes.setText("[\"btn_cancel\",\"app_title\"]");
        info.findViewById(R.id.zallanor_btn_save).performClick();
        assertEquals("[\"btn_cancel\",\"app_title\"]", codesOf(shot));
        info.findViewById(R.id.zallanor_btn_delete).performClick();
        assertTrue(info.isFinishing());
        assertGone(shot);

        // A gallery image without a display name, loaded while another image is selected.
        File holiday = new File("/sdcard/DCIM/holiday.jpg");
        row(list, holiday).findViewById(R.id.zallanor_cb_select).performClick();
        MatrixCursor gallery = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED});
        gallery.addRow(new Object[]{"/sdcard/DCIM/unnamed.jpg", null, GALLERY_ADDED});
        gallery.addRow(new Object[]{holiday.getPath(), "holiday.jpg", GALLERY_ADDED});
        // Feeds the callback a cursor directly: an image with a null display name, then
        // holiday.jpg again.
        new G2GLoaderCallback(screen, (ScreenshotGroupAdapter) list.getAdapter()).onLoadFinished(null, gallery);
        assertEquals(Arrays.asList(null, "holiday.jpg"), names(list).subList(0, 2));
        // Index 2 is holiday.jpg, behind the shared date header and the unnamed image; it keeps
        // the selection it had before the reload.
        assertTrue(((ScreenshotEntity) list.getAdapter().getItem(2)).isSelect());
    }

    /**
     * A shot is gone only when both its file and its database row are removed.
     */
    private static void assertGone(File file) {
        assertFalse(file.exists());
        assertNull(zallaNorDBHelper.getInstance().getTargetScreenshotInfo(file.getPath()));
    }

    /**
     * Writes an 8-byte file named page_time.png and stores its row. time is in milliseconds, and
     * the list's header for it matches DateFormatUtil.dateFormat(time / 1000).
     */
    private static File screenshot(Application app, String page, long time, String codes, boolean isAuto) throws Exception {
        File dir = new File(app.getFilesDir(), "zallaNor");
        dir.mkdirs();
        File file = new File(dir, page + "_" + time + ".png");
        Files.write(file.toPath(), "PNG-DATA".getBytes());
        zallaNorDBHelper.getInstance().storeScreenshots(page, time, file.getPath(), codes, isAuto);
        return file;
    }

    private static String codesOf(File file) {
        return zallaNorDBHelper.getInstance().getTargetScreenshotInfo(file.getPath()).getRelatedCodes();
    }

    /**
     * Collects entity names only, skipping date headers; a gallery image without a display name
     * adds null.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ScreenshotEntity) names.add(((ScreenshotEntity) item).getName());
        }
        return names;
    }

    /**
     * Scans forward to the entity whose path equals the file's path and renders that position's
     * view.
     */
    private static View row(ListView list, File file) {
        int i = 0;
        while (!(list.getAdapter().getItem(i) instanceof ScreenshotEntity)
                || !file.getPath().equals(((ScreenshotEntity) list.getAdapter().getItem(i)).getPath())) i++;
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Takes the next activity started from the given one, checks its target, and builds it from
     * that intent.
     */
    private static Activity started(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
