package net.zallanor.base.mvp;

/**
 * A screen that a presenter reports to.
 */
public interface IView {
}
