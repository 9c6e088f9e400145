package com.galnono.android;

/**
 * The start of the names of the app's local (abstract-namespace) sockets; the service's name
 * follows it, e.g. socketPrefix + "FVMainUIService".
 */
public class SocketNames {
    public static String socketPrefix = "galnono_";
}
