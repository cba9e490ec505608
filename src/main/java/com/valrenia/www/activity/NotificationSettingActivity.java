/*
 * Shows three push-notification switches (sign, subscription, and one keyed god_prices_notice) and
 * keeps them in step with a server and with the system notification permission. Each resume reads
 * the system permission, then fetches the server's switch values and either shows them or, after a
 * detour through system settings, turns on the switch last tapped. A tap sends the new value
 * through changeStatus, which updates the local flag on success and resets every toggle from the
 * flags on error. The type field links a tap, the permission dialog and the later resume, while
 * istemp marks that the dialog sent the user to system settings.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import okhttp3.Call;
import okhttp3.MediaType;

import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostStringBuilder;
import com.valrenia.www.R;
import com.valrenia.www.customerview.dialog.CommonDialog;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.PrefsStore;

import org.json.JSONObject;

public class NotificationSettingActivity extends CheckLoginActivity {

    private ImageView iv_back;
    private TextView tv_status_notification;
    private RelativeLayout rl_sys_notify;
    /**
     * Mirrors the system notification permission; refreshed in each onResume before loadData runs,
     * and read by the tap handlers to choose between sending a change and showing the dialog.
     */
    private boolean isNotifyOn;
    private ToggleButton notification_sign, notification_subscribe, notification_tags;
    private CommonDialog dialog;
    /**
     * Kind of the last tapped switch: 0 sign, 1 subscription, 2 tags. It keeps its value while the
     * user is in system settings, so loadData can turn on that same switch on return.
     */
    private int type;
    /**
     * Value last sent for each switch, 1 for on and 0 for off.
     */
    private int values_sign, values_subscribe, values_tags;
    /**
     * Server-confirmed state of each switch; toggles are reset from these whenever a request fails
     * or the dialog is cancelled.
     */
    private boolean isNotifyOn_sign = false, isNotifyOn_subscribe = false, isNotifyOn_tags = false;
    /**
     * Set when the user confirms the dialog and goes to system settings; loadData reads and clears
     * it on the next resume.
     */
    boolean istemp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.ttgwm_title)).setText("通知设置");
        iv_back = (ImageView) findViewById(R.id.back);
        tv_status_notification = (TextView) findViewById(R.id.tv_status_notification);
        rl_sys_notify = (RelativeLayout) findViewById(R.id.rl_sys_notify);
        notification_sign = (ToggleButton) findViewById(R.id.notification_sign);
        notification_subscribe = (ToggleButton) findViewById(R.id.notification_subscribe);
        notification_tags = (ToggleButton) findViewById(R.id.notification_tags);
        rl_sys_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.toNotificationSetting(NotificationSettingActivity.this);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // CompoundButton flips its checked state before this listener runs, so the screen already
        // shows the new state while the flag still holds the old one and decides what to send. For
        // example, with the flag false and system notifications on, value 1 is sent; with them
        // off, the dialog opens instead.
        notification_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 0;
                if (isNotifyOn_sign) {
                    values_sign = 0;
                    changeStatus(type, values_sign);
                } else {
                    if (isNotifyOn) {
                        values_sign = 1;
                        changeStatus(type, values_sign);
                    } else {
                        showDialogView(type);
                    }
                }
            }
        });
        notification_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                if (isNotifyOn_subscribe) {
                    values_subscribe = 0;
                    changeStatus(type, values_subscribe);
                } else {
                    if (isNotifyOn) {
                        values_subscribe = 1;
                        changeStatus(type, values_subscribe);
                    } else {
                        showDialogView(type);
                    }
                }
            }
        });
        notification_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                if (isNotifyOn_tags) {
                    values_tags = 0;
                    changeStatus(type, values_tags);
                } else {
                    if (isNotifyOn) {
                        values_tags = 1;
                        changeStatus(type, values_tags);
                    } else {
                        showDialogView(type);
                    }
                }
            }
        });
    }

    /**
     * Replaces any dialog still shown so only one is alive. The type parameter is captured for
     * cancel, while confirm relies on the type field keeping the same value until loadData reads
     * it.
     */
    private void showDialogView(final int type) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new CommonDialog(NotificationSettingActivity.this);
        dialog.setOnConfirmListener(new CommonDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Marks the pending request; the switch is sent as on only after the user returns
                // and the permission is found on.
                istemp = true;
                AppUtils.toNotificationSetting(NotificationSettingActivity.this);
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog.setOnCancelListener(new CommonDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                // Undoes the flip the tap already made on screen, restoring the confirmed state.
                if (type == 0) {
                    notification_sign.setChecked(isNotifyOn_sign);
                }
                if (type == 1) {
                    notification_subscribe.setChecked(isNotifyOn_subscribe);
                }
                if (type == 2) {
                    notification_tags.setChecked(isNotifyOn_tags);
                }
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog.setLeftBtn("取消");
        dialog.setRightBtn("去开启");
        dialog.setMessage("您还未开启系统推送，开启后才能收到的自己感兴趣的消息呢~");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void changeStatus(final int type, final int values) {
        String url = "https://www.app.example/lsj/v3/user/add_expand";
        // Any type other than 0 or 1 maps to god_prices_notice.
        String string_switch = type == 0 ? "app_sign_notify" : type == 1 ? "my_subscription_notice" : "god_prices_notice";
        int switches = values;
        // The int value is formatted as a JSON string, e.g. type 1 and value 0 give
        // {"type":"my_subscription_notice","value":"0"}.
        String json = String.format("{\"type\":\"%s\",\"value\":\"%s\"}", string_switch, switches);
        PostStringBuilder postString = HttpClient.postString().url(url).content(json);
        postString.mediaType(MediaType.parse("application/json"));
        NetworkRequest request = new NetworkRequest.RequestBuilder()
                .configDefault(postString)
                .build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // Resets all three toggles, not only the one sent, since each flag holds the last
                // confirmed state of its switch.
                notification_sign.setChecked(isNotifyOn_sign);
                notification_subscribe.setChecked(isNotifyOn_subscribe);
                notification_tags.setChecked(isNotifyOn_tags);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // The flag for the sent type is set from the sent value. The
                // response body is not read.
                if (type == 0) {
                    isNotifyOn_sign = values == 1;
                }
                if (type == 1) {
                    isNotifyOn_subscribe = values == 1;
                }
                if (type == 2) {
                    isNotifyOn_tags = values == 1;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the return from system settings, so isNotifyOn and
        // the settings row reflect any change made there before loadData uses them; the row is
        // shown only while notifications are off.
        if (AppUtils.isNotificationEnabled(NotificationSettingActivity.this)) {
            isNotifyOn = true;
            tv_status_notification.setText("已开启");
            rl_sys_notify.setVisibility(View.GONE);
        } else {
            isNotifyOn = false;
            tv_status_notification.setText("已关闭");
            rl_sys_notify.setVisibility(View.VISIBLE);
        }
        loadData();
    }

    private void loadData() {
        final String url = "https://www.app.example/lsj/v3/user/notice_list";
        NetworkRequest request = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url(url))
                .build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    //{"app_sign_notify":1,"my_subscription_notice":0,"god_prices_notice":0}
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws if a key is missing or not numeric; the catch below then
                    // leaves flags, toggles and istemp as they were.
                    int sign = jsonObject.getInt("app_sign_notify");
                    int sub = jsonObject.getInt("my_subscription_notice");
                    int tag = jsonObject.getInt("god_prices_notice");

                    // Only 1 counts as on; any other number is treated as off.
                    if (sign == 1) {
                        isNotifyOn_sign = true;
                    } else {
                        isNotifyOn_sign = false;
                    }
                    if (sub == 1) {
                        isNotifyOn_subscribe = true;
                    } else {
                        isNotifyOn_subscribe = false;
                    }
                    if (tag == 1) {
                        isNotifyOn_tags = true;
                    } else {
                        isNotifyOn_tags = false;
                    }

                    //用户从系统通知设置返回且已开启推送，打开之前点击的开关
                    if (istemp && isNotifyOn) {

                        // Sends 1 for the switch tapped before leaving. The toggles are not set
                        // from the fetched flags on this path, so the screen keeps the state from
                        // the earlier tap and the flag catches up when the request succeeds.
                        if (type == 0) {
                            values_sign = 1;
                            changeStatus(type, values_sign);
                        }
                        if (type == 1) {
                            values_subscribe = 1;
                            changeStatus(type, values_subscribe);
                        }
                        if (type == 2) {
                            values_tags = 1;
                            changeStatus(type, values_tags);
                        }

                        // Stores the current version code under localVersionCode when the stored
                        // one, defaulting to 0, is lower; the stored value is never lowered.
                        if (PrefsStore.getInt(NotificationSettingActivity.this, "localVersionCode", 0) < AppUtils.getVersionCode()) {
                            PrefsStore.putInt(NotificationSettingActivity.this, "localVersionCode", AppUtils.getVersionCode());
                        }
                        // Cleared so later resumes don't send again. If notifications are still
                        // off, the else branch clears it as well.
                        istemp = false;
                    } else {
                        // Usual path: show the server's values on all three toggles.
                        notification_sign.setChecked(isNotifyOn_sign);
                        notification_subscribe.setChecked(isNotifyOn_subscribe);
                        notification_tags.setChecked(isNotifyOn_tags);
                        istemp = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
