// Stand-in for androidx.loader.content.CursorLoader (androidx.loader is not served as a jar here).
// Written from its caller G2GLoaderCallback; holds only what it uses.
package androidx.loader.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Queries the ContentResolver on a background thread and delivers the cursor on the main thread.
 * The loader owns the cursor: it closes the previous one when a new one arrives, and the current
 * one on reset.
 */
public class CursorLoader extends Loader<Cursor> {

    private final Uri mUri;
    private final String[] mProjection;
    private final String mSelection;
    private final String[] mSelectionArgs;
    private final String mSortOrder;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Cursor mCursor;

    public CursorLoader(Context context, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        super(context);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    @Override
    protected void onStartLoading() {
        new Thread(() -> {
            final Cursor cursor = getContext().getContentResolver()
                    .query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);
            if (cursor != null) {
                // Fills the cursor's window here rather than on the main thread.
                cursor.getCount();
            }
            mMainHandler.post(() -> {
                if (isReset()) {
                    if (cursor != null) cursor.close();
                    return;
                }
                Cursor old = mCursor;
                mCursor = cursor;
                deliverResult(cursor);
                if (old != null && old != cursor) old.close();
            });
        }, "CursorLoader").start();
    }

    @Override
    protected void onReset() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }
}
