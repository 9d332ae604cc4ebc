/*
 * Adapts a factory written against the older SocketFactory interface to the driver's current
 * socket factory contract. Connecting and the before and after handshake hooks are forwarded to
 * the wrapped factory. TLS handshaking stays with the inherited standard implementation.
 */
package com.calvato.duels.libs.mysql.jdbc;

import com.mysql.cj.conf.PropertySet;
import com.mysql.cj.log.Log;
import com.mysql.cj.protocol.ServerSession;
import com.mysql.cj.protocol.SocketConnection;
import com.mysql.cj.protocol.StandardSocketFactory;

import java.io.Closeable;
import java.io.IOException;

public class SocketFactoryWrapper extends StandardSocketFactory implements com.mysql.cj.protocol.SocketFactory {
    SocketFactory socketFactory;

    public SocketFactoryWrapper(SocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    @Override
    public <T extends Closeable> T connect(String hostname, int portNumber, PropertySet propSet, int loginTimeout) throws IOException {
        // The connected socket is both returned and stored in the inherited rawSocket field. The
        // driver's property set is handed over as plain Properties, and the generic return type
        // makes this an unchecked cast.
        return (T) (rawSocket = this.socketFactory.connect(hostname, portNumber, propSet.exposeAsProperties()));
    }

    @Override
    public <T extends Closeable> T performTlsHandshake(SocketConnection socketConnection, ServerSession serverSession, Log log) throws IOException {
        return super.performTlsHandshake(socketConnection, serverSession, log);
    }

    @Override
    public void beforeHandshake() throws IOException {
        this.socketFactory.beforeHandshake();
    }

    @Override
    public void afterHandshake() throws IOException {
        this.socketFactory.afterHandshake();
    }
}
