/*
 * Shared harness for the Robolectric tests and the launcher. Loading the class starts an AppServer
 * on a free local port and points the app's host, service and voice addresses at it through system
 * properties. waitFor and idle pump the main looper while sleeping in real time, so worker threads
 * and the local server can answer. launch, agree and launchAndAgree bring the app up past its
 * privacy dialog. The view helpers find and read shown text. post, register, signIn and logIn act
 * on the server as another client would, and reply diverts one path of the app's own client.
 */
package com.talnovex.tljs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.OkHttpUtils;
import com.talnovex.tljs.manager.UserManager;
import com.talnovex.tljs.module.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the launcher share: the server stand-in on a free port of this machine, with
 * the app's addresses pointed at it, and ways to let the main looper and the app's threads run.
 */
public final class TestApp {

    /**
     * Set in the static initializer, so the server runs and the properties are set from the first
     * use of TestApp onward.
     */
    public static final AppServer SERVER = startServer();

    private static AppServer startServer() {
        try {
            // Port 0 lets the system pick a free port; port() reports the one actually bound.
            AppServer server = AppServer.start(0);
            String base = "http://127.0.0.1:" + server.port();
            System.setProperty("tljs.MY_HOST", base);
            System.setProperty("tljs.NODE_JS_SERVICE", base);
            // Only the voice address carries a path; the other two are the bare base.
            System.setProperty("tljs.VOICE_URL", base + "/voice/");
            return server;
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions. A failure here surfaces as
            // ExceptionInInitializerError on first use of TestApp.
            throw new IllegalStateException(e);
        }
    }

    private TestApp() {
    }

    /** Runs the main looper until the condition holds, letting worker threads and the network go on. */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline of 15 s, so real sleeps count toward it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            // The condition is checked right after idling, so one that already holds returns
            // without any sleep.
            if (condition.getAsBoolean()) {
                return;
            }
            // The timeout is checked only after a failed check, so the last check always runs
            // before the test fails.
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Runs the main looper for a while. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so even 0 ms gives one idle and one 20 ms sleep.
        do {
            ShadowLooper.idleMainLooper();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        // Runs whatever was posted during the last sleep.
        ShadowLooper.idleMainLooper();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it. waitFor and idle keep looping
            // regardless.
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the manifest's launcher activity, as the system does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // Each launch is a new process: no image loader (and its cache) left from an earlier one.
        Glide.tearDown();
        // The launch intent is resolved from the manifest, as the home screen would, instead of
        // naming an activity class.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Launches the app and agrees to the privacy terms, then waits for the home tab. */
    public static MainActivity launchAndAgree() throws ClassNotFoundException {
        // The cast requires the manifest's launcher to be MainActivity.
        return agree((MainActivity) launch().get());
    }

    /** Agrees to the privacy dialog that the first launch shows, then waits for the home tab. */
    public static MainActivity agree(MainActivity activity) {
        // Takes the latest dialog, so this must run while the privacy dialog is the last one
        // shown.
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.confirm_privacy_yes).performClick();
        waitFor(() -> !privacy.isShowing() && activity.getSupportFragmentManager().findFragmentById(R.id.mFragment) != null);
        // A further 300 ms of looper time after the home fragment appears lets its first loads
        // finish.
        idle(300);
        return activity;
    }

    /** Clicks the view with this text under the root. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
    }

    public static View findText(View root, String text) {
        // Needs an exact text match on a view that is shown. The search is depth-first and returns
        // the first match in child order.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that are shown under the root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collectTexts(root, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        // A hidden view hides its whole subtree, so nothing under it is collected.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out. A parent's text comes before its children's, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** The screen as a PNG: the activity, with a showing dialog drawn over it in the middle. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Dims the activity with translucent black before drawing the dialog centred on top.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Runs anything the drawing posted to the looper.
        shadowOf(activity.getMainLooper()).idle();
    }

    public static final String PASSWORD = "secret1";

    /** A form post to the server stand-in, as another client would make it; its reply. */
    public static JSONObject post(String path, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments alternate key and value; an odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + SERVER.port() + path).post(form.build()).build();
        // A fresh client per call, apart from the app's OkHttpUtils client, so reply() stubs never
        // affect these posts.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Registers the phone on the server stand-in with the SMS code it sent. */
    public static void register(String phone, String password) throws Exception {
        assertEquals(200, post("/app/login/sendSms", "loginName", phone).getInt("status"));
        // The code is read back from the server with lastSmsCode, so sendSms must succeed first;
        // both replies must have status 200.
        assertEquals(200, post("/app/user/register", "password", password, "userphone", phone,
                "smsCode", SERVER.lastSmsCode(phone), "type", "1").getInt("status"));
    }

    /** Logs in on the server and keeps the user in the app as FragmentLogin does. */
    public static void signIn(String phone, String password) throws Exception {
        JSONObject reply = post("/app/login/login", "userphone", phone, "password", password);
        assertEquals(200, reply.getInt("status"));
        JSONObject user = reply.getJSONObject("data");
        // Stores the phone, pay flag, id and token from the login reply's data object.
        UserManager.saveUserName(user.getString("userPhone"), user.getInt("isPay"), user.getString("id"), user.getString("token"));
    }

    /** Registers the phone and signs it in with PASSWORD. */
    public static void logIn(String phone) throws Exception {
        register(phone, PASSWORD);
        signIn(phone, PASSWORD);
    }

    /** The app's requests to this path get this JSON reply, the others go to the server; HttpUtils.init() undoes it. */
    public static void reply(String path, String json) {
        // Only an exact encoded-path match gets the canned 200 reply with this body. Every other
        // request proceeds to the network, which here is the local server.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.request().url().encodedPath().equals(path)
                ? new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), json)).build()
                : chain.proceed(chain.request())).build());
    }
}
