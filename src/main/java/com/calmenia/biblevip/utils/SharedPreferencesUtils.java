/*
 * A lazily created singleton that hands out one cached SharedPreferences file opened in private
 * mode. initInstance must be called with a context before the first getSP, because getSP opens the
 * file from that static context.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.content.SharedPreferences;

    public class SharedPreferencesUtils {
        private volatile static SharedPreferencesUtils utils = null;

        public static SharedPreferencesUtils getInstance() {
            if (utils == null) {
                synchronized (SharedPreferencesUtils.class) {
                    if (utils == null) {
                        utils = new SharedPreferencesUtils();
                    }
                }
            }
            return utils;
        }
        public static Context thisMyapp;
        public static void initInstance(Context  myApp) {
            thisMyapp = myApp;
        }
        public SharedPreferences singleSp;
        /**
         * Opens the file on the first call and returns the same object afterwards.
         */
        public SharedPreferences getSP() {
                if(singleSp==null){
                    singleSp= thisMyapp.getSharedPreferences("wei_du_save_data", Context.MODE_PRIVATE);
                }
            return singleSp;
        }
    }
