/*
 * Checks the cipher against a fixed expected output for "hello" under a 16-byte key, and checks
 * that empty input gives empty output.
 */
package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodecTest {
    @Test
    public void xxteaAppendsTheLengthWordAndRunsTheRounds() {
        byte[] out = XteaCipher.encrypt("hello".getBytes(), "0123456789abcdef".getBytes());
        assertArrayEquals(new byte[] {68, -80, -115, 93, 116, -43, -39, -55, 106, 45, -82, -35}, out);
        assertEquals(0, XteaCipher.encrypt(new byte[0], new byte[4]).length);
    }

}
