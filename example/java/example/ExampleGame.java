/*
 * Sets up the game's single screen with a play button, reports session and page starts and ends
 * around resume and pause, starts the local push service and loads the live plug-in through
 * LiveHost. installPlugin and pluginPath are static so that LiveHost can install the packed
 * plug-in before the manager loads it. liveLoaded turns true only when the manager's load callback
 * fires.
 */
package example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.view.View;

import com.qihoo.psdk.local.QLocalService;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.DexModifyApkNotify;
import com.qihoo.sdkplugging.host.PluggingCommandDef;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A game's one screen: it reports its sessions, its page and a "play" event to the statistics
 * agent, starts the push client and loads the live plug-in.
 */
public class ExampleGame extends Activity {

    /** Where the live plug-in package was downloaded from. */
    static final String PLUGIN_URL = "http://live.example:19100/plugin/sdk_wukong.zip";

    Button play;
    LiveHost live;
    boolean liveLoaded;

    /**
     * Installs the live plug-in package (the one the build packs, target/sdk.ap_) as the SDK
     * installs a downloaded one: the downloaded copy is renamed into place.
     */
    public static void installPlugin(Context context) throws IOException {
        // The copy lands next to the final path under a .download suffix, in the same directory,
        // which mkdirs creates on a first install.
        File download = new File(pluginPath(context) + ".download");
        download.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a second install overwrite a copy left by the first instead of
        // failing.
        Files.copy(new File("target/sdk.ap_").toPath(), download.toPath(), StandardCopyOption.REPLACE_EXISTING);
        DexModifyApkNotify.modifyPath(context, download.getPath(), pluginPath(context), PLUGIN_URL,
                PluggingCommandDef.WU_KONG_PLUGGING_ID);
    }

    /** Where the manager loads the live plug-in package from: the game's own files. */
    public static String pluginPath(Context context) {
        // Resolved under the app's files directory, so every context of the same app gives the
        // same path.
        return new File(context.getFilesDir(), "360/sdk_wukong.zip").getPath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        play = new Button(this);
        play.setText("Play");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatAgent.onEvent(ExampleGame.this, "play");
            }
        });
        layout.addView(play);
        setContentView(layout);
        QHStatAgent.survivalFeedback(this);
        startService(new Intent(this, QLocalService.class));
        live = new LiveHost(this);
        try {
            live.load(new ApkPluggingManager.LoadDexCallBack() {
                @Override
                public void finish() {
                    liveLoaded = true;
                }
            });
        } catch (IOException e) {
            // An install failure, such as a missing target/sdk.ap_, ends here; the screen still
            // opens and liveLoaded stays false.
            System.out.println("Live plug-in not installed: " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        QHStatAgent.onResume(this);
        QHStatAgent.onPageStart(this, "main");
    }

    @Override
    protected void onPause() {
        // Page end is reported before the session pause, the reverse of the order in onResume.
        QHStatAgent.onPageEnd(this, "main");
        QHStatAgent.onPause(this);
        super.onPause();
    }
}
