package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.view.View;

import com.qihoo.psdk.local.QLocalService;
import com.qihoo.sdk.report.QHStatAgent;

/**
 * A game's one screen: it reports its sessions, its page and a "play" event to the statistics
 * agent, and starts the push client.
 */
public class ExampleGame extends Activity {

    Button play;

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
    }

    @Override
    protected void onResume() {
        super.onResume();
        QHStatAgent.onResume(this);
        QHStatAgent.onPageStart(this, "main");
    }

    @Override
    protected void onPause() {
        QHStatAgent.onPageEnd(this, "main");
        QHStatAgent.onPause(this);
        super.onPause();
    }
}
