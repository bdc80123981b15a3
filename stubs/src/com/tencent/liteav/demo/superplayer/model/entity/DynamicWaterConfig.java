/* Stand-in for the unserved Tencent LiteAV super player kit (demo module): the moving watermark
   setting (the app only names the type). */
package com.tencent.liteav.demo.superplayer.model.entity;

public class DynamicWaterConfig {
}
