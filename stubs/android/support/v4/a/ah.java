/*
 * Stand-in for the support library's obfuscated class android.support.v4.a.ah; the ad code only
 * declares fields of this type.
 */
package android.support.v4.a;

public class ah {
}
