/* Stand-in for the banner slider library's slider adapter: the count of slides and the binding of
 * one slide to its view holder. */
package ss.com.bannerslider.a;

public abstract class b {
    public abstract int a();

    public abstract void a(int position, ss.com.bannerslider.d.a viewHolder);
}
