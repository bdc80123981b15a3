/*
 * Handles a WeChat user JSON response by parsing it with the activity's Gson and showing that
 * activity's bind dialog with the nickname and openid. Errors, cancels and completion do nothing.
 */
package com.calmenia.biblevip.mine.set;

import com.calmenia.httplib.dto.WxUserDto;

import org.xutils.common.Callback;

    class WeChatLoginListener implements Callback.CommonCallback<String> {

        /**
         * Must be assigned before a success callback arrives, since onSuccess uses it for parsing
         * and the dialog.
         */
        AccountSafeActivity activity;

        @Override
        public void onSuccess(String result) {
            WxUserDto wxUserDto = activity.gson.fromJson(result, WxUserDto.class);
            activity.showWeChatBindDialog(wxUserDto.getNickname(), wxUserDto.getOpenid());

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
