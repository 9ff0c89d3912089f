/*
 * A feedback advice screen whose only behaviour is its back text, which finishes the host activity
 * when clicked.
 */
package com.braderio.t9ikandian.component.fragment;

import android.view.View;

import com.braderio.t9ikandian.R;

public class FeedBackAdviseFragment extends BaseFragment implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_advise;
    }

    @Override
    protected void initViews(View rootView) {
        findView(R.id.tv_advise_fg_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_advise_fg_back:
                // Ends the host activity itself, not just this fragment.
                getActivity().finish();
                break;
        }
    }
}
