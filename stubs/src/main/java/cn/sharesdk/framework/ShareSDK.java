// Stand-in for the ShareSDK entry point.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** QQ.NAME or Wechat.NAME; null for any other name. */
    public static Platform getPlatform(String name) {
        return getPlatform(context, name);
    }

    public static Platform getPlatform(Context ctx, String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ(ctx);
        }
        return Wechat.NAME.equals(name) ? new Wechat(ctx) : null;
    }
}
