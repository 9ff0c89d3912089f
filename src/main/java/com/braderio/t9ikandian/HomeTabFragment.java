/*
 * Shows a QR code image on the home tab. When the view is created, the image view is bound first.
 * Then any QR address saved in preferences is loaded with a bundled placeholder. A fresh code is
 * also requested from the server, and its callback replaces the image with the fetched bitmap or
 * falls back to the bundled icon on failure.
 */
package com.braderio.t9ikandian;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braderio.t9ikandian.image.ImageLoader;
import com.braderio.t9ikandian.tv.common.PreferenceStore;
import com.braderio.t9ikandian.tv.common.qrcode.QrCodeFetcher;

public class HomeTabFragment extends Fragment {
    private ImageView qrCodeView;

    private void refreshQrCode() {
        loadQrCode();
    }

    private void bindViews(View rootView) {
        qrCodeView = rootView.findViewById(R.id.iv_qr_code_home_tab_fr);
    }

    private void loadQrCode() {
        String qrCodeUrl = PreferenceStore.getQrcodeUrl(getActivity());

        // An empty stored address skips the cached load, but the server fetch below still runs
        // either way.
        if (!"".equals(qrCodeUrl)) {
            ImageLoader.loadImageWithPlaceholder(getActivity(), qrCodeUrl, qrCodeView, R.mipmap.ic_qr_code);
        }

        // 请求二维码
        QrCodeFetcher fetcher = new QrCodeFetcher(getActivity());

        fetcher.setCallback(new QrCodeFetcher.QrCodeCallback() {
            @Override
            public void onFailed() {
                qrCodeView.setImageResource(R.mipmap.ic_qr_code);
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                qrCodeView.setImageBitmap(bitmap);
            }
        });

        fetcher.fetch(getActivity(), "https://www.tvapp.example/jitvui/action/channel/findcodeImg.action");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test, container, false);
        // Must run before refreshQrCode, because loadQrCode and its callbacks write to qrCodeView.
        bindViews(rootView);
        refreshQrCode();
        return rootView;
    }
}
