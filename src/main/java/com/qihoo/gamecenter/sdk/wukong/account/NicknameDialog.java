/*
 * Shows an alert dialog with a text field. On confirm, the trimmed text is checked and, if it is
 * not empty, posted to the nickname endpoint with the login cookies on a new thread. A success
 * updates WukongUtils.nickName; an empty name or a failed post shows a toast instead.
 */
package com.qihoo.gamecenter.sdk.wukong.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/** Asks a new user for a nickname and saves it with the live API. */
public class NicknameDialog {

    private final Context context;

    public NicknameDialog(Context context) {
        this.context = context;
    }

    public void show() {
        final EditText input = new EditText(context);
        input.setHint("昵称");
        new AlertDialog.Builder(context).setTitle("设置昵称").setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming first means a name made only of spaces counts as empty.
                        save(input.getText().toString().trim());
                    }
                }).show();
    }

    private void save(final String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.show(context, "昵称不能为空");
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("nickname", nickname));
                String res = WukongUtils.postWithCookies(context, params, ApiUrls.url("/user/nickname"));
                // Success is read from the raw response text, which must contain "errno":0 written
                // exactly that way. A null response counts as a failure.
                if (res != null && res.contains("\"errno\":0")) {
                    WukongUtils.nickName = nickname;
                } else {
                    ToastUtil.show(context, "昵称设置失败");
                }
            }
        }).start();
    }
}
