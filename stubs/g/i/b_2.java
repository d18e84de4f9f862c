// Stand-in: RxJava 1's Action1 under the name the SDK calls; the work is RxJava 1.3.8's.
package g.i;

public interface b_2<T> extends rx.functions.Action1<T> {
}
