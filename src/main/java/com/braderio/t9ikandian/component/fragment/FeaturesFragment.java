/*
 * Inflates the fragment_features layout and adds no behaviour of its own;
 * FunctionIntroduceFragment's pager falls back to it for any page index outside 0 to 2.
 */
package com.braderio.t9ikandian.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braderio.t9ikandian.R;

// 功能List
public class FeaturesFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_features, container, false);

        return view;
    }

    /**
     * Attaches an empty argument Bundle, so getArguments() on the new fragment returns an empty
     * Bundle, not null.
     */
    public static FeaturesFragment newInstance() {

        Bundle args = new Bundle();

        FeaturesFragment fragment = new FeaturesFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
