/*
 * Runs the live plug-in's scenario from the game's side. Each step issues a command or taps a
 * view, waits with await until the expected views or texts appear, and prints what the screen
 * shows, saving some windows as pictures. Views are found across every window the window manager
 * holds, topmost first, by type with inWindows and find or by shown text with clickable, and text
 * is read with texts. The steps depend on their order, since each starts from the screen the
 * previous one left. The players list records every media player made, so playing can check the
 * newest.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belsanex.sdk.wukong.live.DownloadUtils;
import com.qihoo.gamecenter.sdk.wukong.cloudcontrol.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.GameChannelVideoListView;
import com.qihoo.gamecenter.sdk.wukong.gamechannel.VideoThumbnailView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.videoview.GameVideoViewParent;
import com.qihoo.gamecenter.sdk.wukong.home.HomeView;
import com.qihoo.gamecenter.sdk.wukong.userprofile.UserProfileView;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;
import com.qihoo.sdkplugging.host.HostProxyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import standin.ChatServer;
import standin.LiveApiServer;

/**
 * The launcher's part for the live plug-in: it does what the player and the phone do (taps, the
 * device's decoder, starting the activity the game asks for) and prints what the SDK showed.
 */
public class LiveRun {

    private final ExampleGame game;
    private final ChatServer chat;
    private final LiveApiServer api;
    /**
     * Filled by the create listener set at the start of play; only its last entry is ever checked.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    LiveRun(ExampleGame game, ChatServer chat, LiveApiServer api) {
        this.game = game;
        this.chat = chat;
        this.api = api;
    }

    void play() throws Exception {
        // The device's decoder knows the live room's stream.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registers the room's stream with a duration of 600000 ms (ten minutes) and no
        // preparation delay; the shadow player fails on a data source it has not been told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://live.example:19100/stream/1001.m3u8"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The LiveHost created by the game's onCreate, so the game must already be set up.
        LiveHost live = game.live;
        final Context context = game.getApplicationContext();

        // load
        await(() -> game.liveLoaded);
        // Commands 2, 6 and 10008 are sent with no data, and their answers are printed as they
        // come back.
        System.out.println("Live load: plug-in loaded: " + live.manager.getWukongPluginIsLoadOk() + ", version "
                + live.command(2, null) + " / " + live.command(6, null) + ", server time gap " + live.command(10008, null));
        await(() -> CloudControl.getPlayerVersion(context, "player_version") != null);
        System.out.println("Live load: cloud configuration: player version " + CloudControl.getPlayerVersion(context, "player_version")
                + ", ad s1 \"" + CloudControl.getADText(context, "s1") + "\"");

        // home float
        live.command(10001, null);
        // Also waits for a thumbnail inside the float, because the hot-live click later needs one.
        await(() -> inWindows(HomeView.class) != null && find(inWindows(HomeView.class), VideoThumbnailView.class) != null);
        HomeView home = inWindows(HomeView.class);
        System.out.println("Live home: home float shows: " + texts(home));
        System.out.println("Live home: saved " + GameRun.saveWindow(home.getRootView(), "home"));
        clickable("Gift bag for new players").performClick();
        // Idling runs the work the click posted before the next step looks for views.
        idle();

        // channel list
        clickable("MOBA").performClick();
        await(() -> inWindows(GameChannelVideoListView.class) != null
                && find(inWindows(GameChannelVideoListView.class), VideoThumbnailView.class) != null);
        GameChannelVideoListView channel = inWindows(GameChannelVideoListView.class);
        System.out.println("Live channel: channel list shows: " + texts(channel));
        System.out.println("Live channel: saved " + GameRun.saveWindow(channel.getRootView(), "channel"));
        // clickable searches the topmost window first, so this reaches a 返回 in the most recently
        // added window before any other.
        clickable("返回").performClick();
        idle();

        // a room from the home float's hot-live card
        find(inWindows(HomeView.class), VideoThumbnailView.class).performClick();
        await(() -> clickable("继续观看") != null);
        // The room's root view is printed whole, with every shown text joined.
        System.out.println("Live room: the room asks first: " + texts(clickable("继续观看").getRootView()));
        clickable("继续观看").performClick();
        // Playing means the newest media player reached STARTED; an older player that is still
        // running does not count.
        await(() -> playing() && inWindows(DefaultModeGameVideoView.class) != null);
        DefaultModeGameVideoView first = inWindows(DefaultModeGameVideoView.class);
        System.out.println("Live room: room playing: " + texts(first));
        System.out.println("Live room: saved " + GameRun.saveWindow(first.getRootView(), "room"));
        // Command 10002 takes a room id as a string; room 1002 is awaited by its text alone, and
        // room 1001 again by playing.
        live.command(10002, "1002");
        await(() -> inWindows(DefaultModeGameVideoView.class) != null && texts(inWindows(DefaultModeGameVideoView.class)).contains("主播不在"));
        System.out.println("Live room: room 1002 shows: " + texts(inWindows(DefaultModeGameVideoView.class)));
        live.command(10002, "1001");
        await(() -> playing() && inWindows(DefaultModeGameVideoView.class) != null);
        DefaultModeGameVideoView room = inWindows(DefaultModeGameVideoView.class);
        clickable("小窗").performClick();
        idle();
        // getModeType is printed after each of the following taps, to show the mode each one left.
        System.out.println("Live room: 小窗: " + room.getModeType());
        System.out.println("Live room: saved " + GameRun.saveWindow(room.getRootView(), "room_small"));
        // The player taps the small window until its controls show.
        for (int i = 0; i < 3 && clickable("返回") == null; i++) {
            find(room, GameVideoViewParent.class).getTouchView().performClick();
            idle();
        }
        clickable("返回").performClick();
        idle();
        System.out.println("Live room: 返回: " + room.getModeType());
        clickable("全屏").performClick();
        idle();
        System.out.println("Live room: 全屏: " + room.getModeType());
        clickable("返回").performClick();
        idle();
        System.out.println("Live room: 返回: " + room.getModeType());

        // chat
        await(() -> chat.received().toString().contains("auth"));
        // Sent only after the chat server has seen an auth message, so the room has joined before
        // these arrive.
        chat.send("{\"type\":1,\"content\":\"good game\",\"user\":{\"nickname\":\"Cat\"}}");
        chat.send("{\"type\":206,\"content\":\"送出\",\"gift\":{\"nickname\":\"Dan\",\"name\":\"Peach\",\"count\":\"2\",\"combo\":\"1\"}}");
        await(() -> texts(room).contains("good game") && texts(room).contains("Peach"));
        System.out.println("Live chat: the room shows: " + texts(room));

        // profile: the host's avatar asks for a login first; a new player then names himself.
        clickable("Ranked climb").performClick();
        // The first tap on the avatar leads through the login to a dialog, so the newest alert
        // dialog is awaited.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog nickname = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Live profile: after the login the plug-in asks: " + texts(nickname.getWindow().getDecorView()));
        ((EditText) shadowOf(nickname).getView()).setText("Player1");
        // The text is set on the dialog's custom view before the positive button confirms it.
        nickname.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // WukongUtils.nickName is a static field, so the saved name is read straight from it.
        await(() -> "Player1".equals(WukongUtils.nickName));
        System.out.println("Live profile: nickname saved: " + WukongUtils.nickName);
        clickable("Ranked climb").performClick();
        // The same tap now opens the profile, and the wait is for it to show 8800.
        await(() -> inWindows(UserProfileView.class) != null && texts(inWindows(UserProfileView.class)).contains("8800"));
        UserProfileView profile = inWindows(UserProfileView.class);
        System.out.println("Live profile: profile float: " + texts(profile));
        System.out.println("Live profile: saved " + GameRun.saveWindow(profile.getRootView(), "profile"));
        // Scoped to the profile view, so a 关注 in another window cannot be hit.
        clickable(profile, "关注").performClick();
        await(() -> texts(profile).contains("已关注"));
        System.out.println("Live profile: after follow: " + texts(profile));

        // gifts
        clickable("礼物").performClick();
        await(() -> texts(room).contains("个香蕉") && clickable("Banana") != null);
        System.out.println("Live gifts: gift panel: " + texts(room));
        // clickable matches by contains, so this picks the innermost clickable view whose texts
        // include Banana 1.
        clickable("Banana 1").performClick();
        await(() -> texts(room).contains("2个香蕉"));
        System.out.println("Live gifts: a Banana sent, balance now: " + texts(room));
        clickable("Peach 5").performClick();
        // The costlier gift brings up a dialog instead, and the newest dialog of any kind is
        // taken.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog recharge = ShadowDialog.getLatestDialog();
        System.out.println("Live gifts: a Peach costs more: " + texts(recharge.getWindow().getDecorView()));
        clickable(recharge.getWindow().getDecorView(), "充值").performClick();
        // peek leaves the started activity on the queue, so the pay step below can still take it.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);

        // pay: the phone starts the screen the game opened.
        Activity pay = Robolectric.buildActivity(HostProxyActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The pay screen is a separate activity built from the game's intent, so its own window is
        // searched, not the game's windows.
        View screen = pay.getWindow().getDecorView();
        System.out.println("Live pay: pay screen: " + texts(screen));
        System.out.println("Live pay: saved " + GameRun.saveWindow(screen, "pay"));
        clickable(screen, "支付宝支付").performClick();
        await(() -> clickable(screen, "支付宝支付").isEnabled() && texts(screen).contains("取消"));
        System.out.println("Live pay: after Alipay: " + texts(screen));
        clickable(screen, "微信支付").performClick();
        await(() -> clickable(screen, "微信支付").isEnabled() && texts(screen).contains("支付已取消"));
        System.out.println("Live pay: after WeChat pay: " + texts(screen));
        pay.finish();

        // start live without the live app: the player closes the profile and leaves the room.
        clickable("关闭").performClick();
        clickable("返回").performClick();
        live.command(10001, null);
        await(() -> inWindows(HomeView.class) != null);
        // startLiveImage is a private field of HomeView, reached by reflection, so the view is
        // found by its field rather than by its text.
        java.lang.reflect.Field startLive = HomeView.class.getDeclaredField("startLiveImage");
        startLive.setAccessible(true);
        ((View) startLive.get(inWindows(HomeView.class))).performClick();
        await(() -> clickable("点我下载") != null);
        System.out.println("Live start live: start live offers: " + texts(clickable("点我下载").getRootView()));
        clickable("点我下载").performClick();
        await(() -> clickable("继续下载") != null);
        System.out.println("Live start live: on mobile data: " + texts(clickable("继续下载").getRootView()));
        clickable("继续下载").performClick();
        DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        // The step passes once the download manager holds at least one request; the first
        // request's URI is printed.
        await(() -> shadowOf(downloads).getRequestCount() > 0);
        System.out.println("Live start live: download manager fetches " + shadowOf(shadowOf(downloads).getRequest(0)).getUri());

        // the player app's silent download: the server switches it on; the game's next start fetches
        // the APK in the background, and the room's +关注 then offers to install it.
        switchSilentDownloadOn(api);
        // The plug-in is unloaded and loaded again, and the reload's callback flips the flag
        // awaited below.
        live.manager.uninitPlugging();
        idle();
        // A one-element array, because a lambda can capture only effectively final locals yet must
        // change this value.
        final boolean[] reloaded = {false};
        live.load(() -> reloaded[0] = true);
        await(() -> reloaded[0]);
        // The path is derived by getApkPath from the configured download URL and an empty string,
        // and the wait ends when the file there has the expected md5.
        String apk = DownloadUtils.getApkPath(CloudControl.getPlayerDownloadApkUrl(context, "downloadapk_url"), "");
        await(() -> DownloadUtils.checkApkMd5(apk, PLAYER_APK_MD5));
        System.out.println("Live silent download: the player app downloaded in the background to " + apk);
        live.command(10002, "1001");
        await(() -> clickable("继续观看") != null);
        clickable("继续观看").performClick();
        await(() -> clickable("+关注") != null);
        clickable("+关注").performClick();
        await(() -> clickable("免流量安装") != null);
        System.out.println("Live silent download: +关注 offers: " + texts(clickable("免流量安装").getRootView()));
        clickable("免流量安装").performClick();
        // Takes the activity the install button started; its action, type and data are printed.
        Intent install = shadowOf(game).getNextStartedActivity();
        System.out.println("Live silent download: the installer gets " + install.getAction() + " " + install.getType()
                + " " + install.getData());

        // uninit
        live.manager.uninitPlugging();
        idle();
        // Checked after uninit: the load flag, the answer to command 2 and whether any HomeView is
        // still shown.
        System.out.println("Live uninit: loaded " + live.manager.getWukongPluginIsLoadOk() + ", version "
                + live.command(2, null) + ", home float " + (inWindows(HomeView.class) != null));
    }

    /** md5 of the live API stand-in's placeholder APK. */
    public static final String PLAYER_APK_MD5 = "4a0f78f5c17784deba8f7c2dbac2da47";

    /** The server switches the player app's silent download on, naming the placeholder APK's md5. */
    public static void switchSilentDownloadOn(LiveApiServer api) throws Exception {
        // Edits the live API server's JSON data in place: the switch key in config becomes 1, and
        // the nested sdk_andriod_dl object gets the md5.
        api.data().getJSONObject("config").put("sdk_silent_dl_switch_user", "1")
                .getJSONObject("sdk_andriod_dl").put("md5", PLAYER_APK_MD5);
    }

    private boolean playing() {
        return !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** Runs the main looper and waits until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds with a 100 ms sleep, so about ten seconds plus the looper time; the
        // looper is idled before every check.
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        // An AssertionError ends the run at the first step that never reaches its condition.
        throw new AssertionError("condition not met");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windows() {
        return windows(game);
    }

    static List<View> windows(Activity game) {
        WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        // The shadow keeps views in the order they were added, so reversing puts the last added,
        // the topmost, first.
        List<View> windows = new ArrayList<View>(((ShadowWindowManagerImpl) shadowOf(wm)).getViews());
        java.util.Collections.reverse(windows);
        return windows;
    }

    <T> T inWindows(Class<T> type) {
        return inWindows(game, type);
    }

    /** The first shown view of the type in the game's windows, the topmost first. */
    public static <T> T inWindows(Activity game, Class<T> type) {
        for (View window : windows(game)) {
            T found = find(window, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T> T find(View view, Class<T> type) {
        // Searches depth-first, parent before children. A matching view that isn't shown is passed
        // over, and its children cannot be shown either, so they never match.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The innermost shown view with a click listener that shows the text, the topmost window first. */
    View clickable(String text) {
        for (View window : windows()) {
            View found = clickable(window, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Hidden subtrees are cut off at once, since nothing under a hidden view is shown.
     */
    static View clickable(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Children are tried before the view itself, so the innermost match wins: a button inside
        // a clickable card is found instead of the card.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Matches by contains on all texts inside the view: for a view showing Banana 1, both
        // Banana and Banana 1 match.
        return view.hasOnClickListeners() && texts(view).contains(text) ? view : null;
    }

    /** The texts the view shows, joined. */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        collect(view, all);
        // trim removes only whitespace, so two texts a and b give a | b |, with the last bar kept.
        return all.toString().trim();
    }

    private static void collect(View view, StringBuilder all) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so they add no separator.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces, so a multi-line text stays on the printed line.
            all.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
