package net.zallanor.ui.floatwindow;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds floating windows and keeps them by tag until destroyed.
 */
public class FloatWindow {

    private static final Map<String, FloatWindowImpl> sWindows = new HashMap<>();

    private FloatWindow() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Null when no window of this tag was built, or it has been destroyed.
     */
    public static FloatWindowImpl get(String tag) {
        return sWindows.get(tag);
    }

    /**
     * Removes the window from the screen and stops it following the app's lifecycle.
     */
    public static void destroy(String tag) {
        FloatWindowImpl window = sWindows.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    public static class Builder {
        final Context mContext;
        View mView;
        boolean mShow = true;
        Class[] mActivities;
        int mMoveType;
        String mTag;
        int mXScreen;
        float mXFraction;
        int mYScreen = Screen.height;
        float mYFraction;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /**
         * The classes are the screens named for the lifecycle; isShow tells whether they show the window.
         */
        public Builder setFilter(boolean isShow, Class... activities) {
            mShow = isShow;
            mActivities = activities;
            return this;
        }

        public Builder setMoveType(int moveType) {
            mMoveType = moveType;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        /**
         * x = fraction of the screen's width ({@link Screen#width}) or height ({@link Screen#height}).
         */
        public Builder setX(int screenType, float fraction) {
            mXScreen = screenType;
            mXFraction = fraction;
            return this;
        }

        public Builder setY(int screenType, float fraction) {
            mYScreen = screenType;
            mYFraction = fraction;
            return this;
        }

        /**
         * A window already built with the same tag is destroyed first.
         */
        public void build() {
            destroy(mTag);
            sWindows.put(mTag, new FloatWindowImpl(this));
        }
    }
}
