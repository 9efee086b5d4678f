package com.ixdetra.nursing.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.common.AppContext;

/**
 * Base of the tab fragments. It inflates getLayoutResource(), injects the subclass's annotated
 * views and finds the toolbar of the fragment's own layout, which each tab shows and titles.
 */
public abstract class BaseFragment extends Fragment {

    protected Toolbar mToolbar;
    protected TextView mRepleace_toolbar;
    protected AppContext appContext;

    protected abstract int getLayoutResource();

    protected abstract void onBack();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        ViewUtils.inject(this, view);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mRepleace_toolbar = (TextView) view.findViewById(R.id.repleace_toolbar);
        return view;
    }
}
