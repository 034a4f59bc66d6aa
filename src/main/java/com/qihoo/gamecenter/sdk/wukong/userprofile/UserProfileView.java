/*
 * Builds the whole layout in the constructor and immediately starts the profile fetch. The fetch
 * callback fills the name, fan count and avatar, and sets the follow button. The button stays
 * disabled until a profile shows the host is not yet followed. Following posts a form on a
 * background thread and posts the result back to the view's thread. setLayoutCallback must be
 * called before the view is attached for the full-screen request to happen; release drops the
 * callback.
 */
package com.qihoo.gamecenter.sdk.wukong.userprofile;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.floatview.BaseFloatViewCtrl;
import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;
import com.qihoo.gamecenter.sdk.wukong.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * A host's profile, full screen: avatar, nickname, fans and a follow button (POST /user/follow).
 * The host's qid is the event's data. It asks its float for the full screen once it is shown.
 */
public class UserProfileView extends LinearLayout {

    public interface LayoutCallback {
        void attachFullScreenView(View view);

        void removeView(View view);
    }

    /**
     * Used for both the profile fetch and the follow post. It is empty when there are no event
     * args or no data.
     */
    private final String qid;
    private final ImageView avatar;
    private final TextView name;
    private final TextView fans;
    private final Button follow;
    private LayoutCallback layoutCallback;

    public UserProfileView(Activity activity, final BaseFloatViewCtrl.FloatViewListener listener,
            BaseFloatViewCtrl.EventArgs args) {
        super(activity);
        // String.valueOf accepts any data type, so a Long 123 becomes "123".
        qid = args == null || args.data == null ? "" : String.valueOf(args.data);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0xFFFFFFFF);
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the close button does nothing.
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        addView(close);
        avatar = new ImageView(activity);
        ImageLoader.getInstance(activity).setDrawable(avatar, 4195174);
        int size = DisplayUtil.dip2px(activity, 80);
        addView(avatar, new LayoutParams(size, size));
        name = new TextView(activity);
        name.setTextColor(0xFF333333);
        name.setTextSize(18);
        addView(name);
        fans = new TextView(activity);
        fans.setTextColor(0xFF9B9B9B);
        addView(fans);
        follow = new Button(activity);
        follow.setText("关注");
        // Kept disabled until the profile loads, so a follow cannot be sent before the current
        // follow state is known.
        follow.setEnabled(false);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followHost();
            }
        });
        addView(follow);
        UserProfileApi.fetchProfile(activity, qid, new UserProfileApi.Callback() {
            @Override
            public void onResult(UserProfileApi.Response response) {
                // On failure the fan count stays blank and the follow button stays disabled.
                if (!response.isSuccess()) {
                    name.setText("资料加载失败");
                    return;
                }
                UserProfileApi.Profile profile = response.getProfile();
                name.setText(profile.nickname);
                fans.setText("粉丝 " + profile.fans);
                ImageLoader.getInstance(getContext()).loadImage(avatar, profile.avatar, 4195174, 4195174, 4195174);
                showFollowed(profile.followed);
            }
        });
    }

    /**
     * The text and the enabled state always change together: followed means disabled, not followed
     * means enabled so the user can tap.
     */
    private void showFollowed(boolean followed) {
        follow.setText(followed ? "已关注" : "关注");
        follow.setEnabled(!followed);
    }

    private void followHost() {
        // Disabled at once so repeated taps cannot start more posts while one is running.
        follow.setEnabled(false);
        new Thread(new Runnable() {
            public void run() {
                ArrayList<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
                form.add(new BasicNameValuePair("qid", qid));
                String res = WukongUtils.postWithCookies(getContext(), form, ApiUrls.url("/user/follow"));
                // A null response counts as failure. Success needs the exact text "errno":0 in the
                // raw response.
                final boolean ok = res != null && res.contains("\"errno\":0");
                // View.post runs this on the UI thread. A failure calls showFollowed(false), which
                // re-enables the button so the user can retry.
                post(new Runnable() {
                    public void run() {
                        showFollowed(ok);
                        if (!ok) {
                            ToastUtil.show(getContext(), "关注失败");
                        }
                    }
                });
            }
        }).start();
    }

    public void setLayoutCallback(LayoutCallback callback) {
        this.layoutCallback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The full-screen request is made only if a callback was set before attachment. Each new
        // attachment asks again.
        if (layoutCallback != null) {
            layoutCallback.attachFullScreenView(this);
        }
    }

    /**
     * Clearing the callback stops a later reattachment from requesting full screen, and all child
     * views are removed.
     */
    public void release() {
        layoutCallback = null;
        removeAllViews();
    }
}
