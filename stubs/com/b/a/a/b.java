/*
 * Plain stand-in for the obfuscated viewability SDK's web view tracker (com.b.a.a.b).
 */
package com.b.a.a;

public final class b {
    b() {
    }

    /** Starts tracking the view. */
    public void KD() {
    }
}
