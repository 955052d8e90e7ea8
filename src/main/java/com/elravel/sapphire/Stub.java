/*
 * Prints a version banner and a note that the library is meant to run inside servers.
 */
package com.elravel.sapphire;

public class Stub {
    public static void main(String[] args) {
        System.out.println("Sapphire Engine 1.0 \u00a9 Examplesoft 2009-2015.");
        System.out.println("This library is meant to be used within servers.");
    }
}
