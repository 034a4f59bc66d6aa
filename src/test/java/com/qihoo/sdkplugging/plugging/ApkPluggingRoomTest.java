/*
 * Runs the live room of the plug-in end to end against a LiveApiServer, a ChatServer, and
 * MediaPlayer, network and wake lock state from Robolectric shadows. Command 10002 with room
 * "1001" opens the room: on mobile data it first asks, then plays, shows the live info, offers the
 * player app that was downloaded in the background, signs into chat and shows chat lines and
 * gifts. The host callback records every command and answers 10004 with the login flag; the
 * Handler records each view the plug-in asks the game to open. The view helpers search the game's
 * windows and view trees by text, since the views are made by the plug-in at run time.
 */
package com.qihoo.sdkplugging.plugging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belsanex.sdk.wukong.live.DownloadUtils;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.userprofile.UserProfileView;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.HostCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import example.LiveRun;
import standin.ChatServer;
import standin.LiveApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApkPluggingRoomTest {

    /**
     * Assigned inside the test; both servers are stopped after it.
     */
    private LiveApiServer api;
    private final ChatServer chat = new ChatServer();

    @After
    public void stopServers() throws Exception {
        api.stop();
        chat.stop();
    }

    /**
     * The room view in one of the game's windows, or null when none is shown.
     */
    private static DefaultModeGameVideoView room(Activity game) {
        return LiveRun.inWindows(game, DefaultModeGameVideoView.class);
    }

    private static UserProfileView profile(Activity game) {
        return LiveRun.inWindows(game, UserProfileView.class);
    }

    /** The innermost view with a click listener that shows the text. */
    private static View clickableWith(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // The text may sit in any descendant, so a clickable container around a label matches.
        return view.hasOnClickListeners() && showsText(view, text) ? view : null;
    }

    private static boolean showsText(View view, String text) {
        // A substring test, so "关注" also matches "+关注" and "已关注".
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aRoomCommandOpensTheRoomWithItsLiveInfoAndChat() throws Exception {
        api = new LiveApiServer(new File("stubs/live-api.json"));
        // The configuration switches the player app's silent download on.
        LiveRun.switchSilentDownloadOn(api);
        api.start();
        chat.start();
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts false so the first avatar click meets a logged-out game.
        final boolean[] loggedIn = {false};
        final List<Integer> hostCalls = new ArrayList<Integer>();
        HostCallback host = new HostCallback() {
            @Override
            public Object doHostCallback(Integer pluginId, Integer commandId, Object reqObj) {
                hostCalls.add(commandId);
                // Only 10004 gets an answer; every id is recorded for the checks below.
                return commandId == 10004 ? Boolean.valueOf(loggedIn[0]) : null;
            }
        };
        final List<Integer> openedViews = new ArrayList<Integer>();
        // Each message the plug-in posts to open a game view is recorded by its what, the view
        // type.
        Handler openActivity = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                openedViews.add(msg.what);
            }
        };
        ApkPluggingTest.load(game, openActivity, host);
        // The device's decoder knows the room's stream.
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every created MediaPlayer's shadow is kept so playing can look at the newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registers the room's stream with a 600000 ms duration and no preparation delay;
        // ShadowMediaPlayer rejects data sources it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://live.example:19100/stream/1001.m3u8"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));

        // On mobile data the room asks first: 取消 leaves it, 继续观看 plays.
        ApkPluggingTest.command(10002, "1001");
        com.qihoo.psdk.PushClientTest.await(() -> ApkPluggingTest.windowWithText(game, "取消") != null);
        ApkPluggingTest.windowWithText(game, "取消").performClick();
        // After 取消 the room view must be gone.
        com.qihoo.psdk.PushClientTest.await(() -> room(game) == null);
        // Leaving the room lets the screen sleep again.
        assertEquals(false, ShadowPowerManager.getLatestWakeLock().isHeld());
        ApkPluggingTest.command(10002, "1001");
        com.qihoo.psdk.PushClientTest.await(() -> ApkPluggingTest.windowWithText(game, "继续观看") != null);
        ApkPluggingTest.windowWithText(game, "继续观看").performClick();
        // 继续观看 must lead to the newest player reaching STARTED.
        com.qihoo.psdk.PushClientTest.await(() -> playing(players));
        assertNull(ApkPluggingTest.windowWithText(game, "继续观看"));
        // The live info from the API is shown once loaded: the title Ranked climb and the name
        // Ace.
        com.qihoo.psdk.PushClientTest.await(() -> room(game) != null && showsText(room(game), "Ranked climb"));
        assertEquals(true, showsText(room(game), "Ace"));

        // The player app, downloaded in the background at load, is offered by +关注 for install;
        // accepting hands that file to the installer.
        final String apk = DownloadUtils.getApkPath("http://live.example:19100/apk/player.apk", "");
        // A matching MD5 means the background download finished before +关注 is tried.
        com.qihoo.psdk.PushClientTest.await(() -> DownloadUtils.checkApkMd5(apk, LiveRun.PLAYER_APK_MD5));
        clickableWith(room(game), "+关注").performClick();
        com.qihoo.psdk.PushClientTest.await(() -> ApkPluggingTest.windowWithText(game, "免流量安装") != null);
        ApkPluggingTest.windowWithText(game, "免流量安装").performClick();
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is handed exactly the downloaded file.
        assertEquals(Uri.fromFile(new File(apk)), install.getData());

        // The room's chat signs in, and shows chat lines and gifts as they arrive; others are dropped.
        com.qihoo.psdk.PushClientTest.await(() -> chat.received().toString().contains("u:viewer@live.example"));
        // Type 5 must be dropped while types 1 (a chat line) and 206 (a gift) are shown.
        chat.send("{\"type\":5,\"content\":\"system note\"}");
        chat.send("{\"type\":1,\"content\":\"good game\",\"user\":{\"nickname\":\"Cat\"}}");
        chat.send("{\"type\":206,\"content\":\"送出\",\"gift\":{\"nickname\":\"Dan\",\"name\":\"Peach\",\"count\":\"2\",\"combo\":\"1\"}}");
        com.qihoo.psdk.PushClientTest.await(() -> showsText(room(game), "good game") && showsText(room(game), "Peach"));
        assertEquals(false, showsText(room(game), "system note"));
        // The chat server must have received the line ack:2.
        assertEquals(true, chat.received().contains("ack:2"));

        // The host's avatar opens the host's profile, after the game's login.
        View author = clickableWith(room(game), "Ranked climb");
        author.performClick();
        // Logged out, the click ends in command 10005 to the game instead of a profile.
        assertEquals(true, hostCalls.contains(10005));
        loggedIn[0] = true;
        author.performClick();
        // Logged in, the profile opens and shows 8800 from the API.
        com.qihoo.psdk.PushClientTest.await(() -> profile(game) != null && showsText(profile(game), "8800"));
        // The only view matching "关注" here is the follow button; after the click it must read 已关注.
        final View follow = clickableWith(profile(game), "关注");
        follow.performClick();
        com.qihoo.psdk.PushClientTest.await(() -> showsText(profile(game), "已关注"));

        // Gifts: the panel shows the gifts and balance; a gift the balance cannot pay for offers the
        // recharge screen, which the game is asked to open (view type 1); an affordable one is sent.
        clickableWith(room(game), "礼物").performClick();
        // Waits for the balance of 3 bananas and 1 peach and for the gift buttons, which read name
        // then price on a second line.
        com.qihoo.psdk.PushClientTest.await(() -> showsText(room(game), "3个香蕉/1个桃子") && clickableWith(room(game), "Peach\n5") != null);
        // Peach costs 5, which the balance cannot pay, so a dialog is shown instead of a gift.
        clickableWith(room(game), "Peach\n5").performClick();
        com.qihoo.psdk.PushClientTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickableWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "充值").performClick();
        // The recharge button asks the game to open view type 1.
        com.qihoo.psdk.PushClientTest.await(() -> openedViews.contains(1));
        clickableWith(room(game), "Banana\n1").performClick();
        // Banana costs 1; once sent, the balance drops from 3 bananas to 2.
        com.qihoo.psdk.PushClientTest.await(() -> showsText(room(game), "2个香蕉/1个桃子"));

        // Playing on Wi-Fi (the plug-in reloaded, which clears the accepted mobile data), a move to
        // mobile data pauses and asks; 继续观看 removes the prompt and playback goes on.
        ApkPluggingManager.getInstance().uninitPlugging();
        ApkPluggingTest.load(game, openActivity, host);
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Cleared so playing looks only at the player of the new room.
        players.clear();
        ApkPluggingTest.command(10002, "1001");
        com.qihoo.psdk.PushClientTest.await(() -> playing(players));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        com.qihoo.psdk.PushClientTest.await(() -> ApkPluggingTest.windowWithText(game, "继续观看") != null);
        // The prompt on the move to mobile data comes with playback paused.
        assertEquals(false, playing(players));
        ApkPluggingTest.windowWithText(game, "继续观看").performClick();
        com.qihoo.psdk.PushClientTest.await(() -> playing(players));
        assertNull(ApkPluggingTest.windowWithText(game, "继续观看"));
    }

    /**
     * True only when the most recently created player is in STARTED; false when none exists yet.
     */
    private static boolean playing(List<ShadowMediaPlayer> players) {
        return !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED;
    }
}
