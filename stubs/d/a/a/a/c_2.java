// Stand-in: the store's install-referrer state listener under the name the SDK calls.
package d.a.a.a;

public interface c_2 {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
