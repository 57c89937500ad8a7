/*
 * Stand-in for the obfuscated viewability SDK's partner context (com.a.a.a.a.f.d): it carries the
 * partner version string the session is opened with.
 */
package com.a.a.a.a.f;

public final class d {
    public final String version;

    public d(String version) {
        this.version = version;
    }
}
