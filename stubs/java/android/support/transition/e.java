/* Stand-in for the obfuscated default transition of w.java: the served library's AutoTransition. */
package android.support.transition;

public class e extends u {
    public e() {
        super(new AutoTransition());
    }
}
