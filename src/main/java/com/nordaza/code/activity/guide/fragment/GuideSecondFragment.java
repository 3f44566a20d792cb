/*
 * Shows the second guide page by inflating guide_second_fragment with no parent, keeping the
 * inflated view in rootView and returning it as the fragment's view.
 */
package com.nordaza.code.activity.guide.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordaza.xbzgz.R;

public class GuideSecondFragment extends Fragment {

    private View rootView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guide_second_fragment, null);
        return rootView;
    }
}
