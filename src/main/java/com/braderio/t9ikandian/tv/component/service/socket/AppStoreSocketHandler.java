/*
 * Socket handler for box id 5 that drives downloads and installs through services on the box
 * itself. A download looks up a numeric app id for the package. On a new thread it then sends a
 * CONNECTSP handshake to port 1980 and, when a CONNECTSP reply arrives, registers the download,
 * shows a toast and sends the download command carrying that id. Installing posts the downloaded
 * APK over HTTP to port 40123 on the box's address through uploadApk. Packages missing from the id
 * table are never downloaded.
 */
package com.braderio.t9ikandian.tv.component.service.socket;

import android.os.Handler;
import android.util.Log;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.tv.common.DownloadRegistryByKey;
import com.braderio.t9ikandian.tv.common.SoundPlayer;
import com.braderio.t9ikandian.tv.common.ToastHelper;
import com.braderio.t9ikandian.tv.component.service.BaseSocketHandler;
import com.braderio.t9ikandian.tv.component.service.ServerService;
import com.braderio.t9ikandian.tv.entity.DownloadInfo;
import com.braderio.t9ikandian.tv.network.SocketClient;
import com.braderio.t9ikandian.util.NetworkUtils;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStoreSocketHandler extends BaseSocketHandler {

    /**
     * Package name to numeric id sent as "appid"; filled by fillAppIds.
     */
    private Map<String, Integer> appIds = new HashMap<>();

    public AppStoreSocketHandler(Socket socket, ServerService service, Handler handler) {
        super(socket, service, handler);
        // The ids are filled up front, and getAppId refills them only if the table is empty.
        fillAppIds();
    }

    /**
     * Returns null for a package not in the table, which makes startDownloadService do nothing.
     */
    private Integer getAppId(String packageName) {
        if (appIds.size() < 1) {
            fillAppIds();
        }
        return appIds.get(packageName);
    }

    /**
     * Posts the raw bytes of inputStream as the request body to path and returns the response body
     * as text, or null after any URL, protocol or I/O failure. It blocks the calling thread, with
     * 10 second connect and read timeouts. The stream is closed here, so callers must not reuse
     * it.
     */
    public static String uploadApk(InputStream inputStream, String path) {
        String responseText = null;
        HttpURLConnection httpURLConnection = null;
        URL url = null;
        InputStream is = null;
        DataOutputStream dos = null;
        StringBuffer sb = null;
        int length = 0;
        String boundary = UUID.randomUUID().toString();
        try {
            url = new URL(path);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Charset", "utf-8");
            httpURLConnection.setRequestProperty("connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("filename", "tv_server.apk");
            // available() on a fresh FileInputStream gives the bytes left to read, which is the
            // file size here.
            httpURLConnection.setRequestProperty("filesize", inputStream.available() + "");
            Log.d("updateLoad", "length: " + inputStream.available());
            if (inputStream != null) {
                dos = new DataOutputStream(httpURLConnection.getOutputStream());
                sb = new StringBuffer();
                sb.append("--").append(boundary).append("\r\n");
                byte buffer[] = new byte[1024];
                float total = inputStream.available();
                while ((length = inputStream.read(buffer)) != -1) {
                    dos.write(buffer, 0, length);
                    float read = dos.size();
                    float completed = (read / total);
                    float temp = completed * 100;
                }
                inputStream.close();
                dos.flush();
                // Asking for the response code completes the request, so the body is sent before
                // the response is read.
                httpURLConnection.getResponseCode();
                is = httpURLConnection.getInputStream();
                sb = new StringBuffer();
                int i;
                // Reads the reply byte by byte, turning each byte into one char.
                while ((i = is.read()) != -1) {
                    sb.append((char) i);
                }
                responseText = sb.toString();
                return responseText;
            } else {
                return responseText;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The apk, the request and the response streams and the connection are released on
            // success and on failure alike.
            try {
                inputStream.close();
                if (dos != null) {
                    dos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return responseText;
    }

    /**
     * Fixed table of eight package names and their ids. The ids are later sent as strings in the
     * download command.
     */
    private void fillAppIds() {
        appIds.put("net.myvst.v2", 2326);
        appIds.put("com.cibn.tv", 21111);
        appIds.put("cn.cibntv.ott", 21210);
        appIds.put("com.starcor.mango", 25951);
        appIds.put("com.togic.livevideo", 2327);
        appIds.put("cn.beevideo", 20949);
        appIds.put("com.moretv.android", 2325);
        appIds.put("com.elinkway.tvlive2", 2347);

    }

    @Override
    protected void installPackage(DownloadInfo info) {
        String ip;
        if (NetworkUtils.isWifiConnected(serverService)) {
            ip = NetworkUtils.getWifiIpAddress(serverService);
        } else if (NetworkUtils.isEthernetConnected(serverService)) {
            ip = NetworkUtils.getLocalIpAddress();
        } else {
            return;
        }

        try {

            uploadApk(new FileInputStream(info.getDownloadFile()), String.format("http://%s:40123/servlet/superx/app/pushapk", ip));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void startDownloadService(final DownloadInfo info) {

        final Integer appId = getAppId(info.getPackageName());

        if (appId != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final SocketClient client = new SocketClient();
                    client.setMessageListener(new SocketClient.MessageListener() {
                        @Override
                        public void onMessage(String ip, int remotePort, byte[] bytes) {
                            try {
                                // trim strips leading and trailing characters up to space, NUL
                                // included, so padding around the JSON is removed before parsing.
                                String response = new String(bytes).trim();
                                JSONObject jsonObject = new JSONObject(response);
                                String cmd = jsonObject.optString("cmd");
                                // optString gives "" for a missing cmd, so such replies, like any
                                // cmd other than CONNECTSP, are ignored.
                                switch (cmd) {
                                    case "CONNECTSP":
                                        // The download is registered under the package name before
                                        // the command is sent.
                                        DownloadRegistryByKey.putDownload(info.getPackageName(), info);
                                        // The toast is posted to handler so that it runs on that
                                        // handler's thread instead of this network thread.
                                        handler.post(new Runnable(){

                                            @Override
                                            public void run() {
                                                ToastHelper.showToast(serverService,SoundPlayer.SOUND_DOWNLOADING_PLAY, "正在下载" + info.getAppName());
                                            }
                                        });
                                        JSONObject downloadJsonObject = new JSONObject();
                                        try {
                                            JSONObject downloadJsonObjectParams = new JSONObject();
                                            downloadJsonObjectParams.put("appid", String.valueOf(appId));
                                            downloadJsonObjectParams.put("extra", "");
                                            JSONObject downloadJsonObjectParam = new JSONObject();
                                            // The payload is nested as strings: params is
                                            // serialised into param, which is serialised into the
                                            // command, e.g. param =
                                            // {"params":"{\"appid\":\"2326\",\"extra\":\"\"}"}.
                                            downloadJsonObjectParam.put("params", downloadJsonObjectParams.toString());
                                            downloadJsonObject.put("cmd", "SKY_COMMAND_APPSTORE_MOBILE_DOWNLOAD_SKYAPP");
                                            downloadJsonObject.put("mode", "sync");
                                            downloadJsonObject.put("session", "tianci_appstore");
                                            downloadJsonObject.put("param", downloadJsonObjectParam.toString());
                                            downloadJsonObject.put("type", "command");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // The command goes back to the address and port the reply
                                        // came from.
                                        client.send(downloadJsonObject.toString().getBytes(), ip, remotePort);
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    JSONObject connectJsonObject = new JSONObject();
                    try {
                        JSONObject connectJsonObjectParam = new JSONObject();
                        // These handshake fields identify this app and service to the listener on
                        // port 1980.
                        connectJsonObjectParam.put("clientName", serverService.getString(R.string.app_name));
                        connectJsonObjectParam.put("servicesName", "ServerService");
                        connectJsonObjectParam.put("version", 421000000);
                        connectJsonObject.put("cmd", "CONNECTSP");
                        connectJsonObject.put("type", "connect");
                        connectJsonObject.put("param", connectJsonObjectParam.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The first message goes to the box's own address (wifi, else ethernet) on port
                    // 1980.
                    client.send(connectJsonObject.toString().getBytes(), serverService.getIpAddress(), 1980);

                }
            }).start();

        }
    }
}
