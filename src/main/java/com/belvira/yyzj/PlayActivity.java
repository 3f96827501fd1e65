/*
 * Plays one video in a landscape player set up from intent extras, and starts playback either at
 * once or after the shared-element enter transition ends. onCreate reads the TRANSITION flag
 * before init, so initTransition can decide whether to wait. init passes the extras to SampleVideo
 * as a one-entry source list, sets up the title, thumbnail and back button, then calls
 * initTransition. Playback starts through startPlayLogic, called either directly or from a
 * listener that removes itself after the transition. Both back and destroy release all players.
 */
package com.belvira.yyzj;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.belvira.yyzj.listener.OnTransitionListener;
import com.belvira.yyzj.model.SwitchVideoModel;
import com.belvira.yyzj.video.SampleVideo;

import java.util.ArrayList;
import java.util.List;

public class PlayActivity extends Activity {
    public static final String TRANSITION = "TRANSITION";
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    private int mBackKeyPressedTimes = 0;
    SampleVideo videoPlayer;
    OrientationUtils orientationUtils;
    private boolean isTransition;
    /**
     * The shared-element enter transition is kept here so onDestroy can detach the listener if the
     * transition never ended.
     */
    private Transition transition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_play);
        // 横屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoPlayer = (SampleVideo) findViewById(R.id.video_player);
        // This has to be set before init(), because initTransition inside it reads the flag.
        isTransition = getIntent().getBooleanExtra(TRANSITION, false);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        String id = intent.getStringExtra("videoid");
        // Both extras are read as Object and unboxed, so they must be present.
        int downloadstate = (int) intent.getExtras().get("downloadstate");
        int viewcat = (int) intent.getExtras().get("viewcat");
        int position = 0;
        // Only viewcat 2 reads a position extra. For other values, such as the 3 that
        // SearchActivity sends, position stays 0.
        if (viewcat == 2) {
            position = (int) intent.getExtras().get("position");
        }
        videoPlayer.setViewcat(viewcat);
        videoPlayer.setVideoId(id);
        videoPlayer.setPosition(position);
        videoPlayer.setDownloadstate(downloadstate);
        String name = "清晰";
        // The player gets a list with a single source, so the url is the only choice and name is
        // just its label.
        SwitchVideoModel switchVideoModel = new SwitchVideoModel(name, url);
        List<SwitchVideoModel> switchVideoModelList = new ArrayList<>();
        switchVideoModelList.add(switchVideoModel);
        videoPlayer.setUp(switchVideoModelList, true, "");
        //增加封面
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getTitleTextView().setText(title);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.setIsTouchWiget(true);
        // The back button goes through onBackPressed so it follows the same release path as the
        // system back key.
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initTransition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also released here when the activity ends without the back key.
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        // A listener was added only on the transition path. Removing it here covers an activity
        // destroyed before onTransitionEnd ran.
        if (isTransition && transition != null)
            transition.removeListener(onTransitionListener);
    }

    /**
     * Starts playback when the enter transition finishes, then detaches itself so it runs only
     * once.
     */
    OnTransitionListener onTransitionListener = new OnTransitionListener() {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onTransitionEnd(Transition transition) {
            videoPlayer.startPlayLogic();
            transition.removeListener(onTransitionListener);
        }
    };

    @Override
    public void onBackPressed() {
        videoPlayer.setStandardVideoAllCallBack(null);
        GSYVideoPlayer.releaseAllVideos();
        // This uses the same condition as initTransition. On the transition path
        // super.onBackPressed lets the system handle the exit; otherwise finish() closes directly.
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    private void initTransition() {
        // Without the flag, or below API 21, nothing waits and playback starts at once.
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addTransitionListener();
        } else {
            videoPlayer.startPlayLogic();
        }
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    private boolean addTransitionListener() {
        transition = getWindow().getSharedElementEnterTransition();
        // Returns false when the window has no shared-element enter transition, leaving no
        // listener attached; initTransition ignores the result.
        if (transition != null) {
            transition.addListener(onTransitionListener);
            return true;
        }
        return false;
    }
}
