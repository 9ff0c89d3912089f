/*
 * Full-screen dialog that shows a QR code whose image URL is stored in preferences. Its layout
 * depends on the connected and qrOnly flags, which must be set before the dialog is shown, because
 * initViews and initData read them in onCreateView. While started, it listens for events from
 * CallbackRegistry, and a true event calls the close listener and dismisses it. Buttons, a click
 * on the QR image in qrOnly mode, and the Back key dismiss it; the no-connection button first
 * opens feedback.
 */
package com.braderio.t9ikandian.tv.component.dialog;

import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braderio.t9ikandian.image.ImageLoader;
import com.braderio.t9ikandian.proxy.feedback.FeedBackProxy;
import com.braderio.t9ikandian.tv.ResourceIds;
import com.braderio.t9ikandian.tv.common.PreferenceStore;
import com.braderio.t9ikandian.tv.component.service.CallbackRegistry;
import com.braderio.t9ikandian.tv.component.service.EventListener;
import com.braderio.t9ikandian.util.DensityUtil;

public class QRCodeDialog extends BaseDialog implements View.OnClickListener, View.OnKeyListener, EventListener {

    private TextView backButton;
    private LinearLayout moreTipsLayout;
    private PercentRelativeLayout playTipsLayout;
    private PercentRelativeLayout videoBgLayout;
    private ImageView qrCodeView;
    private ImageView videoBgView;
    private TextView moreTipsView;
    private TextView noConnectButton;
    private TextView qrBackButton;
    /**
     * When true, the dialog shows the extra tips and a single back button. When false, it shows
     * the play tips, the video background, and the no-connection and back buttons.
     */
    private boolean connected;
    /**
     * The video background image loads only when this URL is set and connected is false.
     */
    private String videoUrl;
    /**
     * When true, both lower buttons are hidden and the QR image itself becomes the focusable
     * control that closes the dialog.
     */
    private boolean qrOnly = false;
    /**
     * This is called only from onEvent on a true event. Button and Back dismissals do not call it.
     */
    public QRCodeDialogListener closeListener;

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutIds.layout_qp_code;
    }

    @Override
    protected void initViews() {
        backButton = findView(ResourceIds.ViewIds.tv_back);
        backButton.setOnClickListener(this);
        qrCodeView = findView(ResourceIds.ViewIds.iv_qr_code_qr_dialog);
        moreTipsView = findView(ResourceIds.ViewIds.tv_more_tips);
        moreTipsLayout = findView(ResourceIds.ViewIds.llt_more_tips);
        playTipsLayout = findView(ResourceIds.ViewIds.llt_play_tips);
        videoBgLayout = findView(ResourceIds.ViewIds.prlt_video_bg);
        videoBgView = findView(ResourceIds.ViewIds.iv_video_bg);
        noConnectButton = findView(ResourceIds.ViewIds.tv_qr_code_no_connect);
        qrBackButton = findView(ResourceIds.ViewIds.tv_qr_code_back);
        noConnectButton.setOnClickListener(this);
        qrBackButton.setOnClickListener(this);
        backButton.setOnKeyListener(this);
        noConnectButton.setOnKeyListener(this);
        qrBackButton.setOnKeyListener(this);
        // The QR image takes focus only in qrOnly mode, set below; otherwise focus goes to the
        // visible button.
        qrCodeView.setFocusable(false);
        // connected = true: tips are shown, and focus goes to tv_back.
        if (connected) {
            moreTipsLayout.setVisibility(View.VISIBLE);
            playTipsLayout.setVisibility(View.GONE);
            videoBgLayout.setVisibility(View.GONE);
            moreTipsView.setVisibility(View.VISIBLE);
            noConnectButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            qrBackButton.setVisibility(View.GONE);
            backButton.requestFocus();

        } else {
            moreTipsLayout.setVisibility(View.GONE);
            playTipsLayout.setVisibility(View.VISIBLE);
            videoBgLayout.setVisibility(View.VISIBLE);
            moreTipsView.setVisibility(View.GONE);
            noConnectButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            qrBackButton.setVisibility(View.VISIBLE);
            noConnectButton.requestFocus();
        }
        // This runs after the connected branch, so it hides the buttons that branch made visible.
        // In connected mode, tv_back stays visible.
        if (this.qrOnly) {
            noConnectButton.setVisibility(View.GONE);
            qrBackButton.setVisibility(View.GONE);
            qrCodeView.setFocusable(true);
            qrCodeView.setOnClickListener(this);
            qrCodeView.setOnKeyListener(this);
        }
    }

    @Override
    protected void initData() {
        // With no stored URL the image view keeps its layout content. Otherwise ic_qr_code shows
        // as a placeholder while the image loads.
        String url = PreferenceStore.getQrcodeUrl(activity);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImageWithPlaceholder(activity, url, qrCodeView, ResourceIds.DrawableIds.ic_qr_code);
        }
        if (!connected && videoUrl != null){
            // The corners are rounded by 2 dp, converted to pixels for this screen.
            ImageLoader.loadRounded(activity, videoUrl, videoBgView, DensityUtil.dpToPx(activity, 2.0F));
        }
    }

    /**
     * This overloads the base setter rather than replacing it, so it sets only closeListener.
     */
    public void setDismissListener(QRCodeDialogListener dismissListener) {
        this.closeListener = dismissListener;
    }

    @Override
    public void onEvent(Object event) {
        // Events must be Booleans; false is ignored, and any other type fails the cast.
        if ((Boolean) event) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            dismiss();
        }
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is stretched to fill the screen each time the dialog starts.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Registered here and unregistered in onStop(), so events arrive only while the dialog is
        // attached.
        CallbackRegistry.getInstance().register(this);
    }

    public void setQrOnly(boolean qrOnly) {
        this.qrOnly = qrOnly;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void onClick(View view) {
        // The two back buttons and the QR image, when it is clickable in qrOnly mode, all just
        // close the dialog.
        if (view.getId() == ResourceIds.ViewIds.tv_qr_code_back || view.getId() == ResourceIds.ViewIds.tv_back || view.getId() == ResourceIds.ViewIds.iv_qr_code_qr_dialog) {
            dismiss();
        } else if (view.getId() == ResourceIds.ViewIds.tv_qr_code_no_connect) {
            // The feedback screen opens first, and then this dialog closes.
            FeedBackProxy.INSTANCE.getService().feedBackIntent();
            dismiss();
        }
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only the release of Back is consumed, because the dialog is not cancelable. Other keys
        // return false so focus moves and clicks work as usual.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
            dismiss();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        CallbackRegistry.getInstance().unregister(this);
    }

    /**
     * Callback for a close triggered by a true event from CallbackRegistry.
     */
    public interface QRCodeDialogListener{
        void onClose();
    }
}
