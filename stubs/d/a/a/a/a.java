// Stand-in: the store's install-referrer client under the names the SDK calls. There is no store
// on this machine: setup answers 2 (API not available) until a run or test hands it a referrer
// with setReferrer, then 0 with that referrer.
package d.a.a.a;

import android.content.Context;

public class a {
    private static String referrer;

    public static void setReferrer(String value) {
        referrer = value;
    }

    public static Builder b(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public a a() {
            return new a();
        }
    }

    public void c(c_2 listener) {
        listener.onInstallReferrerSetupFinished(referrer == null ? 2 : 0);
    }

    public Details a() throws android.os.RemoteException {
        return new Details(referrer);
    }

    public static final class Details {
        private final String value;

        Details(String value) {
            this.value = value;
        }

        public String a() {
            return value;
        }
    }
}
