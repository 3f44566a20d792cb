// Stand-in for a ShareSDK platform: sign-in grants only an identity a test has set; sharing reports done.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * No client app is reached. Listener calls arrive on the main thread. authorize()/showUser()
 * complete only with the identity set by setTestIdentity(name, ...) and cancel otherwise; with the
 * client marked missing by setTestClientValid(name, false) they and share() report onError.
 */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private static final Map<String, String[]> identities = new HashMap<String, String[]>();
    private static final Map<String, Boolean> clientValid = new HashMap<String, Boolean>();

    private final Context context;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String v) { values.put("title", v); }
        public void setTitleUrl(String v) { values.put("titleUrl", v); }
        public void setText(String v) { values.put("text", v); }
        public void setImageUrl(String v) { values.put("imageUrl", v); }
        public void setUrl(String v) { values.put("url", v); }
        public void setSite(String v) { values.put("site", v); }
        public void setSiteUrl(String v) { values.put("siteUrl", v); }
        public void setVenueName(String v) { values.put("venueName", v); }
        public void setShareType(int v) { values.put("shareType", v); }

        public Object get(String key) {
            return values.get(key);
        }
    }

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /** For tests: the account the platform grants, or null (userId) for none. */
    public static synchronized void setTestIdentity(String platformName, String userId, String userName) {
        identities.put(platformName, userId == null ? null : new String[]{userId, userName});
    }

    /** For tests: whether the platform's client app counts as installed (default true). */
    public static synchronized void setTestClientValid(String platformName, boolean valid) {
        clientValid.put(platformName, valid);
    }

    public Context getContext() {
        return context;
    }

    public synchronized boolean isClientValid() {
        return !Boolean.FALSE.equals(clientValid.get(getName()));
    }

    public boolean isAuthValid() {
        return db.userId != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.userId = null;
        db.userName = null;
        db.token = null;
    }

    public void SSOSetting(boolean disabled) {
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /** Signs in like authorize(); the result map holds "nickname". */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        report(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void signIn(int action) {
        String[] id;
        synchronized (Platform.class) {
            id = identities.get(getName());
        }
        HashMap<String, Object> res = null;
        if (id != null && isClientValid()) {
            db.userId = id[0];
            db.userName = id[1];
            db.token = "token-" + id[0];
            res = new HashMap<String, Object>();
            res.put("nickname", id[1]);
        }
        report(action, res);
    }

    /** Client missing: onError; res != null: onComplete; otherwise onCancel. */
    private void report(final int action, final HashMap<String, Object> res) {
        final boolean missing = !isClientValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (missing) {
                    listener.onError(Platform.this, action, new IllegalStateException(getName() + " client not installed"));
                } else if (res != null) {
                    listener.onComplete(Platform.this, action, res);
                } else {
                    listener.onCancel(Platform.this, action);
                }
            }
        });
    }
}
