package net.zallanor.base.mvp;

/**
 * Where a presenter keeps and reads its data.
 */
public interface IRepository {
}
