// Stand-in for the fir.im update SDK (im.fir.sdk), which no registry serves; written from the app's callers.
// It asks the app's own server (URLs.getServerAdd) at GET fir/version?api_token=<token>.
package im.fir.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdetra.nursing.common.URLs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Asks the update service for the latest version of the app. */
public class FIR {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context context;

    private FIR() {
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    /** Runs the request off the main thread; the JSON body (or the error) reaches the callback on the main thread. */
    public static void checkForUpdateInFIR(final String apiToken, final VersionCheckCallback callback) {
        final String url = URLs.getServerAdd(context) + "fir/version";
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                Exception error = null;
                try {
                    json = get(url + "?api_token=" + URLEncoder.encode(apiToken, "UTF-8"));
                } catch (Exception e) {
                    error = e;
                }
                final String result = json;
                final Exception failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFail(failure);
                        }
                        callback.onFinish();
                    }
                });
            }
        }, "FIR");
        t.setDaemon(true);
        t.start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
