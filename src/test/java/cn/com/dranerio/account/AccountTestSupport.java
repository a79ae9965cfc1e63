/*
 * Shared static steps for the account tests. They point the app at QianyiServer, build activities
 * through Robolectric, and read or type text in views. OkGo's asynchronous answers are turned into
 * blocking steps by idling the main looper in a bounded loop. register, login, fetchUser and
 * signIn call the server directly or through UserAccountHelper, and each waits until its callback
 * has stored a result.
 */
package cn.com.dranerio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.qianyi.Fragment.Fragment_Profile;
import cn.com.dranerio.server.QianyiServer;
import cn.com.dranerio.utils.UserAccountHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Steps shared by the account area's tests. */
final class AccountTestSupport {
    /**
     * Counts the names handed out in this JVM; together with the nanoTime suffix it keeps names
     * distinct across tests that share one server.
     */
    private static int users;

    private AccountTestSupport() {
    }

    /** Before the application reads ConstantUrls: the stand-in server it is pointed at. */
    static void startServer() throws Exception {
        QianyiServer.forApp(() -> ConstantUrls.BASE_URL);
    }

    /** The image loader MainActivity sets up, and no 我的 tab left over from an earlier test's main screen. */
    static void startApp() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(QianyiApplication.getInstance()));
        forgetProfileTab();
    }

    /** The tab is one instance per process; each test's process-like run starts without it. */
    static void forgetProfileTab() throws Exception {
        Field instance = Fragment_Profile.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The target is null because the field is static; the next profile tab then starts from an
        // empty field.
        instance.set(null, null);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, resume and visible, so the returned activity has its views
        // in place.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent started(Activity activity) {
        // Removes and returns the next recorded Intent; it gives null when nothing was started,
        // and each call consumes one Intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches from the decor view, so ids inside fragments and included layouts are found
        // too.
        return text(activity.getWindow().getDecorView(), id);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void idle() {
        // Runs every task already posted to the main looper; under Robolectric this is how posted
        // callbacks get run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, where OkGo answers arrive, until done holds (at most 5 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of idle plus a 10 ms sleep make the 5 s limit; the sleep gives OkGo's worker
        // thread time to post its answer.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // One last idle runs whether done held or time ran out, so callers assert on a settled
        // state.
        idle();
    }

    static void waitForToast(String text) throws InterruptedException {
        // Watches only the latest toast; if a newer toast replaces the wanted one, the wait times
        // out and the assertion shows which toast was last.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static String newUserName(String prefix) {
        // For example, the third name for prefix login made when nanoTime ends in 567 is
        // login3567.
        return prefix + (++users) + (System.nanoTime() % 1000);
    }

    static void register(String name, String password) throws InterruptedException {
        // A one-slot array lets the callback store a value that the lambda in waitFor reads.
        final String[] answer = new String[1];
        // Posts straight to REGISTER_URL, not through RegisterActivity, with password2 equal to
        // password and an email built from the name.
        OkGo.<String>post(ConstantUrls.REGISTER_URL).params("username", name).params("password", password)
                .params("password2", password).params("email", name + "@mail.cn")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        answer[0] = response.body();
                    }
                });
        waitFor(() -> answer[0] != null);
        // The server's body must be exactly registered.
        assertEquals("registered", answer[0]);
    }

    static int login(String name, String password) throws InterruptedException {
        // 1 marks "not answered yet", so a real callback code of 1 could not be told apart and
        // would wait the full 5 s.
        final int[] code = {1};
        new UserAccountHelper(QianyiApplication.getInstance()).login(name, password, false, (c, msg) -> code[0] = c);
        waitFor(() -> code[0] != 1);
        return code[0];
    }

    static void fetchUser() throws InterruptedException {
        final int[] code = {1};
        new UserAccountHelper(QianyiApplication.getInstance()).fetchUserInfo(false, (c, msg) -> code[0] = c);
        waitFor(() -> code[0] != 1);
        // 0 is the success code; any other code fails the calling test.
        assertEquals(0, code[0]);
    }

    /** A new user, signed in with password "secret" and the user space fetched. */
    static String signIn(String prefix) throws InterruptedException {
        String name = newUserName(prefix);
        register(name, "secret");
        // Login must return 0 before the user space is fetched.
        assertEquals(0, login(name, "secret"));
        fetchUser();
        assertTrue(UserAccountHelper.isLoggedIn());
        return name;
    }
}
