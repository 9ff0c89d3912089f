/*
 * Base for full-layout dialog fragments. onCreateView strips the title, makes the window
 * background transparent, inflates the subclass layout, and then calls initViews followed by
 * initData. It also fixes how dismiss and show interact with a DismissListener that is called
 * after every dismiss().
 */
package com.braderio.t9ikandian.tv.component.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.braderio.t9ikandian.tv.ResourceIds;

public abstract class BaseDialog extends DialogFragment {

    protected FragmentActivity activity;
    protected View view;
    /**
     * This listener is called after each dismiss(), including the one show() makes when the dialog
     * is already added.
     */
    public DismissListener dismissListener;


    protected abstract int getLayoutResId();

    protected abstract void initViews();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null here because onCreateDialog runs before onCreateView.
        Window w = getDialog().getWindow();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        w.setBackgroundDrawableResource(ResourceIds.ColorIds.transparent);
        activity = getActivity();
        view = inflater.inflate(getLayoutResId(), container, false);
        // initViews runs first so that initData can fill in views that are already found.
        initViews();
        initData();
        // Back and outside touches no longer dismiss the dialog, so subclasses close it from their
        // own key handling.
        setCancelable(false);
        return view;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener runs after the fragment is dismissed. For DialogActivity's listeners this
        // finishes the host activity.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    protected <T extends View> T findView(int id) {
        // This is usable only after onCreateView has set view. The result is cast to whatever type
        // the caller expects.
        return view.findViewById(id);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        synchronized (this) {
            // Showing an already-added dialog first dismisses it, which also fires the dismiss
            // listener, and then shows it again.
            if (isAdded()) {
                dismiss();
            }
            super.show(manager, tag);
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener{
        void onDismiss();
    }
}
