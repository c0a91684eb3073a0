package matches.csgo.cs.match;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: runs stubs/backend.py on a free port with the default data and points the JVM's
 * HTTP and HTTPS proxies at it, so the app's *.example hosts reach it.
 */
public class Backend {

    private static Process process;

    public static synchronized void start() throws Exception {
        // Starts the server once per JVM; later calls only grant the permission again.
        if (process == null) {
            // Port 0 lets the script choose a free port, which its first output line reports as
            // "listening on <port>".
            process = new ProcessBuilder("python3", "stubs/backend.py", "stubs/data.json", "0").start();
            // Kills the server when the JVM exits; nothing else here stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Blocks until the script prints its first line.
            String port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine()
                    .replace("listening on ", "");
            for (String scheme : new String[] {"http", "https"}) {
                // Both schemes are sent through the local server, whatever host the app names.
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", port);
            }
            // Trusts the stand-in's own certificate, and only it.
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            // load(null, null) creates an empty store to hold the single certificate.
            trusted.load(null, null);
            try (InputStream pem = new FileInputStream("stubs/backend.pem")) {
                trusted.setCertificateEntry("backend", CertificateFactory.getInstance("X.509").generateCertificate(pem));
            }
            try (OutputStream file = new FileOutputStream("target/backend-trust.p12")) {
                trusted.store(file, "backend".toCharArray());
            }
            // Must be set before the first HTTPS connection, because the default SSL context reads
            // these properties only once.
            System.setProperty("javax.net.ssl.trustStore", "target/backend-trust.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "backend");
        }
        // Granted at install to an app that targets SDK 22.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper's due tasks until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // AsyncTask results and posted callbacks run only when the main looper is idled, so
            // each pass runs them before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Fails the test once ten seconds pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** AsyncTasks run one after another: returns once those queued before this call have ended. */
    public static void waitForAsyncTasks() throws Exception {
        FutureTask<Void> after = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks in order, so this task ends only after those queued before
        // it. Idling then delivers their onPostExecute.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
