/*
 * Opening screen that, on each creation, stores a fresh random session id, a device info string
 * and an activity type of 1 in preferences, then registers with EventBus. If the launching intent
 * carries data, the data string goes to JumpRouter and the activity finishes before any views are
 * wired. Otherwise one button disables both buttons and calls WXLogin, and the other opens
 * MainActivity. A sticky LoginSuccessEvent also opens MainActivity, and onResume makes both
 * buttons clickable again.
 */
package com.valrenia.www.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.valrenia.www.R;
import com.valrenia.www.model.home.LoginSuccessEvent;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.QiYuSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirstPageActivity extends CheckLoginActivity {



    private TextView wechat, hangout;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_page);
        // When this extra is present, the customer-service config is set up and the intent is
        // swapped for an empty one, so the getData check below finds no data and no routing
        // happens.
        if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            QiYuSupport.initConfig(this);
            Intent newIntent=new Intent();
            setIntent(newIntent);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A new UUID is made on every creation and overwrites any session_id stored before.
        String session_id = UUID.randomUUID().toString();
        PrefsStore.putString(this, "session_id", session_id);
        PrefsStore.putString(this, "user_agent", AppUtils.getPhoneInfo(this));
        PrefsStore.putInt(this, "activity_type", 1);
        // Registration happens before the early return; finish() in onCreate still leads to
        // onDestroy, which unregisters.
        EventBus.getDefault().register(this);

        Intent newIntent = getIntent();
        // A routed link finishes this activity and returns before the view setup below.
        if (newIntent.getData() != null) {
            String gourl = newIntent.getDataString();
            JumpRouter.JumpPlatfrom(getApplicationContext(), gourl);
            finish();
            return;
        }

        wechat = (TextView) findViewById(R.id.wechat);
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled so neither can be tapped again while the login runs;
                // onResume re-enables them.
                wechat.setClickable(false);
                hangout.setClickable(false);
                wechat.setText("登录中...");
                WXLogin();

            }
        });
        hangout = (TextView) findViewById(R.id.hangout);
        hangout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMainActivity();
            }
        });

        // With a stored user, SplashActivity is started on top of this one without finishing it,
        // and the video view is looked up only when there is no stored user.
        if (PrefsStore.getmUser(this) != null) {
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            videoView = (VideoView) findViewById(R.id.videoView);
        }


    }

    /**
     * 播放asset中的视频文件
     *
     * @param context
     * @param videoView
     * @param path
     */
    private void playAssetsVideo(Context context, VideoView videoView, String path) {

        //asset --> cache
        final File cacheFile = new File(context.getCacheDir(), path);
        {
            // The asset is copied in 1024-byte chunks to a cache file with the same relative path,
            // because VideoView is given a file path here rather than an asset.
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(path);
                FileOutputStream outputStream = new FileOutputStream(cacheFile);
                try {
                    byte[] buffer = new byte[1024];
                    int size;
                    while ((size = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, size);
                    }
                } finally {
                    outputStream.close();
                }
            } catch (IOException e) {
                // A failed copy is only printed, and playback still proceeds with whatever file
                // exists at the cache path.
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        videoView.setVideoPath(cacheFile.getAbsolutePath());
        videoView.start();
        // Once the player is prepared it is started and set to loop; the completion listener
        // reloads the same path as a second way to restart.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                videoView.setVideoPath(cacheFile.getAbsolutePath());
                videoView.start();
            }
        });

    }

    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Sticky delivery means an event posted before registration is still received, on the main
     * thread, when register runs in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,priority = 1000,sticky = true)
    public void onLoginSuccessEvent(LoginSuccessEvent eventBean) {
        gotoMainActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wechat.setClickable(true);
        hangout.setClickable(true);
    }


}
