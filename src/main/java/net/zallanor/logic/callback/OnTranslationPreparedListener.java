package net.zallanor.logic.callback;

/**
 * Told on the UI thread once the translation pack is loaded.
 */
public interface OnTranslationPreparedListener {

    void onDataRetrieved(boolean isSuccess, String errorStrCode);
}
