/*
 * An abstract SocketAddress subtype that adds no members.
 */
package app.rpc;

import java.net.SocketAddress;

public abstract class AbstractSocketAddress extends SocketAddress {
}
