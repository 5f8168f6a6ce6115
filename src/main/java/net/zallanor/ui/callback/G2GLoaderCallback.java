/*
 * Queries the device's external image store through a CursorLoader and turns the rows into
 * date-keyed groups for ScreenshotGroupAdapter. Each row's DATE_ADDED value is formatted by
 * DateFormatUtil, and rows with the same formatted string share one list. Images whose names match
 * the adapter's current selection are flagged, so the selection must already be set when loading
 * finishes. The groups are then sorted by ScreenshotGroupEntity's own ordering and pushed to the
 * adapter in one update.
 */
package net.zallanor.ui.callback;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.zallanor.data.model.ScreenshotEntity;
import net.zallanor.data.model.ScreenshotGroupEntity;
import net.zallanor.ui.adapter.ScreenshotGroupAdapter;
import net.zallanor.utils.DateFormatUtil;

public class G2GLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor>{

    private Context mContext;
    private ScreenshotGroupAdapter mAdapter;

    public G2GLoaderCallback(Context context, ScreenshotGroupAdapter adapter) {
        this.mContext = context;
        this.mAdapter = adapter;
    }


    /**
     * Column order matters: index 0 is the file path, 1 the display name and 2 the date added, and
     * both the sort clause and the cursor reads rely on these indexes.
     */
    private final String[] IMAGE_PROJECTION = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // With no selection, every image on external storage is queried, and sorting by date added
        // descending fills each group list newest first.
        return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                null, null, IMAGE_PROJECTION[2] + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            HashMap<String, List<ScreenshotEntity>> groupMap = new HashMap<>();
            int count = data.getCount();
            // moveToFirst is only reached when rows exist, so an empty cursor skips the loop and
            // an empty group list still goes to the adapter.
            if (count > 0) {
                data.moveToFirst();
                do {
                    String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                    String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                    long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                    String date = DateFormatUtil.dateFormat(dateTime);
                    List<ScreenshotEntity> groupData = groupMap.get(date);
                    if (groupData == null) {
                        groupData = new ArrayList<>();
                        groupMap.put(date, groupData);
                    }
                    ScreenshotEntity screenshotEntity = new ScreenshotEntity();
                    screenshotEntity.setPath(path);
                    screenshotEntity.setName(name);
                    // Selection is matched by display name ignoring case, so a file named
                    // IMG_1.png in another folder is also marked if a selected image has that
                    // name; a null name never matches.
                    for(ScreenshotEntity selectedImage: mAdapter.getSelectedImages()){
                        if(name != null && name.equalsIgnoreCase(selectedImage.getName())){
                            screenshotEntity.setSelect(true);
                        }
                    }
                    groupData.add(screenshotEntity);
                } while (data.moveToNext());
            }
            ArrayList<ScreenshotGroupEntity> screenshotGroupList = new ArrayList<>();
            for (String date: groupMap.keySet()){
                screenshotGroupList.add(new ScreenshotGroupEntity(date, groupMap.get(date)));
            }
            Collections.sort(screenshotGroupList);
            mAdapter.update(screenshotGroupList, true);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }
}
