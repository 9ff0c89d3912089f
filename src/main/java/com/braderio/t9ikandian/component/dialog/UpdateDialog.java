/*
 * Shows an app-update prompt built from an UpdateInfo that newInstance stores in the fragment
 * arguments and initViews reads back. The update button always gets a click listener; the cancel
 * button gets one only when the update is optional. The description is shown with each "+" turned
 * into a line break. onStart focuses the update button and makes the window fill the screen, and a
 * click on update passes the TV version code, name and address to ApkUpdater.
 */
package com.braderio.t9ikandian.component.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.tv.common.ApkUpdater;
import com.braderio.t9ikandian.tv.component.dialog.BaseDialog;
import com.braderio.t9ikandian.tv.entity.UpdateInfo;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    private UpdateInfo updateInfo;
    private ImageButton updateButton;

    public static UpdateDialog newInstance(UpdateInfo updateInfo) {
        Bundle bundle = new Bundle();
        // The key must match the one read back in initViews.
        bundle.putSerializable("extra_update_info", updateInfo);
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_update;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            updateInfo = (UpdateInfo) bundle.getSerializable("extra_update_info");
        }
        updateButton = findView(R.id.btn_update_update);
        updateButton.setOnClickListener(this);
        ImageButton cancelButton = findView(R.id.btn_cancel_update);
        // For a mandatory update the cancel button is hidden and gets no listener, so it offers no
        // way to close the dialog.
        if (updateInfo.isMustUpdate()) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setOnClickListener(this);
        }
        TextView contentView = findView(R.id.tv_update_info_update_dialog);
        // For example, a description of "Fix crash+New UI" shows the prefix followed by "Fix
        // crash" and "New UI" on separate lines.
        contentView.setText("更新内容：\n" + updateInfo.getDescription().replace("+", "\n"));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        // The update button takes focus before the window is shown, so remote-control input starts
        // on it.
        updateButton.requestFocus();
        // Both dimensions match the parent, so the dialog's layout covers the whole screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_update_update) {
            // The dialog stays open after the updater is started; only the cancel button calls
            // dismiss.
            new ApkUpdater(activity).update(updateInfo.getTvVersionCode(), updateInfo.getTvVersionName(), updateInfo.getTvAddress());
        } else if (id == R.id.btn_cancel_update) {
            dismiss();
        }
    }
}
