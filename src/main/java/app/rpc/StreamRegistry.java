/*
 * Keeps a single process-wide registry of instrumented stream objects in concurrent maps keyed by
 * their log id. Each add and remove method pairs with one map, and removal matches by id alone.
 * TlsSession captures the cipher suite and the first local and peer certificates from an SSL
 * session, and TlsSessionHolder wraps one that must not be null.
 */
package app.rpc;

import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import com.google.common.base.Preconditions;

import io.grpc.InternalInstrumented;
import io.grpc.InternalWithLogId;

public final class StreamRegistry {
    private static final Logger LOGGER = Logger.getLogger(StreamRegistry.class.getName());
    /**
     * getInstance always returns this one instance, so every caller shares the same maps.
     */
    private static final StreamRegistry INSTANCE = new StreamRegistry();

    private final ConcurrentNavigableMap<Long, InternalInstrumented<Object>> sortedEntries = new ConcurrentSkipListMap<>();

    /**
     * A skip-list map iterates in ascending id order, unlike the hash maps beside it.
     */
    private final ConcurrentNavigableMap<Long, InternalInstrumented<Object>> sortedPending = new ConcurrentSkipListMap<>();
    private final ConcurrentMap<Long, InternalInstrumented<Object>> pendingMap = new ConcurrentHashMap<>();

    private final ConcurrentMap<Long, InternalInstrumented<Object>> activeMap = new ConcurrentHashMap<>();
    private final ConcurrentMap<Long, Object> attributes = new ConcurrentHashMap<>();

    /**
     * The key is the log id's numeric id, so adding a second stream with the same id replaces the
     * first.
     */
    private static <T extends InternalInstrumented<?>> void putStream(
            Map<Long, T> streamMap, T stream){
        streamMap.put(stream.getLogId().getId(), stream);
    }

    public static long idOf(InternalWithLogId callOp) {
        return callOp.getLogId().getId();
    }


    public static StreamRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Removes whatever entry has this stream's id, even if a different object was stored under it.
     */
    private static <T extends InternalInstrumented<?>> void removeStream(
            Map<Long, T> streamMap, T stream) {
        streamMap.remove(idOf(stream));
    }


    public static final class TlsSession {
        public final String cipherSuite;
        public final Certificate localCertificate;
        public final Certificate peerCertificate;


        /**
         * Keeps only the first certificate of each chain; a null chain gives null. An unverified
         * peer is logged at FINE and also leaves the peer certificate null.
         */
        public TlsSession(SSLSession session) {
            String cipherSuite = session.getCipherSuite();
            Certificate[] localCerts = session.getLocalCertificates();
            Certificate localCert = localCerts != null ? localCerts[0] : null;
            Certificate peerCert = null;
            try {
                Certificate[] peerCerts = session.getPeerCertificates();
                if (peerCerts != null) {
                    peerCert = peerCerts[0];
                }
            } catch (SSLPeerUnverifiedException ex) {
                LOGGER.log(Level.FINE,
                        String.format("Peer cert not available for peerHost=%s", session.getPeerHost()), ex);
            }
            this.cipherSuite = cipherSuite;
            this.localCertificate = localCert;
            this.peerCertificate = peerCert;
        }
    }

    public static final class TlsSessionHolder {
        public final TlsSession tls;

        public TlsSessionHolder(TlsSession tls) {
            // Rejects null up front, so tls is never null on a constructed holder.
            this.tls = Preconditions.checkNotNull(tls);
        }
    }


    /**
     * Each add pairs with the matching remove below; the concurrent maps allow calls from several
     * threads.
     */
    public void addActiveStream(InternalInstrumented<Object> stream){
        putStream(activeMap, stream);
    }
    public void addSortedStream(InternalInstrumented<Object> stream){
        putStream(sortedPending, stream);
    }
    public void addPendingStream(InternalInstrumented<Object> stream){
        putStream(pendingMap, stream);
    }
    public void removeActiveStream(InternalInstrumented<Object> stream){
        removeStream(activeMap, stream);
    }
    public void removeSortedStream(InternalInstrumented<Object> stream){
        removeStream(sortedPending, stream);
    }
    public void removePendingStream(InternalInstrumented<Object> stream){
        removeStream(pendingMap, stream);
    }


}
