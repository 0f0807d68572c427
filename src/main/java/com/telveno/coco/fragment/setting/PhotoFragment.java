/*
 * Settings-screen fragment with no behaviour of its own: view creation goes straight to the base
 * fragment, and the data, view and event setup hooks are empty.
 */
package com.telveno.coco.fragment.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telveno.library.base.BaseFragment;

public class PhotoFragment extends BaseFragment {
    @Override
    public void initData() {

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The returned view, which may be null, comes entirely from BaseFragment.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {

    }
}
