package net.elravel.blitzio;

import java.util.List;

/**
 * Redeclares the two BlitzStreamMaker methods and adds port setup and lifecycle control.
 */
public interface BlitzServerLife extends BlitzStreamMaker {

    boolean newClientsAvailable();

    BlitzStream getNextClientStream();

    void addPort(int type);

    List<Integer> getPorts();

    void startLifeThread();

    void startLifeThread(boolean daemon);

    void shutDownLife();

    void parseArguments(String[] line);

    /**
     * Connects out; the stream goes to handler.handle, or handler.handleFailure(host, port) is
     * called when the connection fails.
     */
    void connect(String host, int port, long timeoutMillis, StreamHandler handler);
}
