/*
 * Repeatedly sends a text message as UDP datagrams to the network's broadcast address, on a
 * background thread that goes through ServerService.broadcastPorts in turn. One shared client owns
 * one reusable BroadcastThread runnable. start() refreshes the address and message, and launches a
 * new Thread only while the client's running flag is false. When sending fails, the loop ends and
 * clears that flag, so the next start() launches a fresh thread with the same runnable.
 */
package com.braderio.t9ikandian.tv.component.broadcast;

import android.content.Context;
import android.os.Handler;

import com.braderio.t9ikandian.tv.common.Logger;
import com.braderio.t9ikandian.tv.component.service.ServerService;
import com.braderio.t9ikandian.util.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class BroadcastClient {

    /**
     * The one shared client; getInstance creates it on first use.
     */
    private static BroadcastClient instance;
    private BroadcastThread broadcastThread;
    private Thread thread;
    private Context context;
    private String message;
    private boolean running;
    /**
     * The address is resolved in start(), and again when the thread begins if it is still null.
     */
    private InetAddress address;

    private BroadcastClient() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized BroadcastClient getInstance() {
        if (instance == null) {
            instance = new BroadcastClient();
        }
        return instance;
    }

    public void start(Context context, String message, Handler handler) {
        this.context = context;
        try {
            address = NetworkUtils.getBroadcastAddress(context);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        this.message = message;
        if (broadcastThread == null) {
            // The runnable is built only once. The running and thread values passed here are
            // replaced through the setters below before any thread starts.
            broadcastThread = new BroadcastThread(this.message, running,thread);
        }
        // The loop reads message on every pass, so a new message reaches a running thread on its
        // next packet.
        broadcastThread.setMessage(message);
        // Calling start() while a thread is running only changes the message and address. It does
        // not launch a second sender.
        if (!running) {
            running = true;
            broadcastThread.setRunning(running);
            thread = new Thread(broadcastThread);
            broadcastThread.setThread(thread);
            thread.start();
        }
    }

    public void setRunning(boolean running) {
        // This flag only decides whether start() launches a thread. The send loop reads
        // BroadcastThread's own running field.
        this.running = running;
    }

    // Sends the message to each port in turn, going through all ports every three seconds.
    private class BroadcastThread implements Runnable {

        private String message;
        private boolean running;
        private Thread thread;

        public BroadcastThread(String message,boolean running,Thread thread) {
            this.message = message;
            this.running = running;
            this.thread = thread;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setThread(Thread thread) {
            this.thread = thread;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // The socket is closed however the loop ends.
            try (DatagramSocket socket = new DatagramSocket()) {
                int len = ServerService.broadcastPorts.length;
                // count picks the port as count % len. With three ports, counts 0, 1, 2, 3 use
                // indexes 0, 1, 2, 0.
                int count = 0;
                if (address == null) {
                    address = NetworkUtils.getBroadcastAddress(context);
                }
                while (running) {
                    // The message is encoded with the platform default charset on every pass, so
                    // changes made by setMessage are picked up.
                    final byte[] bytes = message.getBytes();
                    DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, ServerService.broadcastPorts[count % len]);
                    // Each send is followed by a pause of 3000 / len ms, integer division. With
                    // three ports that is 1000 ms each, so one full round takes about three
                    // seconds.
                    socket.send(packet);
                    // Thread.sleep: SystemClock.sleep only moves the clock on the Robolectric host.
                    Thread.sleep(3000 / len);
                    // The log uses the Thread handed over by setThread before the thread started.
                    Logger.info("BroadcastThread", this.thread.toString() + " [" + (ServerService.broadcastPorts[count % len]) + "] -->>" + message);
                    count ++;
                }
            } catch (SocketException e) {
                e.printStackTrace();
                // Each handler stops this runnable's loop and clears the client's flag, so a later
                // start() launches a new thread.
                running = false;
                BroadcastClient.getInstance().setRunning(false);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                running = false;
                BroadcastClient.getInstance().setRunning(false);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                running = false;
                BroadcastClient.getInstance().setRunning(false);
            }
        }
    }
}
