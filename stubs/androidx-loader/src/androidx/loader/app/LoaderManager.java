// Stand-in for androidx.loader.app.LoaderManager (androidx.loader is not served as a jar here).
// Written from its callers (G2GLoaderCallback and the screen that starts it); holds only what they use.
package androidx.loader.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.loader.content.Loader;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One manager per activity, used on the main thread. A loader runs from initLoader until
 * destroyLoader, which the activity calls when it is destroyed.
 */
public class LoaderManager {

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private static final Map<Activity, LoaderManager> MANAGERS = new WeakHashMap<>();

    private final SparseArray<Loader<?>> mLoaders = new SparseArray<>();
    private final SparseArray<LoaderCallbacks<?>> mCallbacks = new SparseArray<>();

    public static LoaderManager getInstance(Activity activity) {
        LoaderManager manager = MANAGERS.get(activity);
        if (manager == null) {
            manager = new LoaderManager();
            MANAGERS.put(activity, manager);
        }
        return manager;
    }

    /**
     * Creates and starts the loader for this id, or returns the one already running.
     */
    @SuppressWarnings("unchecked")
    public <D> Loader<D> initLoader(int id, Bundle args, final LoaderCallbacks<D> callbacks) {
        Loader<D> loader = (Loader<D>) mLoaders.get(id);
        if (loader != null) {
            return loader;
        }
        loader = callbacks.onCreateLoader(id, args);
        loader.registerListener(callbacks::onLoadFinished);
        mLoaders.put(id, loader);
        mCallbacks.put(id, callbacks);
        loader.startLoading();
        return loader;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void destroyLoader(int id) {
        Loader loader = mLoaders.get(id);
        if (loader == null) {
            return;
        }
        LoaderCallbacks callbacks = mCallbacks.get(id);
        mLoaders.remove(id);
        mCallbacks.remove(id);
        callbacks.onLoaderReset(loader);
        loader.reset();
    }
}
