// Stand-in for androidx.loader.content.Loader (androidx.loader is not served as a jar here).
// Written from its callers (G2GLoaderCallback, LoaderManager, CursorLoader); holds only what they use.
package androidx.loader.content;

import android.content.Context;

/**
 * Loads data of type D and hands it to the one listener that LoaderManager registers.
 */
public class Loader<D> {

    public interface OnLoadCompleteListener<D> {
        void onLoadComplete(Loader<D> loader, D data);
    }

    private final Context mContext;
    private OnLoadCompleteListener<D> mListener;
    private boolean mReset = true;

    public Loader(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void registerListener(OnLoadCompleteListener<D> listener) {
        mListener = listener;
    }

    public final void startLoading() {
        mReset = false;
        onStartLoading();
    }

    protected void onStartLoading() {
    }

    /**
     * Called on the main thread with the loaded data.
     */
    public void deliverResult(D data) {
        if (mListener != null) {
            mListener.onLoadComplete(this, data);
        }
    }

    /**
     * After a reset the loader delivers nothing more.
     */
    public final void reset() {
        onReset();
        mReset = true;
        mListener = null;
    }

    protected void onReset() {
    }

    public boolean isReset() {
        return mReset;
    }
}
