/*
 * Shows a splash screen with the app version and a frame animation, then hands off to
 * HomeActivity. A five-second RxJava timer calls openHome when it completes, and pressing back
 * calls it at once. openHome forwards the launch intent's extras and finishes the screen. Its
 * isFinishing check stops the second of these two paths from starting HomeActivity again. The
 * timer's subscription is kept in a CompositeDisposable that onDestroy disposes, so a timer still
 * pending at destruction does not fire.
 */
package com.mobile.clean.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.clean.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseAppCompatActivity {
    private TextView counterText;
    private TextView versionText;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Extras from the launch intent, passed on to HomeActivity; null when the intent carried none.
     */
    private Bundle extras;

    private void startGifAnimation(ImageView view) {
        view.setImageResource(R.drawable.boost_animlist);
        // The cast requires boost_animlist to be an animation-list drawable; start() then plays
        // its frames.
        AnimationDrawable animation = (AnimationDrawable) view.getDrawable();
        animation.start();
    }

    /**
     * Hands off to HomeActivity with the forwarded extras and finishes the splash screen, once.
     */
    private void openHome() {
        if (isFinishing()) {
            return;
        }
        HomeActivity.start(this, extras);
        finish();
    }

    private void initViews() {
        counterText = (TextView) findViewById(R.id.tvCounter);
        versionText = (TextView) findViewById(R.id.tvVersion);
        try {
            // If the package name is not found, the error is only printed and the version view
            // keeps its layout text.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            versionText.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        startGifAnimation((ImageView) findViewById(R.id.ivGif));
    }

    @Override
    public void onBackPressed() {
        openHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initViews();

        Intent intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
        }

        // The timer emits a single value after five seconds and then completes, and the navigation
        // happens in onComplete. observeOn delivers these callbacks on the main thread, where the
        // activity switch is made.
        Observable.timer(5000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            public void onTick(Long aLong) {

            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Long aLong) {
                onTick(aLong);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                openHome();
            }

        });


    }

    @Override
    protected void onDestroy() {
        if (disposables != null && disposables.size() > 0 && !disposables.isDisposed()) {
            disposables.dispose();
        }
        super.onDestroy();
    }
}
