/* Stand-in for the unserved Tencent LiteAV super player kit (demo module): the VIP preview setting
   (the app only names the type). */
package com.tencent.liteav.demo.superplayer.model;

public class VipWatchModel {
}
