/*
 * Callback that prints the reported fastest domain, then counts down its latch so that a thread
 * waiting on it can resume.
 */
package com.calmenia.biblevip.http;

import java.util.concurrent.CountDownLatch;

class DomainSpeedTester$3 implements DomainSpeedTester.Callback {
    public CountDownLatch latch;

    DomainSpeedTester$3() {
    }

    @Override
    public void onResult(String result) {
        System.out.println("DomainSpeedTester -> main --> faster:" + result);
        latch.countDown();
    }
}
