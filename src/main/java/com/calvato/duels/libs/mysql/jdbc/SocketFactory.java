package com.calvato.duels.libs.mysql.jdbc;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

/**
 * An interface used to implement custom socket factories for custom I/O - this
 * is used to create new sockets when the driver needs to create a new socket.
 */
@Deprecated
public interface SocketFactory {
    /**
     * Called by the driver right after handshake packet has been received, but
     * before any authentication is performed.
     * 
     * @return the socket to use for I/O
     * @throws SocketException
     *             if there is an error in the underlying protocol, such as a TCP
     *             error.
     * @throws IOException
     *             if there is a problem creating the socket.
     */
    Socket afterHandshake() throws SocketException, IOException;

    /**
     * Called by the driver before it expected a handshake packet (right after
     * socket is connected).
     * 
     * @return the socket to use for I/O
     * @throws SocketException
     *             if there is an error in the underlying protocol, such as a TCP
     *             error.
     * @throws IOException
     *             if there is a problem creating the socket.
     */
    Socket beforeHandshake() throws SocketException, IOException;

    /**
     * Called by the driver when the socket needs to be connected.
     * 
     * @param hostname
     *            the hostname to connect to
     * @param portNumber
     *            the port to connect to
     * @param props
     *            properties used for extra socket params
     * @return the socket
     * @throws SocketException
     *             if there is an error in the underlying protocol, such as a TCP
     *             error.
     * @throws IOException
     *             if there is a problem creating the socket.
     */
    Socket connect(String hostname, int portNumber, Properties props) throws SocketException, IOException;

}
