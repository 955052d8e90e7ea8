/*
 * Routes a Save through an anonymous master to the one manager registered for Save, and checks
 * that an unregistered Load comes back FAILED.
 */
package com.elravel.sapphire.storage;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AbstractMasterStorageManagerTest {

    static class Save implements Request {
    }

    static class Load implements Request {
    }

    @Test
    public void routesRequestToTheManagerOfItsType() {
        AbstractMasterStorageManager master = new AbstractMasterStorageManager() {
        };
        final List<Object> seen = new ArrayList<Object>();
        master.addStorageManager(new StorageManager() {
            @Override
            public RequestResult handleRequest(Request request, AbstractMasterStorageManager parent) {
                seen.add(request);
                seen.add(parent);
                return RequestResult.SUCCESSFUL;
            }

            @Override
            public Class[] getDatatypes() {
                return new Class[]{Save.class};
            }
        });
        Save save = new Save();

        assertEquals(StorageManager.RequestResult.SUCCESSFUL, master.handleRequest(save));
        // The manager saw exactly the request and the master itself, once.
        assertEquals(Arrays.asList(save, master), seen);
        // No manager lists Load, so the lookup by the request's class finds none and FAILED comes
        // back.
        assertEquals(StorageManager.RequestResult.FAILED, master.handleRequest(new Load()));
    }
}
