/*
 * Small working replacement for the J2ME runtime's host holder (obfuscated name d), which is outside
 * code that can't be had. It holds only the members that the online and IGP code reads.
 */
package javax.microedition.midlet;

public class d {
    /** Demo (try-and-buy) build flag. */
    public static boolean brQ;
    /** IGP decision for this session: -1 undecided, 0 show, 1 done. */
    public static int bsi = -1;
}
