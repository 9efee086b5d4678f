// Stand-in for the fir.im update SDK (im.fir.sdk), which no registry serves; written from the app's callers.
package im.fir.sdk;

/** Answers of FIR.checkForUpdateInFIR, on the main thread: onStart, onSuccess or onFail, onFinish. */
public abstract class VersionCheckCallback {

    public void onStart() {
    }

    /** The update service's JSON: version, versionShort, name, changelog, installUrl. */
    public void onSuccess(String versionJson) {
    }

    public void onFail(Exception exception) {
    }

    public void onFinish() {
    }
}
