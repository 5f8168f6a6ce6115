package net.zallanor.logic.local;

import java.util.HashMap;

/**
 * The loaded translation pack, code to value.
 */
public class MemoryManager {

    private volatile HashMap<String, String> mDataSet = new HashMap<>();

    private MemoryManager() {
    }

    private static class Holder {
        private static final MemoryManager INSTANCE = new MemoryManager();
    }

    public static MemoryManager getInstance() {
        return Holder.INSTANCE;
    }

    public void prepareDataSet(HashMap<String, String> data) {
        mDataSet = data;
    }

    public void clear() {
        mDataSet = new HashMap<>();
    }

    /**
     * @return the value of the code, or null when the pack has none
     */
    public String getString(String code) {
        return mDataSet.get(code);
    }
}
