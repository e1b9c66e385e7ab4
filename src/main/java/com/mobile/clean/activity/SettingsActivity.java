/*
 * Shows the settings screen. Each row opens feedback, the about screen, a rate dialog or an update
 * check, and a switch turns the resident notification on or off. onResume starts an animator set
 * that counts up the days since install and the total cleaned size. onPause cancels it, so the
 * counters restart from zero whenever the screen returns. The update check runs through an RxJava
 * observable whose subscription goes into the shared CompositeDisposable. The observer shows its
 * result only while that container is not disposed, and onDestroy disposes it so late results are
 * dropped.
 */
package com.mobile.clean.activity;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mobile.clean.GsonHolder;
import com.mobile.clean.R;
import com.mobile.clean.bean.UpdateInfo;
import com.mobile.clean.dialog.ConfirmDialog;
import com.mobile.clean.dialog.LoadingDialog;
import com.mobile.clean.dialog.RateDialog;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.BrowserUtils;
import com.mobile.clean.util.NotificationHelper;
import com.mobile.clean.util.PreferenceStore;
import com.mobile.clean.util.SizeFormatter;
import com.mobile.clean.views.AnimatedSizeEvaluator;
import com.mobile.clean.views.MySettingView;

import es.dmoral.toasty.Toasty;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SettingsActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Holds the subscriptions from update checks; onDestroy disposes it and then sets it to null.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private MySettingView rateUsSetting;
    private MySettingView privacyPolicySetting;
    private MySettingView updateSetting;
    private MySettingView emailUsSetting;
    private MySettingView aboutUsSetting;
    private MySettingView notificationToggle;
    /**
     * Created on the first update check and reused for every later one.
     */
    private LoadingDialog progressDialog;
    private TextView dayText;
    private TextView memSizeText;
    private TextView memUnitText;
    /**
     * Rebuilt on each onResume and kept here so onPause can cancel the running animation.
     */
    private AnimatorSet animatorSet;

    /**
     * Turns JSON into an UpdateInfo. A parse exception is printed and, like a null result from
     * Gson, falls back to an empty UpdateInfo, so this method never returns null.
     */
    private UpdateInfo parseUpdateInfo(final String str) {
        UpdateInfo info = null;
        try {
            info = GsonHolder.gson.fromJson(str, UpdateInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            info = new UpdateInfo();
        }
        return info;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, SettingsActivity.class);
        context.startActivity(starter);
    }

    /**
     * Enlarges the first text.length() - suffixLength characters to 54px and leaves the rest at the
     * view's size. With suffixLength 0 the whole string is enlarged.
     */
    private void setSizedText(TextView textView, String text, int suffixLength) {
        SpannableString spannableString = new SpannableString(text);
        // The end index must lie between 0 and text.length(), so suffixLength must be in that
        // range too; a larger suffix gives a negative end and setSpan throws.
        spannableString.setSpan(new AbsoluteSizeSpan(54), 0, text.length() - suffixLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Chooses between a toast and a prompt by comparing the installed version code with the code
     * in updateInfo. With an installed code of 12, an info code of 12 or lower gives the
     * latest-version toast, while 13 opens the dialog whose right button opens the market.
     */
    private void showUpdateDialog(UpdateInfo updateInfo) {
        if (updateInfo == null) {
            Toasty.info(this, getString(R.string.latest_version)).show();
            return;
        }
        int code = AppUtils.getVersionCode(this, getPackageName());
        if (code >= updateInfo.getCode()) {
            Toasty.info(this, getString(R.string.latest_version)).show();
        } else {
            ConfirmDialog updateDialog = new ConfirmDialog(this);
            updateDialog.setTitleText(updateInfo.getTitle());
            updateDialog.setMessageText(updateInfo.getMsg());
            updateDialog.setLeftButtonText(getString(R.string.remind_later));
            updateDialog.setRightButtonText(getString(R.string.update_now));
            updateDialog.show();
            // Setting the listener after show() still works, because ConfirmDialog's button
            // handler reads the listener field at click time.
            updateDialog.setRightClickListener(new ConfirmDialog.OnConfirmClickListener() {
                @Override
                public void onConfirm(View view) {
                    AppUtils.openMarket(SettingsActivity.this);
                }
            });
        }
    }

    /**
     * Binds the views and routes each settings row to onClick. The notification toggle starts from
     * the stored resident flag and writes each change straight back through NotificationHelper.
     */
    private void initViews() {
        dayText = (TextView) findViewById(R.id.text_day);
        memSizeText = (TextView) findViewById(R.id.text_mem_size);
        memUnitText = (TextView) findViewById(R.id.text_mem_unit);




        rateUsSetting = (MySettingView) findViewById(R.id.tv_setting_rateus);
        rateUsSetting.setOnClickListener(this);

        privacyPolicySetting = (MySettingView) findViewById(R.id.tv_setting_privacypolicy);
        privacyPolicySetting.setOnClickListener(this);

        updateSetting = (MySettingView) findViewById(R.id.tv_setting_update);
        updateSetting.setOnClickListener(this);

        emailUsSetting = (MySettingView) findViewById(R.id.tv_setting_emailus);
        emailUsSetting.setOnClickListener(this);

        aboutUsSetting = (MySettingView) findViewById(R.id.tv_setting_aboutus);
        aboutUsSetting.setOnClickListener(this);

        notificationToggle = (MySettingView) findViewById(R.id.setting_notification_toggle);
        notificationToggle.setChecked(NotificationHelper.isResidentEnabled());
        notificationToggle.setCheckListener(new MySettingView.CheckListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                NotificationHelper.setResidentEnabled(SettingsActivity.this, checked);
            }
        });


    }

    /**
     * Animates both counters from zero at the same time, re-rendering the texts on every frame
     * until they reach the day count and the stored cleaned size.
     */
    private void startAnimations() {
        animatorSet = new AnimatorSet();
        ValueAnimator dayAnim = ValueAnimator.ofInt(0, AppUtils.getDaysSinceInstall(this));
        dayAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                String daysText = getResources().getQuantityString(R.plurals.installedDays, value, value);
                // The suffix is everything after the number, so only the digits are enlarged. For
                // "12 days" (length 7) with two digits, suffixLength is 5 and the span covers "12".
                // This relies on the plural string putting the number first.
                setSizedText(dayText, daysText, daysText.length() - String.valueOf(value).length());
            }
        });
        // Total bytes cleaned so far; 0 when nothing is stored, which keeps the memory counter at
        // zero.
        long totalCleanSize = PreferenceStore.getInstance().getLong("com.prdsff.veryclean.key_total_clean_size", 0);
        // ofObject with a custom evaluator lets the animator interpolate long byte counts from 0
        // to the stored total.
        ValueAnimator memAnim = ValueAnimator.ofObject(new AnimatedSizeEvaluator(), 0L, totalCleanSize);
        memAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                long value = (long) valueAnimator.getAnimatedValue();
                Pair<String, String> pair = SizeFormatter.formatSizeParts(value);
                // Suffix length 0 enlarges the whole number part. The unit goes to its own view
                // without styling.
                setSizedText(memSizeText, pair.first, 0);
                memUnitText.setText(pair.second);

            }
        });
        // A duration set on the AnimatorSet applies to both child animators, so the two counters
        // finish together after one second.
        animatorSet.setDuration(1000);
        animatorSet.playTogether(dayAnim, memAnim);
        animatorSet.start();

    }


    /**
     * Shows the loading dialog, then produces an UpdateInfo on a computation thread and delivers
     * it on the main thread. There showUpdateDialog chooses the toast or the prompt, and
     * onComplete hides the loading dialog.
     */
    private void checkUpdate() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.showDefault();
        // Emits exactly one UpdateInfo and then completes.
        Observable<UpdateInfo> update = Observable.create(new ObservableOnSubscribe<UpdateInfo>() {

            @Override
            public void subscribe(ObservableEmitter<UpdateInfo> e) {

                UpdateInfo updateInfo = TextUtils.isEmpty("") ? new UpdateInfo() : parseUpdateInfo("");
                e.onNext(updateInfo);
                e.onComplete();

            }
        });

        Observer<UpdateInfo> updateObserver = new Observer<UpdateInfo>() {
            private void handleUpdateInfo(UpdateInfo updateInfo) {
                // Skips the dialog once onDestroy has disposed the subscriptions.
                if (!disposables.isDisposed()) {
                    showUpdateDialog(updateInfo);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registers the subscription so onDestroy can cancel a check that is still
                // running.
                disposables.add(d);
            }

            @Override
            public void onNext(UpdateInfo value) {
                handleUpdateInfo(value);
            }

            @Override
            public void onError(Throwable e) {
                // An error only hides the loading dialog; no message is shown.
                if (progressDialog != null) {
                    progressDialog.dismissLoading();
                }
            }

            @Override
            public void onComplete() {
                if (!disposables.isDisposed() && progressDialog != null) {
                    progressDialog.dismissLoading();
                }
            }
        };
        // subscribeOn moves the emission off the main thread, and observeOn brings the callbacks
        // back to it, which the dialog and toast calls need.
        update.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(updateObserver);

    }


    @Override
    public void onBackPressed() {
        // When clickFrom is set, HomeActivity is started before the normal back handling finishes
        // this screen.
        if (!TextUtils.isEmpty(clickFrom)) {
            HomeActivity.start(this, null);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id to feedback, the about screen, the rate dialog or the update
        // check.
        switch (v.getId()) {
            case R.id.tv_setting_emailus:
                BrowserUtils.sendFeedback(this);
                break;

            case R.id.tv_setting_aboutus:
                AboutusActivity.start(this);
                break;

            case R.id.tv_setting_rateus:
                new RateDialog(this).show();

                break;

            case R.id.tv_setting_update:
                checkUpdate();
                break;
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any pending update check and then drops the container; the null check skips
        // this work when the container is already gone.
        if (disposables != null) {
            try {
                if (disposables.size() > 0) {
                    disposables.dispose();
                }
                disposables = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through the same back logic, including the HomeActivity
            // step.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops the counters partway; onResume builds a fresh set that starts from zero
        // again.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAnimations();
    }


}
