/* Stand-in for the unserved Tencent QQ open SDK (sign-in and share): an IUiListener that does
   nothing, for the app to extend. */
package com.tencent.tauth;

public class DefaultUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}
