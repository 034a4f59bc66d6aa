/*
 * Drives the live plug-in end to end the way a host game does: LiveApiServer answers the requests
 * the plug-in makes, load installs the plug-in package and initialises ApkPluggingManager, and
 * command sends numbered host commands through that same manager. The single test is one ordered
 * story in which each step relies on the state the earlier steps left behind. That state runs from
 * the missing package through the load, the fetched configuration, the opened home, the dialogs
 * answered by clicking views that windowWithText and withText find, a second load into a new
 * activity, and finally uninit. Effects that arrive later are waited for with PushClientTest.await
 * rather than asserted at once.
 */
package com.qihoo.sdkplugging.plugging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.wukong.cloudcontrol.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.GameChannelVideoListView;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoThumbnailView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.home.HomeView;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;
import com.qihoo.gamecenter.sdk.wukong.utils.ZipUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.DexModifyApkNotify;
import com.qihoo.sdkplugging.host.HostCallback;
import com.qihoo.sdkplugging.host.PluggingCommandDef;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import example.ExampleGame;
import example.LiveRun;
import standin.LiveApiServer;

/**
 * The live plug-in as a game drives it: loaded through ApkPluggingManager, then its commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ApkPluggingTest {

    /**
     * This is the instance getInstance returns, held in a static field so that the static load and
     * command helpers and the test all act on the same manager. With the qualifiers
     * w360dp-h640dp-xxhdpi, density 3 makes the screen 360×3 by 640×3, that is 1080x1920 px, which
     * the layout assertions below rely on.
     */
    private static final ApkPluggingManager manager = ApkPluggingManager.getInstance();
    private LiveApiServer api;

    /**
     * This runs after the test even when the test fails, so port 19100 is freed for the next run;
     * api stays null if the test failed before creating it.
     */
    @After
    public void stopApi() {
        if (api != null) {
            api.stop();
        }
    }

    @Test
    public void initFetchesTheCloudConfigurationAndCommandsAnswer() throws Exception {
        // The server's state is read from the JSON file, with the path taken relative to the
        // working directory, and it is kept in memory. Later edits through data() therefore change
        // what the next request receives.
        api = new LiveApiServer(new File("stubs/live-api.json"));
        // A second MOBA live, so the category's list holds two.
        api.data().getJSONArray("videos").put(new org.json.JSONObject(api.data().getJSONArray("videos").getJSONObject(0).toString())
                .put("id", "1003").put("name", "Team fight").put("userinfo", new org.json.JSONObject().put("qid", "q3").put("nickname", "Cat")));
        // The copy is built by re-parsing the first video's JSON text, so it is a separate object,
        // and only its id, name and userinfo are replaced. Its classification stays the same, so
        // liveList puts it in the same category as the original.
        api.start();
        // setup() takes the activity through its lifecycle until it is visible, so its windows and
        // window manager are ready when the plug-in attaches views.
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> callbacks = new ArrayList<Integer>();
        // This records every command id the plug-in sends to the host and answers Boolean.TRUE for
        // 10004 only; every other id gets null.
        HostCallback host = new HostCallback() {
            @Override
            public Object doHostCallback(Integer pluginId, Integer commandId, Object reqObj) {
                callbacks.add(commandId);
                return commandId == 10004 ? Boolean.TRUE : null;
            }
        };
        // Before the package is in place nothing loads, and commands answer null.
        new File(ExampleGame.pluginPath(game)).delete();
        // The last argument is null here, unlike in load, so nothing waits for this init. The
        // assertions that follow hold only because the package file was deleted first.
        manager.initApkPluggingManager(game, new Handler(Looper.getMainLooper()), host, null);
        assertFalse(manager.getWukongPluginIsLoadOk());
        // Command 2 answers null while nothing is loaded, 500 after the load, and null again after
        // uninitPlugging, which makes it the probe for the loaded state.
        assertNull(command(2, null));

        load(game, new Handler(Looper.getMainLooper()), host);
        assertTrue(manager.getWukongPluginIsLoadOk());
        // An update whose download is missing leaves the installed package in place.
        DexModifyApkNotify.modifyPath(game, ExampleGame.pluginPath(game) + ".lost", ExampleGame.pluginPath(game),
                "http://live.example:19100/plugin/sdk_wukong.zip", PluggingCommandDef.WU_KONG_PLUGGING_ID);
        // The existing file must survive: modifyPath is given a source path with ".lost" appended.
        assertTrue(new File(ExampleGame.pluginPath(game)).exists());
        assertEquals(1, command(1, null));
        assertEquals(500, command(2, null));
        assertEquals("1.3.8", command(6, null));
        final Context context = game.getApplicationContext();
        com.qihoo.psdk.PushClientTest.await(() -> "10".equals(CloudControl.getPlayerVersion(context, "player_version")));
        assertEquals("Watch me play", CloudControl.getADText(context, "s1"));
        // The answer must be a Long whose absolute value is at most 1; a null answer fails through
        // unboxing and a value of another type fails at the cast.
        assertTrue(Math.abs((Long) command(10008, null)) <= 1);
        // The resource zip the configuration names is installed.
        com.qihoo.psdk.PushClientTest.await(() -> new File(ZipUtils.getPngDir(context), "face/face_01.png").exists());

        // The game syncs its login cookies; the home page's request carries them as one header.
        command(10010, "Q=abc; T=def;");
        command(10001, null);
        com.qihoo.psdk.PushClientTest.await(() -> homeShown(game));
        // The cookie string is sent with a trailing semicolon ("Q=abc; T=def;"), but the Cookie
        // header recorded for /home must be "Q=abc; T=def". cookieOf keeps only the last request
        // for each path.
        com.qihoo.psdk.PushClientTest.await(() -> "Q=abc; T=def".equals(api.cookieOf("/home")));
        // 1080x1920 px at density 3: the screen less 8 dp each side and the status bar.
        WindowManager.LayoutParams home = (WindowManager.LayoutParams) homeView(game).getLayoutParams();
        // With 8 dp = 24 px, the width is 1080 − 2×24 = 1032, x and y are 24, and the height is
        // 1920 − 2×24 − 72 = 1800, which leaves 72 px, or 24 dp, for the status bar.
        assertEquals(1032, home.width);
        assertEquals(24, home.x);
        assertEquals(24, home.y);
        assertEquals(1800, home.height);
        // A full-screen game window counts as such whatever other flags it carries.
        game.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(WukongUtils.isFullScreen(game));

        // Going live needs the live app: without it the start-live button offers its download, and
        // accepting hands the configuration's APK URL to the system's download manager.
        java.lang.reflect.Field startLive = HomeView.class.getDeclaredField("startLiveImage");
        // The button is reached by reflection with access checks turned off so that the test can
        // click it directly.
        startLive.setAccessible(true);
        ((View) startLive.get(homeView(game))).performClick();
        // windowWithText looks only for views with a click listener, so a plain label showing the
        // same text does not end the wait.
        com.qihoo.psdk.PushClientTest.await(() -> windowWithText(game, "点我下载") != null);
        windowWithText(game, "点我下载").performClick();
        // On mobile data a second question comes first.
        com.qihoo.psdk.PushClientTest.await(() -> windowWithText(game, "继续下载") != null);
        windowWithText(game, "继续下载").performClick();
        final DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request must reach the shadowed DownloadManager once both questions
        // have been accepted.
        com.qihoo.psdk.PushClientTest.await(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals("http://live.example:19100/apk/player.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // The game reports a login: a new user is asked for a nickname, which is saved.
        command(10006, "Q=abc; T=def;");
        com.qihoo.psdk.PushClientTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog nickname = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(nickname).getView()).setText("Player1");
        nickname.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        com.qihoo.psdk.PushClientTest.await(() -> "Player1".equals(WukongUtils.nickName));

        // A hot live's category label opens that category's list; a video there opens its room.
        com.qihoo.psdk.PushClientTest.await(() -> windowWithText(game, "MOBA") != null);
        windowWithText(game, "MOBA").performClick();
        // The list fills in after its request returns, so the wait covers both the list view and
        // at least one thumbnail inside it.
        com.qihoo.psdk.PushClientTest.await(() -> LiveRun.inWindows(game, GameChannelVideoListView.class) != null
                && LiveRun.find(LiveRun.inWindows(game, GameChannelVideoListView.class), VideoThumbnailView.class) != null);
        GameChannelVideoListView channel = LiveRun.inWindows(game, GameChannelVideoListView.class);
        // Only videos of the clicked category appear: "Speed run" must be absent while "Ranked
        // climb" and the copied "Team fight" are present.
        assertTrue(withText(channel, "Ranked climb", false) != null);
        assertNull(withText(channel, "Speed run", false));
        // The text is searched with clickable false because the label itself carries no listener.
        // The loop then climbs the parents to the VideoThumbnailView, which is the view that opens
        // the room.
        View second = withText(channel, "Team fight", false);
        while (!(second instanceof VideoThumbnailView)) {
            second = (View) second.getParent();
        }
        second.performClick();
        com.qihoo.psdk.PushClientTest.await(() -> LiveRun.inWindows(game, DefaultModeGameVideoView.class) != null
                && withText(LiveRun.inWindows(game, DefaultModeGameVideoView.class), "Cat", false) != null);
        // The room must show Cat, the nickname put on the copy, and not Ace.
        assertNull(withText(LiveRun.inWindows(game, DefaultModeGameVideoView.class), "Ace", false));

        // The game comes back in a new activity and loads the plug-in again without unloading it:
        // the old floats close and the home opens in the new activity. A configuration without
        // its share part still applies the settings after it.
        api.data().getJSONObject("config").remove("share");
        api.data().getJSONObject("config").getJSONObject("sdk_andriod_dl").put("version", "11");
        final Activity again = Robolectric.buildActivity(Activity.class).setup().get();
        // No uninitPlugging comes first, so this exercises a reload while the plug-in is already
        // loaded.
        load(again, new Handler(Looper.getMainLooper()), host);
        command(10001, null);
        // The home must belong to the new activity: its context is compared by identity with
        // again.
        com.qihoo.psdk.PushClientTest.await(() -> homeShown(again) && homeView(again).getContext() == again);
        // Reaching "11" shows that the settings after the missing share part were still read.
        com.qihoo.psdk.PushClientTest.await(() -> "11".equals(CloudControl.getPlayerVersion(context, "player_version")));

        manager.uninitPlugging();
        // homeShown looks in the first activity's windows, so this waits for uninit to remove the
        // home that was opened there.
        com.qihoo.psdk.PushClientTest.await(() -> !homeShown(game));
        assertNull(command(2, null));
    }

    /** Starts the plug-in as a game does: installs its package, loads it through the manager, waits. */
    static void load(Activity game, Handler handler, HostCallback host) throws Exception {
        ExampleGame.installPlugin(game);
        // An array cell serves as a mutable flag because the lambda can capture only effectively
        // final locals. The package is installed on every call, so load also works after the
        // delete above.
        final boolean[] loaded = {false};
        manager.initApkPluggingManager(game, handler, host, () -> loaded[0] = true);
        com.qihoo.psdk.PushClientTest.await(() -> loaded[0]);
    }

    /** A host command, sent as the game sends it. */
    static Object command(int commandId, Object data) {
        // Every command goes to the WU_KONG_PLUGGING_ID plug-in, just as the game addresses it.
        return manager.doHostCommandInManager(PluggingCommandDef.WU_KONG_PLUGGING_ID, commandId, data);
    }

    private static HomeView homeView(Activity game) {
        return LiveRun.inWindows(game, HomeView.class);
    }

    /** The clickable view showing exactly the text, in any of the game's windows. */
    static View windowWithText(Activity game, String text) {
        WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        // Each root view the shadowed window manager holds is searched in turn, and the first
        // match across all the windows is returned.
        for (View window : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            View found = withText(window, text, true);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view showing exactly the text; with clickable, only one with a click listener. */
    static View withText(View view, String text, boolean clickable) {
        // The text must match exactly, via equals on its string form, and with clickable set, a
        // matching TextView without a listener is passed over so the search continues.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)
                && (!clickable || view.hasOnClickListeners())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first over children in index order, so when two views show the
            // same text, the one earlier in the tree wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean homeShown(Activity game) {
        return homeView(game) != null;
    }
}
