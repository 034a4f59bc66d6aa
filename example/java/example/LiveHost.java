/*
 * Wraps the shared plug-in manager for one activity. load installs the packed plug-in, then
 * initialises the manager with a main-looper handler, this object as callback and the caller's
 * loaded callback. Commands to the plug-in go out through command, and requests from the plug-in
 * arrive in doHostCallback. Answers that need a second command are posted to the handler, so they
 * go out on the main looper after doHostCallback has returned.
 */
package example;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.HostCallback;
import com.qihoo.sdkplugging.host.PluggingCommandDef;

import java.io.IOException;

/**
 * The game's side of the live plug-in: it installs and loads the plug-in, opens the plug-in's
 * screen when asked, and answers the plug-in's callbacks with its sign-in and pay SDKs.
 */
public class LiveHost implements HostCallback {

    final ApkPluggingManager manager = ApkPluggingManager.getInstance();
    final SignInStandIn signIn = new SignInStandIn();
    final BillingStandIn billing = new BillingStandIn();
    private final Activity game;
    /**
     * Each message's what value is passed on as the view type of the proxy activity to open for
     * the plug-in.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("Plug-in asks the game to open its screen, view type " + msg.what);
            manager.openHostProxyActivity(game, PluggingCommandDef.WU_KONG_PLUGGING_ID, msg.what);
        }
    };

    public LiveHost(Activity game) {
        this.game = game;
    }

    public void load(ApkPluggingManager.LoadDexCallBack loaded) throws IOException {
        // The package must be in place before the manager is initialised; an install failure
        // throws before initialisation.
        ExampleGame.installPlugin(game);
        manager.initApkPluggingManager(game, handler, this, loaded);
    }

    public Object command(int commandId, Object data) {
        return manager.doHostCommandInManager(PluggingCommandDef.WU_KONG_PLUGGING_ID, commandId, data);
    }

    @Override
    public Object doHostCallback(Integer pluginId, Integer commandId, Object reqObj) {
        // The switch unboxes commandId, so it must not be null; unknown ids fall to default and
        // get null.
        switch (commandId) {
            case 10004:
                return signIn.isLoggedIn();
            case 10005:
                System.out.println("Plug-in asks the game to log in; the player signs in");
                signIn.logIn();
                // The four sign-in values go out in this order, all in one posted run, after the
                // request that asked for the login has returned null.
                handler.post(new Runnable() {
                    public void run() {
                        command(10010, signIn.cookies());
                        command(10011, signIn.qid());
                        command(10012, signIn.token());
                        command(10006, signIn.cookies());
                    }
                });
                return null;
            case 10007:
                System.out.println("Plug-in asks the game to open a web page: " + reqObj);
                return null;
            case 10014:
                System.out.println("Plug-in hands an Alipay order to the game: " + reqObj);
                // Computed at once, so the posted reply carries a fixed string.
                final String alipay = billing.alipay((String) reqObj);
                handler.post(new Runnable() {
                    public void run() {
                        command(10015, alipay);
                    }
                });
                return null;
            case 10009:
                System.out.println("Plug-in hands a pay order to the game: " + reqObj);
                try {
                    final Object result = billing.otherPay(reqObj);
                    handler.post(new Runnable() {
                        public void run() {
                            command(10013, result);
                        }
                    });
                } catch (Exception e) {
                    // A failure while building the result reaches the plug-in as an unchecked
                    // exception instead of a reply.
                    throw new RuntimeException(e);
                }
                return null;
            case 10016:
                return signIn.cookies();
            default:
                return null;
        }
    }
}
