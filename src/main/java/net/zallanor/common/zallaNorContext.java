package net.zallanor.common;

import android.content.Context;

/**
 * Holds the application context that init hands over, for the parts of the SDK that have none.
 */
public class zallaNorContext {

    private Context mContext;

    private zallaNorContext() {
    }

    private static class Holder {
        private static final zallaNorContext INSTANCE = new zallaNorContext();
    }

    public static zallaNorContext getInstance() {
        return Holder.INSTANCE;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
