// Stand-in: the Android main-thread scheduler for RxJava 1 under the name the SDK calls.
package g.g.b;

import android.os.Handler;
import android.os.Looper;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class a {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Scheduler b() {
        return Schedulers.from(MAIN::post);
    }
}
