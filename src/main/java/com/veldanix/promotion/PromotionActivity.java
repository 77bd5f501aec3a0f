/*
 * Shows a full-screen promotion for the app named in the intent. When the type extra is 2 and
 * VideoLoader's current instance holds a MediaPlayer, a SurfaceView plays it once its surface
 * exists; otherwise an ImageView shows the bitmap from the temporary image path. A tap on either
 * view opens the store page and closes the activity.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the picked app full screen: the prepared video from VideoLoader, or else the downloaded
 * image. A tap opens the app's store page.
 */
public class PromotionActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
    private String packageName;
    private VideoLoader videoLoader;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        packageName = intent.getStringExtra(Promotion.EXTRA_PACKAGE_NAME);
        videoLoader = VideoLoader.getCurrentInstance();
        View view;
        // The type defaults to 1 when absent, which takes the image branch. The video branch also
        // needs a loader and its player, so if either is missing the image is shown.
        if (intent.getIntExtra(Promotion.EXTRA_PROMOTION_TYPE, 1) == 2 && videoLoader != null && videoLoader.getMediaPlayer() != null) {
            player = videoLoader.getMediaPlayer();
            SurfaceView surfaceView = new SurfaceView(this);
            surfaceView.getHolder().addCallback(this);
            view = surfaceView;
        } else {
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(Utils.getBitmap(intent.getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH)));
            view = imageView;
        }
        view.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View view) {
        Utils.openStore(this, packageName);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Playback waits for surfaceCreated so the player has a display. The video-start callback
        // fires only here, once the surface exists.
        player.setDisplay(holder);
        player.start();
        if (Promotion.listener != null)
            Promotion.listener.onPromotionVideoStarted();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // player is set only in the video branch, so only video promotions release the loader and
        // report a video end. onPromotionEnded fires for both kinds.
        if (player != null) {
            videoLoader.release();
            player = null;
            if (Promotion.listener != null)
                Promotion.listener.onPromotionVideoEnded();
        }
        if (Promotion.listener != null)
            Promotion.listener.onPromotionEnded();
    }
}
