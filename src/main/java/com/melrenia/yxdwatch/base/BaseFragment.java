/*
 * Base Fragment that records its context and host activity on attach. It obtains its view from the
 * subclass's createView rather than inflating one, and calls initData only after the host activity
 * is created, so initData can rely on rootView, context and activity being set.
 */
package com.melrenia.yxdwatch.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 各页面 Fragment 的基类：子类在 createView() 中建立视图，在 initData() 中加载数据
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected Activity activity;
    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are not passed on, so subclasses inflate on their own, using
        // the stored context.
        rootView = createView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract View createView();

    public abstract void initData();
}
