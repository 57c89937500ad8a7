/*
 * Stand-in for the J2ME runtime's obfuscated static holder javax.microedition.midlet.d; only the
 * members the ad code uses (the engine's copy holds the rest).
 */
package javax.microedition.midlet;

public class d {
    /** True while a fullscreen ad covers the game. */
    public static boolean brW;
    /** 1 once the fullscreen ad activity is created, 2 once it is destroyed. */
    public static int bsj;
}
