/*
 * Template for screens: onCreate fixes the order of the setup steps, and subclasses override only
 * the hooks they need.
 */
package com.braderio.t9ikandian.component.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the screens: sets the content from getContentView() or else getLayoutId(), then runs
 * handleIntent, initViews and initData.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getContentView();
        // A non-null view from getContentView wins, and getLayoutId is then not used. Subclasses
        // must still implement getLayoutId because it is abstract.
        if (contentView != null) {
            setContentView(contentView);
        } else {
            setContentView(getLayoutId());
        }
        // All three hooks run after setContentView, so views can be found. handleIntent runs
        // before the others, so intent data is ready for initViews and initData.
        handleIntent(getIntent());
        initViews();
        initData();
    }

    protected abstract int getLayoutId();

    protected View getContentView() {
        return null;
    }

    protected void handleIntent(Intent intent) {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected View findView(int id) {
        return findViewById(id);
    }
}
