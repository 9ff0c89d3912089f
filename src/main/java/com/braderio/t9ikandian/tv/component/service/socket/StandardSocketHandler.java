/*
 * Socket handler that adds nothing to BaseSocketHandler; SocketHandlerFactory returns it when
 * boxId is 100.
 */
package com.braderio.t9ikandian.tv.component.service.socket;

import android.os.Handler;

import com.braderio.t9ikandian.tv.component.service.BaseSocketHandler;
import com.braderio.t9ikandian.tv.component.service.ServerService;

import java.net.Socket;

public class StandardSocketHandler extends BaseSocketHandler {

    public StandardSocketHandler(Socket socket, ServerService service, Handler handler) {
        super(socket, service, handler);
    }

}
