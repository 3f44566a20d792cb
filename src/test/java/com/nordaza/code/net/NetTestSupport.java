package com.nordaza.code.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nordaza.code.AppRun;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.util.ModelParser;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

/** Shared pieces of the net tests: callbacks that wait, a signed-up user, odd servers. */
class NetTestSupport {

    /** Released by a test to let the slow download of oddServer() finish. */
    static CountDownLatch slowGate = new CountDownLatch(1);
    private static HttpServer odd;

    static class Cb extends NetRequest.NetRequestCallback {
        int code = -1;
        int calls;
        String body;

        @Override
        public void requestSuccess(Exception e, int code, String json, boolean isByCash) {
            this.code = code;
            this.body = json;
            calls++;
        }

        Cb await() {
            long end = System.currentTimeMillis() + 10000;
            while (calls == 0 && System.currentTimeMillis() < end) {
                AppRun.settle(50);
            }
            return this;
        }
    }

    static Cb call(Consumer<NetRequest.NetRequestCallback> send) {
        Cb cb = new Cb();
        send.accept(cb);
        return cb.await();
    }

    /** Calls, checks HTTP 200 and the envelope's code, and returns the parsed model. */
    static <T extends BaseModel> T ok(Class<T> type, Consumer<NetRequest.NetRequestCallback> send) {
        Cb cb = call(send);
        assertEquals(cb.body, 200, cb.code);
        T model = ModelParser.parseModel(cb.body, type);
        assertTrue(cb.body, model.CheckCode());
        return model;
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Drops the session singleton, as a new process would. */
    static void restartToken() throws Exception {
        Field f = Token.class.getDeclaredField("token");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Registers a new user and logs it in the way the register screen does. */
    static UserMsgModel signUp(final Activity a, final String name, final String password) {
        UserMsgModel m = ok(UserMsgModel.class, cb -> NetLoading.getInstance().getUserRegister(a, 0, name, password, "", cb));
        Token.getInstance().userMsgModel = m.data;
        m.data.putUserMsg();
        return m.data;
    }

    /** A base URL nothing listens on. */
    static String deadBase() throws Exception {
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        s.close();
        return "http://127.0.0.1:" + s.getLocalPort() + "/";
    }

    /** bad/*: a reply that is not JSON; slow: 40 KB announced, 8 KB sent until slowGate opens. */
    static synchronized String oddServer() throws Exception {
        if (odd == null) {
            odd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            odd.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            odd.createContext("/", ex -> {
                boolean slow = ex.getRequestURI().getPath().equals("/slow");
                byte[] body = slow ? new byte[40000] : "{\"code\":200,\"data\":".getBytes();
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                try {
                    out.write(body, 0, slow ? 8192 : body.length);
                    out.flush();
                    if (slow) {
                        slowGate.await();
                        out.write(body, 8192, body.length - 8192);
                    }
                } catch (Exception e) {
                    // the client went away
                } finally {
                    ex.close();
                }
            });
            odd.start();
        }
        return "http://127.0.0.1:" + odd.getAddress().getPort() + "/";
    }
}
