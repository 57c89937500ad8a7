/*
 * Holds an XXTEA word transform and a hex parser. encrypt packs bytes into little-endian 32-bit
 * words plus a trailing length word. It then runs the rounds with a four-word key and unpacks
 * every word, the length word included, back into bytes.
 */
package com.solsatra.android.GloftMC4M;

/**
 * XXTEA block cipher helpers.
 */
public final class XteaCipher {

	static {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
			'E', 'F' };
	}

	/**
	 * Runs the XXTEA rounds over the data with the given key.
	 * @param encData Data to transform
	 * @param keyData Key
	 */
	public static byte[] encrypt( byte[] encData, byte[] keyData) {
		if (encData.length == 0) {
			return encData;
		}
		int[] data = toIntArray(encData, true, null);
		int[] key = toIntArray(keyData, false, null);
		// n is the last word index. For example, 5 input bytes give 3 words, so n = 2 and rounds =
		// 52/3 + 6 = 23. The appended length word makes n at least 1 for any non-empty input.
		int n = data.length - 1, z = data[n], y, rounds = 52 / (n + 1) + 6, sum, e, p, q;
		if (n > 0) {
			// keys shorter than four words are padded with zeros
			if (key.length < 4) {
				int[] newKey = new int[4];
				System.arraycopy(key, 0, newKey, 0, key.length);
				key = newKey;
			}
			for (sum = 0; rounds-- > 0;) {
				sum -= 0x61c88647;
				e = (sum >>> 2) & 3;
				for (p = 0; p < n; p++) {
					y = data[p + 1];
					z = data[p] += (z ^ key[p & 3 ^ e]) + (y ^ sum) ^ ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4));
				}
				y = data[0];
				z = data[n] += (z ^ key[p & 3 ^ e]) + (y ^ sum) ^ ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4));
			}
		}
		// The output has four bytes per word, so 5 input bytes come back as 12.
		encData = new byte[(q = data.length << 2)];
		for (p = 0; p < q; p++)
			encData[p] = (byte) (data[p >>> 2] >>> ((p & 3) << 3));
		return encData;
	}

	private static int[] toIntArray(byte[] data, boolean appendLength, int[] result) {
		int[] output;
		// Rounds up to whole words; when appendLength is set, the byte count is appended as an extra word.
		int length = data.length, len = (length & 3) == 0 ? length >>> 2 : (length >>> 2) + 1;
		if (appendLength) {
			output = new int[len + 1];
			output[len] = length;
		} else
			output = new int[len];
		for (len = 0; len < length; len++)
			output[len >>> 2] |= (data[len] & 0xFF) << ((len & 3) << 3);
		return output;
	}
	
	public static byte[] hexToBytes(String input) {
		try {
			// An odd trailing character is ignored, and null or non-hex input returns null; for
			// example, "1F" gives the single byte 31.
			byte[] bytes = new byte[input.length() >> 1];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) (Integer.parseInt(
						input.substring(i << 1, (i << 1) + 2), 16));
			}
			return bytes;
		} catch (Exception e) {
			return null;
		}
	}
	
}
