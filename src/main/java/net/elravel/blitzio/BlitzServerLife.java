package net.elravel.blitzio;

/**
 * Redeclares the two BlitzStreamMaker methods and adds port setup and lifecycle control.
 */
public interface BlitzServerLife extends BlitzStreamMaker {

    boolean newClientsAvailable();

    BlitzStream getNextClientStream();

    void addPort(int type);

    void startLifeThread();

    void startLifeThread(boolean daemon);

    void shutDownLife();

    void parseArguments(String[] line);
}
