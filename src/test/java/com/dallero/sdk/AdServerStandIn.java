/*
 * Starts stubs/ad_server.py with python3 as a child process and points the SDK's dallero.server
 * property at the port it reports. A daemon thread copies each further output line into a list,
 * and requests() filters that list by path to give the bodies the script logged. The static await
 * and drainTasks idle the main looper from the test thread so that replies from background work
 * are delivered.
 */
package com.dallero.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Runs stubs/ad_server.py on a free port and points the SDK's dallero.server setting at it.
 */
public final class AdServerStandIn implements Closeable {
    private final Process process;
    /**
     * The pump thread appends while the test thread reads, so a copy-on-write list is used.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();

    public AdServerStandIn(String... options) throws IOException {
        // Port 0 lets the system choose a free port; the script reports the chosen one on its
        // first line.
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/ad_server.py", "0"));
        command.addAll(Arrays.asList(options));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = reader.readLine();
        // Standard error is merged into the output, so a failed start shows its error text here as
        // the first line.
        if (first == null || !first.startsWith("listening on ")) {
            throw new IOException("the stand-in did not start: " + first);
        }
        System.setProperty("dallero.server",
                "http://127.0.0.1:" + first.substring("listening on ".length()) + "/");
        // The daemon thread does not keep the JVM alive once the tests end.
        Thread pump = new Thread(() -> reader.lines().forEach(lines::add));
        pump.setDaemon(true);
        pump.start();
    }

    /**
     * @return the bodies of the requests received on this path, e.g. "api/v1/ad/load"
     */
    public List<String> requests(String path) {
        // The trailing space keeps one path from matching a longer one: the line "/api/v1/ad/load
        // {...}" with path "api/v1/ad/load" gives "{...}", while path "api/v1/ad" matches nothing.
        String prefix = "/" + path + " ";
        return lines.stream().filter(line -> line.startsWith(prefix))
                .map(line -> line.substring(prefix.length())).collect(Collectors.toList());
    }

    @Override
    public void close() {
        // The property still names this server after it is closed, until the next instance sets
        // it.
        process.destroy();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Idling delivers results that background threads have posted to the main looper; the
            // 5 ms sleep gives those threads and the server time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs what was posted together with the result that made the condition
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until every AsyncTask started so far has delivered its result: tasks run one by one.
     */
    public static void drainTasks() {
        final boolean[] done = {false};
        // Tasks run one at a time, so this empty task's result arrives only after the results of
        // every task started before it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        await(() -> done[0]);
    }
}
