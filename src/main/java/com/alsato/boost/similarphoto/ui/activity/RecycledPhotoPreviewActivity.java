/*
 * Shows a single recycled photo full screen, found by the uuid passed in the intent. It displays
 * the file's size and loads the file with Glide into a zoomable PhotoView. Tapping the photo
 * slides the title bar up out of view, and the next tap slides it back. The fields animating and
 * titleBarShown are shared between the tap handler and the animation-end callbacks, and those
 * callbacks are the only place either field changes after a tap.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.PhotoRecycleBin;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.resources.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.welvelix.common.util.UrlEncoder;

import java.io.File;

public class RecycledPhotoPreviewActivity extends BaseCleanLibActivity {
    private String recycledPhotoUuid;
    ViewGroup titleBarContainer;
    /**
     * Guards against overlapping slides. Taps are ignored from the start of an animation until its
     * onAnimationEnd clears this flag.
     */
    boolean animating = false;
    /**
     * Tracks which way the next tap slides the bar. It flips only when an animation ends, not when
     * it starts.
     */
    boolean titleBarShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_recycled_photo_preview);

        Intent intent = getIntent();
        recycledPhotoUuid = intent.getStringExtra("recycled_photo_uuid");

        titleBarContainer = (ViewGroup) findViewById(R.id.title_bar);

        View backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView sizeView = (TextView) findViewById(R.id.tv_size);
        Context context = this;
        // The same file is used both for the size label and for the image load. File.length()
        // gives 0 when the file does not exist.
        File recycleFile = PhotoRecycleBin.getRecycleBinFile(context, recycledPhotoUuid);
        long photoSize = recycleFile.length();
        sizeView.setText(UrlEncoder.formatFileSize(photoSize));

        PhotoView image = (PhotoView) findViewById(R.id.photo_view);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animating) {
                    return;
                }

                animating = true;

                AnimatorSet animatorSet = new AnimatorSet();

                animatorSet.setDuration(300);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

                if (titleBarShown) {
                    float titleBarStartY = 0;
                    // Hiding moves the bar from 0 to minus its own height. For example, a 56-pixel
                    // bar ends at -56, just above the top edge.
                    float titleBarEndY = -titleBarContainer.getHeight();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(titleBarContainer, View.TRANSLATION_Y, titleBarStartY, titleBarEndY);
                    animatorSet.playTogether(animator);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    titleBarShown = false;
                                    animating = false;
                                }
                            }
                    );
                } else {
                    float titleBarEndY = 0;
                    // Given a single value, the animator starts from the bar's current translation
                    // and goes back to 0, wherever the hide left it.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(titleBarContainer, View.TRANSLATION_Y, titleBarEndY);
                    animatorSet.playTogether(animator);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    titleBarShown = true;
                                    animating = false;
                                }
                            }
                    );
                }

                animatorSet.start();
            }
        });

        Glide.with(this)
                .load(recycleFile)
                .into(image);
    }
}
