/*
 * Hosts a single dialog fragment chosen by the integer extra "extra_type", and finishes when that
 * dialog is dismissed. Type 0 shows a PluginDialog with the text from "extra_info". Type 1 shows
 * an UpdateDialog built from UpdateManager's latest update info.
 */
package com.braderio.t9ikandian.tv.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.braderio.t9ikandian.component.dialog.UpdateDialog;
import com.braderio.t9ikandian.tv.ResourceIds;
import com.braderio.t9ikandian.tv.common.UpdateManager;
import com.braderio.t9ikandian.tv.component.dialog.BaseDialog;
import com.braderio.t9ikandian.tv.component.dialog.PluginDialog;

public class DialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_dialog);
        Intent intent = getIntent();
        // Without an intent there is nothing to show, so the activity closes at once.
        if (intent == null) {
            finish();
        } else {
            // A missing extra_type defaults to 0, which is the plugin dialog. Any value other than
            // 0 or 1 shows no dialog and does not finish.
            int type = intent.getIntExtra("extra_type", 0);
            if (type == 0 ) {
                PluginDialog dialog = new PluginDialog();
                dialog.show(getSupportFragmentManager()," ");
                dialog.setContent(intent.getStringExtra("extra_info"));
                // The activity finishes from the dialog's dismiss listener, so it does not stay on
                // screen once the dialog is gone.
                dialog.setDismissListener(new BaseDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });
            } else if (type == 1) {
                // Type 1 shows the latest update information.
                UpdateDialog dialog = UpdateDialog.newInstance(UpdateManager.getLatestUpdateInfo());
                // Here the listener is set before show(), so it is already in place for any
                // dismiss().
                dialog.setDismissListener(new BaseDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });
                dialog.show(getSupportFragmentManager(),"");
            }
        }
    }

}
