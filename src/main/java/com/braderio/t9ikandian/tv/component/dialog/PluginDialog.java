/*
 * Asks the user whether to install a plugin, with Install and Cancel buttons driven by a TV
 * remote. Focus starts on Install, and focus changes swap the two buttons' text colours. Install
 * runs ApkInstaller and dismisses the dialog; Cancel or Back only dismisses. The message text
 * comes from setContent.
 */
package com.braderio.t9ikandian.tv.component.dialog;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.braderio.t9ikandian.tv.ResourceIds;
import com.braderio.t9ikandian.tv.common.app.ApkInstaller;

public class PluginDialog extends BaseDialog implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    private TextView installButton;
    private TextView cancelButton;
    private TextView contentView;

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutIds.layout_plugin_dialog;
    }

    @Override
    protected void initViews() {
        installButton = findView(ResourceIds.ViewIds.tv_install_plugin);
        cancelButton = findView(ResourceIds.ViewIds.tv_cancel_plugin);
        contentView = findView(ResourceIds.ViewIds.tv_plugin_content_dialog);
        installButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        installButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);
        // Install receives focus first, so pressing the remote's centre key right away triggers
        // installation.
        installButton.requestFocus();
        installButton.setOnKeyListener(this);
        cancelButton.setOnKeyListener(this);
    }

    @Override
    protected void initData() {

    }

    public void setContent(String content) {
        // Before onCreateView has run, contentView is null and the text is ignored.
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.ViewIds.tv_cancel_plugin) {
            dismiss();
        } else if (view.getId() == ResourceIds.ViewIds.tv_install_plugin) {
            // install() runs before dismiss(), and dismiss() calls any dismiss listener, such as
            // the one that finishes DialogActivity.
            ApkInstaller.getInstance(activity)
                    .install();
            dismiss();
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        int id = view.getId();
        // Focus loss is ignored, because the button that gains focus sets both colours. For
        // example, when focus moves to Cancel, Cancel turns #303030 and Install turns #F1F1F1.
        if (b) {
            if (id == ResourceIds.ViewIds.tv_install_plugin) {
                installButton.setTextColor(Color.parseColor("#303030"));
                cancelButton.setTextColor(Color.parseColor("#F1F1F1"));
            } else if (id == ResourceIds.ViewIds.tv_cancel_plugin){
                installButton.setTextColor(Color.parseColor("#F1F1F1"));
                cancelButton.setTextColor(Color.parseColor("#303030"));
            }
        }
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only the release of Back is consumed, and it closes the dialog, since the base class
        // makes the dialog non-cancelable. Every other key returns false so normal focus moves and
        // clicks still happen.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
            dismiss();
        } else {
            return false;
        }
        return true;
    }
}
