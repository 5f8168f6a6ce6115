/*
 * Keeps two sources' groups apart and rebuilds one flat row list on every update. Groups from both
 * sources are merged by their date string, with the app's images before the gallery's within one
 * date. The merged groups are sorted with ScreenshotGroupEntity's own ordering and flattened into
 * a date row followed by that date's image rows. Selection is stored on each ScreenshotEntity, so
 * getSelectedImages reads it back from the rows. Two view types let ListView recycle date rows and
 * image rows separately.
 */
package net.zallanor.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zallanor.R;
import net.zallanor.data.model.ScreenshotEntity;
import net.zallanor.data.model.ScreenshotGroupEntity;
import net.zallanor.ui.activity.ImageInfoActivity;
import net.zallanor.ui.activity.PreviewActivity;

/**
 * One list of the app's own screenshots and the device gallery's images, grouped by date with
 * the newest date first: a date row, then a row per image with its selection box, its info
 * button, and its thumbnail, which opens the preview.
 */
public class ScreenshotGroupAdapter extends BaseAdapter {

    /**
     * View types must lie in 0 to getViewTypeCount() - 1.
     */
    private static final int TYPE_DATE = 0;
    private static final int TYPE_IMAGE = 1;

    private final Context mContext;
    /**
     * Both start empty so the first update from either source merges without nulls.
     */
    private List<ScreenshotGroupEntity> mScreenshotGroups = new ArrayList<>();
    private List<ScreenshotGroupEntity> mGalleryGroups = new ArrayList<>();
    /** A date (String) or an image (ScreenshotEntity) per row. */
    private final List<Object> mRows = new ArrayList<>();

    public ScreenshotGroupAdapter(Context context) {
        mContext = context;
    }

    /**
     * @param isGallery true for the gallery's groups (G2GLoaderCallback), false for the app's own
     *                  screenshots (ScreenshotPresenter); each call replaces that source's groups
     *                  and keeps the other's.
     */
    public void update(List<ScreenshotGroupEntity> groups, boolean isGallery) {
        // Only the source named by isGallery is replaced, so the list keeps the other source's
        // last groups.
        if (isGallery) {
            mGalleryGroups = groups;
        } else {
            mScreenshotGroups = groups;
        }
        // LinkedHashMap keeps first-seen order, and the app's groups are added first. For example,
        // app date D with [a] plus gallery date D with [b, c] gives one group D with [a, b, c].
        Map<String, List<ScreenshotEntity>> byDate = new LinkedHashMap<>();
        List<ScreenshotGroupEntity> all = new ArrayList<>(mScreenshotGroups);
        all.addAll(mGalleryGroups);
        for (ScreenshotGroupEntity group : all) {
            List<ScreenshotEntity> images = byDate.get(group.getDate());
            if (images == null) {
                images = new ArrayList<>();
                byDate.put(group.getDate(), images);
            }
            images.addAll(group.getList());
        }
        List<ScreenshotGroupEntity> merged = new ArrayList<>();
        for (Map.Entry<String, List<ScreenshotEntity>> entry : byDate.entrySet()) {
            merged.add(new ScreenshotGroupEntity(entry.getKey(), entry.getValue()));
        }
        // The order comes from ScreenshotGroupEntity's compareTo.
        Collections.sort(merged);
        // Rows are fully rebuilt, so positions from before this update no longer apply.
        mRows.clear();
        for (ScreenshotGroupEntity group : merged) {
            mRows.add(group.getDate());
            mRows.addAll(group.getList());
        }
        notifyDataSetChanged();
    }

    /**
     * Walks rows in display order. A check survives an update only if the same entity object comes
     * back in the new groups.
     */
    public List<ScreenshotEntity> getSelectedImages() {
        List<ScreenshotEntity> selected = new ArrayList<>();
        for (Object row : mRows) {
            if (row instanceof ScreenshotEntity && ((ScreenshotEntity) row).isSelect()) {
                selected.add((ScreenshotEntity) row);
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever rows shift.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Date rows are the String entries and every other row is an image.
        return mRows.get(position) instanceof String ? TYPE_DATE : TYPE_IMAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = mRows.get(position);
        if (row instanceof String) {
            // getItemViewType keeps recycling within one type, so a recycled view here is always a
            // date row, whose layout root is a TextView.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.zallanor_item_screenshot_date, parent, false);
            }
            ((TextView) convertView).setText((String) row);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zallanor_item_screenshot, parent, false);
        }
        final ScreenshotEntity image = (ScreenshotEntity) row;
        ImageView imageView = convertView.findViewById(R.id.zallanor_iv_image);
        // Loads the file scaled and center-cropped to 200 by 200.
        Picasso.with(mContext).load(new File(image.getPath())).resize(200, 200).centerCrop().into(imageView);
        // Listeners are set on each bind because a recycled row may have belonged to another
        // image.
        imageView.setOnClickListener(v -> open(PreviewActivity.class, PreviewActivity.EXTRA_PATH, image.getPath()));
        ((TextView) convertView.findViewById(R.id.zallanor_tv_name)).setText(image.getName());
        Button info = convertView.findViewById(R.id.zallanor_btn_info);
        info.setText("详情");
        info.setOnClickListener(v -> open(ImageInfoActivity.class, ImageInfoActivity.EXTRA_PATH, image.getPath()));
        CheckBox checkBox = convertView.findViewById(R.id.zallanor_cb_select);
        // Clearing the listener first stops setChecked from writing this image's state into the
        // image the recycled box showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(image.isSelect());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> image.setSelect(isChecked));
        return convertView;
    }

    private void open(Class<?> activity, String extra, String path) {
        Intent intent = new Intent(mContext, activity);
        intent.putExtra(extra, path);
        mContext.startActivity(intent);
    }
}
