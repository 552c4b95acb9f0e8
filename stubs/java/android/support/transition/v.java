/* Stand-in for the obfuscated transition listener w.java registers: told when its transition ends. */
package android.support.transition;

abstract class v {
    public abstract void a(u transition);
}
