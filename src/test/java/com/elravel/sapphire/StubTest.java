/*
 * Captures System.out in a byte buffer while Stub.main runs, restores the real stream in finally
 * even if main throws, then checks the banner was printed.
 */
package com.elravel.sapphire;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StubTest {

    @Test
    public void mainPrintsTheBanner() {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Stub.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        assertTrue(out.toString().contains("This library is meant to be used within servers."));
    }
}
