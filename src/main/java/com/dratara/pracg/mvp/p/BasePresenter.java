package com.dratara.pracg.mvp.p;

/**
 * 最基础的Presenter：与 picselector 的 BasePresenter 是同一个，持有view（弱引用）。
 */
public abstract class BasePresenter<V> extends com.dornevo.picselector.mvp.presenter.BasePresenter<V> {
}
