/*
 * Base presenter holding the context, the attached view and a repository. The repository is always
 * a LocalRepository cast unchecked to R, so R must be a type LocalRepository implements; mView
 * stays null until attachView is called.
 */
package net.zallanor.base.mvp;

import android.content.Context;

import net.zallanor.logic.repo.LocalRepository;
import net.zallanor.utils.SpUtil;

public abstract class AbsPresenter<V extends IView, R extends IRepository> {

    protected Context mContext;
    protected V mView;
    protected R mRepo;
    protected SpUtil mSp;

    @SuppressWarnings("unchecked")
    public AbsPresenter(Context context) {
        mContext = context;
        mRepo = (R) new LocalRepository(context);
        mSp = SpUtil.getInstance();
    }

    public void attachView(V view) {
        mView = view;
    }
}
