/*
 * Package-private class implementing both Listener and Sink, adding no members of its own.
 */
package app.media;

import player.video.Listener;

final class DelegatingHandler implements Listener, Sink
{
}
