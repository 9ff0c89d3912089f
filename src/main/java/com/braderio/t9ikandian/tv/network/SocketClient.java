/*
 * Wraps one UDP socket that is used for both sending and receiving. The first send creates the
 * socket and starts one background thread. That thread blocks on receive and passes each
 * datagram's sender address, port and bytes to the listener. Because receiving uses the same
 * socket, datagrams sent back to the port it sends from reach the listener.
 */
package com.braderio.t9ikandian.tv.network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * A UDP client: sends datagrams from one socket and hands every datagram that socket receives to
 * the listener, on a thread of its own.
 */
public class SocketClient {

    public interface MessageListener {
        void onMessage(String ip, int remotePort, byte[] bytes);
    }

    /**
     * Null until the first send. The receive loop ends when the socket is closed or when a receive
     * throws.
     */
    private DatagramSocket socket;
    private MessageListener messageListener;

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * The first send opens the socket and starts receiving on it.
     */
    public synchronized void send(byte[] bytes, String ip, int port) {
        try {
            if (socket == null) {
                // Bound to a free port chosen by the system. The receive thread is started once,
                // here, for this socket.
                socket = new DatagramSocket();
                startReceiving(socket);
            }
            // The host name is looked up on every send. An unknown host or a failed send is
            // printed and dropped, and the caller gets no error.
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ip), port));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startReceiving(final DatagramSocket socket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One 8192-byte buffer is reused for every receive. A longer datagram is cut to
                // 8192 bytes, and each message is copied out before the next receive overwrites
                // the buffer.
                byte[] buffer = new byte[8192];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // onMessage runs on the receive thread, not on the thread that called send.
                    // With no listener set, the datagram is dropped.
                    if (messageListener != null) {
                        messageListener.onMessage(packet.getAddress().getHostAddress(), packet.getPort(),
                                Arrays.copyOf(packet.getData(), packet.getLength()));
                    }
                }
            }
        }).start();
    }
}
