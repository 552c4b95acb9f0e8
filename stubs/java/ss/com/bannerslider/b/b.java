/* Stand-in for the banner slider library's slide click listener. */
package ss.com.bannerslider.b;

public interface b {
    void a(int position);
}
