/*
 * Times how long each base URL takes to serve a test.png image, then reports the first domain
 * whose timing succeeds. findFastest gives each domain a task on a cached thread pool. Each task
 * calls testDomain, which repeats measureOnce testCount times and keeps the minimum; 999999 marks
 * failure. The shared resultFound flag lets a domain reach the callback only once. A waiter thread
 * waits on a latch for all tasks and reports null if none succeeded.
 */
package com.calmenia.biblevip.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class DomainSpeedTester {
    /**
     * Stays true once a task wins, so the waiter thread skips its null report.
     */
    public AtomicBoolean resultFound = new AtomicBoolean(false);
    public final List<String> domains;
    /**
     * Zero or negative skips the loop in testDomain, which then returns 999999, so the domain
     * counts as failed.
     */
    public final int testCount;

    public interface Callback {
        void onResult(String fastestDomain);
    }

    public DomainSpeedTester(List<String> domains, int testCount) {
        this.domains = domains;
        this.testCount = testCount;
    }

    public static int testDomainOf(DomainSpeedTester tester, String domain) {
        return tester.testDomain(domain);
    }

    // Returns the best time in ms over testCount attempts, or 999999 if every attempt failed.
    public final int testDomain(String domain) {

        // Example: attempts of 120, failed (999999) and 95 give 95.
        int minTimeCost = 999999;
        for (int i = 0; i < testCount; i++) {
            int timeCost = measureOnce(domain);
            if (timeCost < minTimeCost) {
                minTimeCost = timeCost;
            }
        }
        System.out.println("Tested " + domain + " -> " + minTimeCost + "ms");
        return minTimeCost;
    }

    public final int measureOnce(String baseUrl) {
        // Adds a slash only when needed, so a base with or without a trailing slash gives one
        // test.png path.
        String testUrl = baseUrl.endsWith("/") ? baseUrl + "test.png" : baseUrl + "/test.png";
        HttpURLConnection connection = null;
        boolean hasError = false;
        // The clock starts before connecting, so the cost covers the connection, the request and
        // the response headers. The body is not read.
        long startTime = System.currentTimeMillis();
        try {
            URL url = new URL(testUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            int timeout = 7000;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setInstanceFollowRedirects(true);

            int statusCode = connection.getResponseCode();
            if (statusCode < 200 || statusCode >= 300) {
                hasError = true;
            }

            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            hasError = true;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        long endTime = System.currentTimeMillis();
        int cost = (int) (endTime - startTime);
        System.out.println(testUrl + " -> " + (hasError ? "error" : "success") + " --> " + cost + "ms");
        // A failed attempt returns the sentinel whatever its elapsed time, so even a 7000 ms
        // timeout ranks below every success.
        return hasError ? 999999 : cost;
    }

    public void findFastest(final Callback callback) {
        // With zero or one domain, the answer comes back on the caller's thread without any test;
        // an empty list gives null.
        if (domains.size() <= 1) {
            callback.onResult(domains.isEmpty() ? null : domains.get(0));
            return;
        }
        final ExecutorService executor = Executors.newCachedThreadPool();
        final CountDownLatch latch = new CountDownLatch(domains.size());

        for (final String domain : domains) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        int timeCost = DomainSpeedTester.testDomainOf(DomainSpeedTester.this, domain);
                        if (timeCost != 999999) {
                            // The first task to finish with a non-sentinel result wins, which is
                            // not necessarily the lowest time.
                            if (resultFound.compareAndSet(false, true)) {
                                callback.onResult(domain);
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Counting down in finally lets the latch reach zero even when a task
                        // throws.
                        latch.countDown();
                    }
                }
            });
        }

        // A separate thread lets findFastest return at once; the callback may run on a pool thread
        // or on this one.
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                    if (!resultFound.get()) {
                        callback.onResult(null);
                    }
                } catch (Exception e) {
                    callback.onResult(null);
                } finally {
                    executor.shutdown();
                }
            }
        });
        waiter.start();
    }
}
