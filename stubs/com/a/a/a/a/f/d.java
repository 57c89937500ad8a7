/*
 * Plain stand-in for the obfuscated viewability SDK's partner context (com.a.a.a.a.f.d), opened
 * with the partner version string.
 */
package com.a.a.a.a.f;

public final class d {
    public d(String version) {
    }
}
