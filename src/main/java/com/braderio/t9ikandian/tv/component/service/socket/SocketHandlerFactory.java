/*
 * Picks the socket handler class for a new connection from the static TvDeviceInfo.boxId. A value
 * of 5 gives AppStoreSocketHandler, 100 gives StandardSocketHandler, and any other value gives
 * DefaultSocketHandler.
 */
package com.braderio.t9ikandian.tv.component.service.socket;

import android.os.Handler;

import com.braderio.t9ikandian.tv.component.service.BaseSocketHandler;
import com.braderio.t9ikandian.tv.component.service.ServerService;
import com.braderio.t9ikandian.tv.entity.TvDeviceInfo;

import java.net.Socket;

public class SocketHandlerFactory {

    public static BaseSocketHandler createHandler(Socket socket, ServerService serverService, Handler handler) {

        // boxId is read on each call, so it has to be set before connections arrive for the
        // matching handler to be chosen.
        int boxId = TvDeviceInfo.boxId;
        if (boxId == 5) {

            return new AppStoreSocketHandler(socket, serverService, handler);

        } else if (boxId == 100) {

            return new StandardSocketHandler(socket, serverService, handler);

        } else {
            return new DefaultSocketHandler(socket, serverService, handler);
        }

    }

}
