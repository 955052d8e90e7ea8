/*
 * Drives pending authentications on an updater schedule: each update pulls any new client streams,
 * wraps each in an Authentication from the maker, then calls handleLogin on every queued entry and
 * drops those that return true. The queue is a ConcurrentLinkedQueue, so addAuthentication and
 * handleNewStream can add entries while an update is iterating.
 */
package net.elravel.blitzio.authentication;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.elravel.blitzio.BlitzStream;
import net.elravel.blitzio.BlitzStreamMaker;
import net.elravel.updater.Updatable;

/**
 * Handles authentication until it is completed.
 */
public class Authenticator implements Updatable {

    /**
     * One-element array holding the update interval, handed out as-is by updateTimes.
     */
    private final long[] times;
    private Queue<Authentication> authentications;
    private BlitzStreamMaker streamMaker;
    private AuthenticationMaker authenticationMaker;
    /**
     * False for the rate-only constructor, so such an instance only runs authentications given to
     * addAuthentication.
     */
    private final boolean acceptsStreams;

    public Authenticator(long rate) {
        times = new long[1];
        times[0] = rate;

        acceptsStreams = false;

        initQueue();
    }

    public Authenticator(long rate, BlitzStreamMaker entryPoint, AuthenticationMaker authenticationMaker) {
        times = new long[1];
        times[0] = rate;

        // A null entry point leaves streamMaker null, which makes updateAction skip accepting
        // streams.
        if (entryPoint != null) {
            streamMaker = entryPoint;
        }
        
        this.authenticationMaker = authenticationMaker;

        acceptsStreams = true;

        initQueue();
    }

    private void initQueue() {
        authentications = new ConcurrentLinkedQueue<>();
    }

    @Override
    public long[] updateTimes() {
        return times;
    }

    @Override
    public void updateAction(int tick) {
        BlitzStream stream;

        // If we can accept new streams, then accept new streams.
        if (acceptsStreams && streamMaker != null) {
            // Drains every client that is available now within a single update.
            while(streamMaker.newClientsAvailable()) {
                stream = streamMaker.getNextClientStream();

                // Get an Authentication.
                authentications.add(authenticationMaker.getAuthentication(stream));
            }
        }

        Authentication next;

        Iterator<Authentication> it = authentications.iterator();
        // A true from handleLogin means either success or failure, so the entry is removed in both
        // cases.
        while (it.hasNext()) {
            next = it.next();
            // Check for completion.
            if (next.handleLogin()) {
                // Remove the authentication. No need to keep it.
                it.remove();
            } 
        }
    }
    
    public void addAuthentication(Authentication authentication) {
        authentications.add(authentication);
    }
    
    /**
     * Throws when the instance was built without a maker or through the rate-only constructor.
     */
    public Authentication handleNewStream(BlitzStream stream) {
        if (acceptsStreams && authenticationMaker != null) {
            Authentication authentication = authenticationMaker.getAuthentication(stream);
            authentications.add(authentication);
            return authentication;
        }
        
        throw new RuntimeException("This Authenticator cannot handle streams.");
    }
    
    /**
     * Linear scan of the queue; returns null once the authentication has finished and been
     * removed.
     */
    public Authentication getAuthenticationByID(int id) {
        for (Authentication auth : authentications) {
            if (auth.authenticationIdentifier() == id)
                return auth;
        }
        return null;
    }
    
    public Iterator<Authentication> iterator() {
        return authentications.iterator();
    }

}
