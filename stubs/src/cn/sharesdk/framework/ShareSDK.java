/* Stand-in for the unserved ShareSDK (Mob): hands out the share platforms and keeps the record of
   the shares made (platform name and parameters, in order), which shares() gives back. */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /** One share made. */
    public static final class Share {
        public final String platform;
        public final Platform.ShareParams params;

        Share(String platform, Platform.ShareParams params) {
            this.platform = platform;
            this.params = params;
        }
    }

    private static final List<Share> shares = new ArrayList<>();

    /** The platform of this name (null when there is none). */
    public static Platform getPlatform(String name) {
        if (QQ.NAME.equals(name)) return new QQ();
        if (Wechat.NAME.equals(name)) return new Wechat();
        if (WechatMoments.NAME.equals(name)) return new WechatMoments();
        return null;
    }

    /** The shares made so far, oldest first. */
    public static synchronized List<Share> shares() {
        return Collections.unmodifiableList(new ArrayList<>(shares));
    }

    static synchronized void record(Platform platform, Platform.ShareParams params) {
        shares.add(new Share(platform.getName(), params));
    }
}
