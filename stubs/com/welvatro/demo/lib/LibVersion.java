/*
 * Stand-in for the demo library's LibVersion, which ships apart from the app in lib.jar and can't
 * be had here.
 */
package com.welvatro.demo.lib;

public class LibVersion {
    public static final String version = "stand-in 1.0";
}
