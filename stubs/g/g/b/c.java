// Stand-in: the RxJava 1 observable wrapper under the names the SDK calls
// (j = subscribeOn, c = observeOn, i = subscribe); RxJava 1.3.8 does the work.
package g.g.b;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;

public final class c<T> {
    private final Observable<T> observable;

    public c(Observable<T> observable) {
        this.observable = observable;
    }

    public c<T> j(Scheduler scheduler) {
        return new c<>(observable.subscribeOn(scheduler));
    }

    public c<T> c(Scheduler scheduler) {
        return new c<>(observable.observeOn(scheduler));
    }

    public Subscription i(Action1<? super T> onNext, Action1<Throwable> onError) {
        return observable.subscribe(onNext, onError);
    }
}
