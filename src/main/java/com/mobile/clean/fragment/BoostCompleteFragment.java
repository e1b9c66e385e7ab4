/*
 * Runs the boost screen: onViewCreated calls initViews, which starts a frame animation on the
 * circle and asks BoostManager to boost with a listener, then starts a looping rocket bounce. Each
 * boosted entry's size is added to a running total shown as text. When the boost finishes,
 * finishBoost stops the bounce and dots, flies the rocket off the top of the screen and, once that
 * ends, hides the circle and calls onNothingToClean on the listener.
 */
package com.mobile.clean.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.clean.MainApplication;
import com.mobile.clean.R;
import com.mobile.clean.bean.AppEntry;
import com.mobile.clean.core.BoostManager;
import com.mobile.clean.util.ActionLogger;
import com.mobile.clean.util.StorageUtils;
import com.mobile.clean.views.MovingDotView;

import java.util.List;

public class BoostCompleteFragment extends BaseContentFragment {
    private ImageView rocketView;
    private ImageView circleView;
    private MovingDotView dotsView;
    private LottieAnimationView lottieView;
    private CleanResultListener listener;
    private TextView sizeText;
    /**
     * Running total of getSize over every entry the boost reports; entries of 1024 and 2048 leave
     * 3072.
     */
    private long releasedSize = 0;

    public static BoostCompleteFragment newInstance() {

        Bundle args = new Bundle();

        BoostCompleteFragment fragment = new BoostCompleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view){
        rocketView = view.findViewById(R.id.imgRocket);
        dotsView = view.findViewById(R.id.mvViews);
        dotsView.setRange(0, 1);
        circleView = view.findViewById(R.id.imgCircle);
        lottieView = view.findViewById(R.id.lavBoost);
        circleView.setImageResource(R.drawable.anim_boost);
        // The cast requires anim_boost to load as an AnimationDrawable.
        final AnimationDrawable anim = (AnimationDrawable) circleView.getDrawable();
        anim.start();
        sizeText = view.findViewById(R.id.tvReleaseSize);
        BoostManager.getInstance().boost(new BoostManager.BoostListener() {
            @Override
            public void onItem(AppEntry item) {
               releasedSize += item.getSize();
                sizeText.setText(StorageUtils.formatSize(releasedSize));
            }

            @Override
            public void onFinished(List<AppEntry> boostedApps) {
                finishBoost();
                // Moves the Lottie view to 80% of its animation once boosting ends.
                lottieView.setProgress(0.8f);
            }
        });
    }

    ObjectAnimator rocketAnimator;
    private void startRocketAnimation() {
        // Negative because translationY grows downward, so the rocket rises from its resting spot.
        float distance = -1 * ActionLogger.dpToPx(15, MainApplication.appContext);
        rocketAnimator = ObjectAnimator.ofFloat(rocketView, "translationY", 0, distance);
        rocketAnimator.setInterpolator(new AccelerateInterpolator());
        // INFINITE repeats forever, restarting from 0 each second until finishBoost cancels it.
        rocketAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rocketAnimator.setDuration(1000);
        rocketAnimator.start();
    }

    private void finishBoost(){
        // Relies on startRocketAnimation having created rocketAnimator before the boost reports
        // completion.
        rocketAnimator.cancel();
        dotsView.stopMoving();
        dotsView.setVisibility(View.GONE);
        // Minus the screen height, so the rocket travels up past the top edge over 1.5 seconds.
        float distance = -1 * ActionLogger.getScreenHeight(MainApplication.appContext);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(rocketView, "translationY", 0, distance);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(1500);
        animator.start();
        // Added just after start(), yet the end callback still arrives because the animation ends
        // on a later frame.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                circleView.setVisibility(View.GONE);
                if (listener != null)
                    listener.onNothingToClean();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement CleanResultListener;
        // super.onAttach has already required a BaseAppCompatActivity.
        listener = (CleanResultListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_boost_complete, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        startRocketAnimation();
    }


}
