package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CodecTest {
    @Test
    public void base32PadsEachPartialGroup() {
        Base32Encoder encoder = new Base32Encoder();
        assertEquals("", new String(encoder.encode(new byte[0])));
        assertEquals("CR======", new String(encoder.encode("f".getBytes())));
        assertEquals("CSQG====", new String(encoder.encode("fo".getBytes())));
        assertEquals("CSQPY===", new String(encoder.encode("foo".getBytes())));
        assertEquals("CSQPYRG=", new String(encoder.encode("foob".getBytes())));
        assertEquals("CSQPYRK1", new String(encoder.encode("fooba".getBytes())));
        assertEquals("CSQPYRK1E8======", new String(encoder.encode("foobar".getBytes())));
    }

    @Test
    public void xxteaAppendsTheLengthWordAndRunsTheRounds() {
        byte[] out = XteaCipher.decrypt("hello".getBytes(), "0123456789abcdef".getBytes());
        assertArrayEquals(new byte[] {68, -80, -115, 93, 116, -43, -39, -55, 106, 45, -82, -35}, out);
        assertEquals(0, XteaCipher.decrypt(new byte[0], new byte[4]).length);
    }

    @Test
    public void hexToBytesParsesPairsAndRejectsBadInput() {
        assertArrayEquals(new byte[] {31, -1}, XteaCipher.hexToBytes("1Fff"));
        assertArrayEquals(new byte[] {31}, XteaCipher.hexToBytes("1F0"));
        assertNull(XteaCipher.hexToBytes("zz"));
        assertNull(XteaCipher.hexToBytes(null));
    }
}
