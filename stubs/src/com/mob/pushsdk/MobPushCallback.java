/* Stand-in for the unserved MobPush (Mob push messages): an answer from the push SDK. */
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T data);
}
