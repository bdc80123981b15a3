/*
 * Hands one result from a producer thread to threads blocked in a getter, using a latch with a
 * count of one. The first call to either setter releases every waiting getter, so calling
 * getResult after only setResultBitmap has run returns null.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

public class WaitingHandler {

      public CountDownLatch latch = new CountDownLatch(1);

      public String result;
      public Bitmap resultBitmap;

      public WaitingHandler() {
      }

      public String getResult() throws InterruptedException {
          latch.await();
          return this.result;
      }

      public Bitmap getResultBitmap() throws InterruptedException {
          latch.await();
          return this.resultBitmap;
      }

      public void setResult(String result) {
          this.result = result;
          this.latch.countDown();
      }

      public void setResultBitmap(Bitmap current) {
          this.resultBitmap = current;
          this.latch.countDown();
      }
}
