/*
 * An unbound service whose onCreate starts the HTTP server on httpPort, a TCP accept loop on
 * socketPort, the discovery broadcast with this TV's ip and both ports, and the DLNA renderer. On
 * Android 8 and later it also registers the package receiver; onDestroy takes these down. Each
 * accepted phone gets a handler from SocketHandlerFactory, registered in SocketHandler before its
 * thread starts. The static instance field points at the most recently created service.
 */
package com.braderio.t9ikandian.tv.component.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.audio.VolumeManager;
import com.braderio.t9ikandian.tv.common.Logger;
import com.braderio.t9ikandian.tv.common.NotificationHandler;
import com.braderio.t9ikandian.tv.component.broadcast.BroadcastClient;
import com.braderio.t9ikandian.tv.component.receiver.InstallReceiver;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandler;
import com.braderio.t9ikandian.tv.component.service.socket.SocketHandlerFactory;
import com.braderio.t9ikandian.util.NetworkUtils;
import com.rendara.tvservice.upnp.TVUpnp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The service phones talk to: a TCP server whose clients each get a socket handler, the HTTP
 * server, the discovery broadcast of this TV's address and ports, and the DLNA renderer.
 */
public class ServerService extends Service {
    private static final String TAG = "ServerService";
    /**
     * The fixed TCP port the phones connect to, also announced in the broadcast.
     */
    public static final int socketPort = 8899;
    public static int httpPort = 8898;
    public static int[] broadcastPorts = {8897};
    public static ServerService instance;

    private NotificationHandler handler;
    private HttpMiniServer httpServer;
    private ServerSocket serverSocket;
    private InstallReceiver installReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new NotificationHandler(this);
        VolumeManager.getInstance(this);
        httpServer = new HttpMiniServer(this, httpPort);
        try {
            // A failed HTTP start is only printed; the rest of the service still starts, and
            // isHttpServerAlive reports the server's state.
            httpServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        startSocketServer();
        // The broadcast message is built once here, so it holds the address the TV had at
        // creation.
        BroadcastClient.getInstance().start(this, getBroadcastMessage(), handler);
        new TVUpnp().StartDMRForPlatinum(getString(R.string.app_name));
        registerInstallReceiver();
    }

    /**
     * Android 8 and later hand package broadcasts only to receivers registered at run time.
     */
    private void registerInstallReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            installReceiver = new InstallReceiver();
            registerReceiver(installReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
        // Closing the server socket ends the accept loop: the blocked accept throws, and the loop
        // then sees isClosed.
        httpServer.stop();
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<BaseSocketHandler> clients;
        // Clients are copied under the SocketHandler lock and closed outside it, since each
        // closing handler's thread removes itself under that same lock.
        synchronized (SocketHandler.getInstance()) {
            clients = new ArrayList<>(SocketHandler.getInstance().getClients().values());
        }
        for (BaseSocketHandler client : clients) {
            client.close();
        }
        TVUpnp.StopDMR();
        super.onDestroy();
    }

    /**
     * Accepts phones on its own thread; each one is registered, started and announced (the
     * prompt of message 19 and the connect event).
     */
    private void startSocketServer() {
        try {
            // If the port can't be bound, no accept thread is started and phones can't connect.
            serverSocket = new ServerSocket(socketPort);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        Socket socket = serverSocket.accept();
                        // The handler is registered before start, so even if its thread ends at
                        // once and removes its key, there is already an entry to remove.
                        BaseSocketHandler client = SocketHandlerFactory.createHandler(socket, ServerService.this, handler);
                        String key = SocketHandler.joinPair(socket.getInetAddress().getHostAddress(),
                                String.valueOf(socket.getPort()));
                        // Phones are added, removed and listed on different threads.
                        synchronized (SocketHandler.getInstance()) {
                            SocketHandler.getInstance().addClient(key, client);
                            SocketHandler.getInstance().addKey(key);
                        }
                        client.start();
                        Logger.info(TAG, key + " connected");
                        // Message 19 tells the handler a phone connected, and true is the connect
                        // event that listeners receive.
                        handler.sendEmptyMessage(19);
                        CallbackRegistry.getInstance().post(true);
                    } catch (IOException e) {
                        // Accept errors are only logged; once the socket is closed, the loop
                        // condition ends the thread.
                        Logger.info(TAG, "socket server: " + e);
                    }
                }
            }
        }, "ServerSocket").start();
    }

    /**
     * This TV's address for phones: the wifi address, or the local one without wifi.
     */
    public String getIpAddress() {
        // Wifi takes precedence: with wifi connected, its address is used even if another
        // interface is up.
        if (NetworkUtils.isWifiConnected(this)) {
            return NetworkUtils.getWifiIpAddress(this);
        }
        return NetworkUtils.getLocalIpAddress();
    }

    public boolean isHttpServerAlive() {
        return httpServer.isAlive();
    }

    private String getBroadcastMessage() {
        // Gives a message such as {"ip":"<address>","port":8899,"httpPort":8898}; a JSONException
        // leaves whatever was added before it.
        JSONObject json = new JSONObject();
        try {
            json.put("ip", getIpAddress());
            json.put("port", socketPort);
            json.put("httpPort", httpPort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
