/*
 * Stand-in for an obfuscated exception class of the Google Play services library, which no
 * registry serves under this name. The game's gameplay screen declares that it may throw it.
 */
package com.google.android.gms.internal;

public class vt extends Exception {
}
