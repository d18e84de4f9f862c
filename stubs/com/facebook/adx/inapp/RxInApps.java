// Stand-in for the SDK's separate billing module (billing is not rebuilt here). It answers
// unpaid: subscribe and purchase fail, and no purchase is owned, unless a test's own call to
// setPaid has set it paid.
package com.facebook.adx.inapp;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

public class RxInApps {
    private static final RxInApps INSTANCE = new RxInApps();
    private final List<String> owned = new ArrayList<>();
    private boolean paid;

    public static RxInApps get() {
        return INSTANCE;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
        owned.clear();
    }

    public Single<String> subscribe(String productId) {
        return buy(productId);
    }

    public Single<String> purchase(String productId) {
        return buy(productId);
    }

    public Observable<String> loadOwnedPurchases() {
        return Observable.fromIterable(new ArrayList<>(owned));
    }

    private Single<String> buy(String productId) {
        if (!paid) {
            return Single.error(new IllegalStateException("unpaid: " + productId));
        }
        owned.add(productId);
        return Single.just(productId);
    }
}
