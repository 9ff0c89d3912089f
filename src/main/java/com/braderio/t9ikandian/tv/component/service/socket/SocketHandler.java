/*
 * Process-wide registry of connected socket handlers, keyed by "ip,port" strings from joinPair and
 * kept in insertion order, plus a separate list of keys. currentKey follows the most recently
 * added client and is cleared when that client is removed. The single instance is created on the
 * first getInstance call.
 */
package com.braderio.t9ikandian.tv.component.service.socket;

import com.braderio.t9ikandian.tv.component.service.BaseSocketHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SocketHandler {
    private static SocketHandler instance;
    private String currentKey;
    private ArrayList<String> keys;
    private LinkedHashMap<String, BaseSocketHandler> clients = new LinkedHashMap<>();

    private SocketHandler() {
    }

    public static SocketHandler getInstance() {
        if (instance == null) {
            instance = new SocketHandler();
        }
        return instance;
    }

    public static String joinPair(String ip, String port) {
        return ip + "," + port;
    }

    public BaseSocketHandler getClient(String key) {
        return clients.get(key);
    }

    public void addClient(String key, BaseSocketHandler client) {
        // Adding under an existing key replaces that handler but keeps its original place in the
        // order.
        currentKey = key;
        clients.put(key, client);
    }

    /**
     * Returns the live map, so changes made through it alter the registry.
     */
    public HashMap<String, BaseSocketHandler> getClients() {
        return clients;
    }

    public void removeClient(String key) {
        if (currentKey != null && currentKey.equals(key)) {
            currentKey = null;
        }
        clients.remove(key);
    }

    public int clientCount() {
        return clients.size();
    }

    public void addKey(String key) {
        // The list is created on the first addKey, so getKeys returns null until then.
        if (keys == null) {
            keys = new ArrayList<>();
        }
        keys.add(key);
    }

    /**
     * 判断当前是否有已经连接的设备的客户端，有则返回 1，否则返回 0
     */
    public int hasClients() {
        if (clientCount() > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public void removeKey(String key) {
        if (keys != null) {
            // Removes only the first matching entry, because addKey allows duplicates.
            keys.remove(key);
        }
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

}
