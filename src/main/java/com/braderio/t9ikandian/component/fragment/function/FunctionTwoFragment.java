package com.braderio.t9ikandian.component.fragment.function;

import android.view.View;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.fragment.BaseFragment;

/**
 * A page of the function intro. The page is focusable; while it holds the focus, isActive is true
 * and the home screen sends keys the page does not use back to the tab.
 */
public class FunctionTwoFragment extends BaseFragment {

    /**
     * The flag is static, so all instances share it and the last focus change wins.
     */
    public static boolean isActive;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_function_two;
    }

    @Override
    protected void initViews(View rootView) {
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isActive = hasFocus;
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroyView() {
        // Cleared when the view goes, so a destroyed page never leaves the flag true.
        isActive = false;
        super.onDestroyView();
    }
}
