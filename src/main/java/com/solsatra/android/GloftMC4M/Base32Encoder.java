/*
 * Encodes bytes as base32 text with '=' padding, using a 32-symbol alphabet of digits and capitals
 * without I, L, O and U. Each five input bytes form a 40-bit value that yields eight 5-bit
 * symbols, and a final group of one to four bytes is encoded from its high bits and padded to
 * eight characters.
 */
package com.solsatra.android.GloftMC4M;

public class Base32Encoder {
    /**
     * Symbols are picked by 5-bit index 0 to 31, so this string needs 32 entries and its order
     * fixes the output.
     */
    private final char[] alphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray();

    public final char[] encode(byte[] bytes) {
        assert bytes != null;
        // Keeps the output length within int range: at this bound it is (1342177271 + 4) / 5 * 8 =
        // 2147483640. Assertions only run when enabled.
        assert bytes.length <= 1342177271;
        // Every started 5-byte group becomes 8 characters: 7 bytes give (7 + 4) / 5 = 2 groups, so
        // 16 characters, and empty input gives an empty array.
        char[] result = new char[((bytes.length + 4) / 5) << 3];
        int i = 0;
        int x = 0;
        // Only complete groups run here; for 7 bytes the loop runs once and leaves i = 5 with a
        // 2-byte tail.
        while (i + 4 < bytes.length) {
            long val = (((long) (bytes[i] & 255)) << 32) | (((long) (bytes[i + 1] & 255)) << 24) | (((long) (bytes[i + 2] & 255)) << 16) | (((long) (bytes[i + 3] & 255)) << 8) | ((long) (bytes[i + 4] & 255));
            result[x + 0] = this.alphabet[((int) (val >> 35)) & 31];
            result[x + 1] = this.alphabet[((int) (val >> 30)) & 31];
            result[x + 2] = this.alphabet[((int) (val >> 25)) & 31];
            result[x + 3] = this.alphabet[((int) (val >> 20)) & 31];
            result[x + 4] = this.alphabet[((int) (val >> 15)) & 31];
            result[x + 5] = this.alphabet[((int) (val >> 10)) & 31];
            result[x + 6] = this.alphabet[((int) (val >> 5)) & 31];
            result[x + 7] = this.alphabet[((int) (val >> 0)) & 31];
            i += 5;
            x += 8;
        }
        long val2;
        // Four leftover bytes are 32 bits, needing seven symbols (the last padded with 3 zero
        // bits) and one '='.
        if (i + 4 == bytes.length) {
            val2 = (((long) (bytes[i] & 255)) << 32) | (((long) (bytes[i + 1] & 255)) << 24) | (((long) (bytes[i + 2] & 255)) << 16);
            long val22 = val2 | (((long) (bytes[i + 3] & 255)) << 8);
            result[x + 0] = this.alphabet[((int) (val22 >> 35)) & 31];
            result[x + 1] = this.alphabet[((int) (val22 >> 30)) & 31];
            result[x + 2] = this.alphabet[((int) (val22 >> 25)) & 31];
            result[x + 3] = this.alphabet[((int) (val22 >> 20)) & 31];
            result[x + 4] = this.alphabet[((int) (val22 >> 15)) & 31];
            result[x + 5] = this.alphabet[((int) (val22 >> 10)) & 31];
            result[x + 6] = this.alphabet[((int) (val22 >> 5)) & 31];
            result[x + 7] = '=';
            return result;
        } else if (i + 3 == bytes.length) {
            val2 = (((long) (bytes[i] & 255)) << 32) | (((long) (bytes[i + 1] & 255)) << 24);
            long val23 = val2 | (((long) (bytes[i + 2] & 255)) << 16);
            result[x + 0] = this.alphabet[((int) (val23 >> 35)) & 31];
            result[x + 1] = this.alphabet[((int) (val23 >> 30)) & 31];
            result[x + 2] = this.alphabet[((int) (val23 >> 25)) & 31];
            result[x + 3] = this.alphabet[((int) (val23 >> 20)) & 31];
            result[x + 4] = this.alphabet[((int) (val23 >> 15)) & 31];
            result[x + 5] = '=';
            result[x + 6] = '=';
            result[x + 7] = '=';
            return result;
        } else if (i + 2 == bytes.length) {
            val2 = (((long) (bytes[i] & 255)) << 32);
            long val24 = val2 | (((long) (bytes[i + 1] & 255)) << 24);
            result[x + 0] = this.alphabet[((int) (val24 >> 35)) & 31];
            result[x + 1] = this.alphabet[((int) (val24 >> 30)) & 31];
            result[x + 2] = this.alphabet[((int) (val24 >> 25)) & 31];
            result[x + 3] = this.alphabet[((int) (val24 >> 20)) & 31];
            result[x + 4] = '=';
            result[x + 5] = '=';
            result[x + 6] = '=';
            result[x + 7] = '=';
            return result;
        } else if (i + 1 == bytes.length) {
            val2 = ((long) (bytes[i] & 255)) << 32;
            result[x + 0] = this.alphabet[((int) (val2 >> 35)) & 31];
            result[x + 1] = this.alphabet[((int) (val2 >> 30)) & 31];
            result[x + 2] = '=';
            result[x + 3] = '=';
            result[x + 4] = '=';
            result[x + 5] = '=';
            result[x + 6] = '=';
            result[x + 7] = '=';
            return result;
        } else {
            return result;
        }
    }
}
