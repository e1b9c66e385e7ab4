/*
 * Decides, when called for a screen position, whether to run a preparation step or post a clean or
 * boost notification. checkRemind runs at most once per 30 seconds; its work runs on a new thread
 * that reads RemindState rows from the LitePal database, and the resulting code is handled on the
 * main thread. A position with an enabled state runs its action while the app is in the
 * background. Otherwise all states are re-enabled at most every four hours, and the clean and
 * boost times saved by the other managers pick a notification once either is a day old. Each
 * notification chosen is logged as a RemindRecord for the day.
 */
package com.mobile.clean.core;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mobile.clean.DateFormatHelper;
import com.mobile.clean.bean.RemindRecord;
import com.mobile.clean.bean.RemindState;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.Logger;
import com.mobile.clean.util.NotificationHelper;
import com.mobile.clean.util.PreferenceStore;
import com.eleven.clearlib.thread.ThreadPool;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.LitePal;

public class RemindManager {
    /**
     * Replaced on each checkRemind call, so disposeSubscriptions reaches only the most recent
     * check.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Set by checkRemindType and canShowRemind; saveRecord stamps each record with it.
     */
    private String currentDate;
    private static volatile RemindManager instance;
    /**
     * Time of the last check that passed the 30-second limit; it is held in memory only, so it
     * starts from 0 in each process.
     */
    private long lastCheckTime;
    private Map<String, View> viewCache;
    private RemindManager() {
        this.viewCache = new ConcurrentHashMap<>();
        this.lastCheckTime = 0L;
    }

    public static RemindManager getInstance() {
        if (instance == null) {
            synchronized (RemindManager.class) {
                if (instance == null) {
                    instance = new RemindManager();
                }
            }
        }
        return instance;
    }

    private void runRemindAction(String position) {
        // Only detBoost has an action: it fills BoostManager's result list in the background.
        // Other positions do nothing here.
        if(TextUtils.equals("detBoost", position)) {
            BoostManager.getInstance().prepareResults();
        }
    }

    private boolean isTooFrequent() {
        // Returns true and leaves the stamp alone when less than 30 seconds have passed, and
        // stamps the current time otherwise. Example: for calls at 0 s, 20 s and 35 s, the second
        // is refused and the third passes, being 35 s after the first.
        long elapsed = System.currentTimeMillis() - this.lastCheckTime;
        if(elapsed < 30000L) {
            Logger.log("too short:" + elapsed);
            return true;
        } else {
            this.lastCheckTime = System.currentTimeMillis();
            return false;
        }
    }

    // 2 asks for a clean reminder, 3 for a boost reminder, 0 for none
    private int checkRemindType() {
        int result = 0;
        if(AppUtils.isAppInForeground()) {
            return 0;
        } else {
            long lastCleanTime = PreferenceStore.getInstance().getLong("last_clean_time", 0L);
            long lastBoostTime = PreferenceStore.getInstance().getLong("last_boost_time", 0L);
            long sinceLastClean = System.currentTimeMillis() - lastCleanTime;
            long sinceLastBoost = System.currentTimeMillis() - lastBoostTime;
            // 86400000 ms is 24 hours: there is no reminder while both a clean and a boost
            // happened within the last day.
            if (sinceLastClean < 86400000L && sinceLastBoost < 86400000L) {
                return 0;
            } else {
                this.currentDate = DateFormatHelper.formatCurrentDate();
                RemindRecord lastRecord = LitePal.where(" date=?  ", this.currentDate).order("showTime").findLast(RemindRecord.class);
                long lastPositionShowTime = 0L;
                if(lastRecord != null) {
                    lastPositionShowTime = System.currentTimeMillis() - lastRecord.getShowTime();
                }
                // Clean takes precedence. With both times 30 hours old, or never saved, the result
                // is 2 and only a clean record is saved.
                if(sinceLastClean >= 86400000L) {
                    result = 2;
                    this.saveRecord("clean");
                } else if(sinceLastBoost >= 86400000L) {
                    result = 3;
                    this.saveRecord("boost");
                }

                return result;
            }
        }
    }

    /**
     * Returns false while the app is in the foreground; otherwise it refreshes currentDate for
     * later records.
     */
    private boolean canShowRemind(String position) {
        if(AppUtils.isAppInForeground()) {
            Logger.debug(position + " RemindManager Activity foregound");
            return false;
        } else {
            this.currentDate = DateFormatHelper.formatCurrentDate();
            return true;
        }
    }

    /**
     * Synchronized so that two callers cannot both pass the rate check at the same time.
     */
    public synchronized void checkRemind(Context context, final String position) {
        if(!this.isTooFrequent()) {
            disposables = new io.reactivex.disposables.CompositeDisposable();
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) {
                    List<RemindState> result = LitePal.where(" enable = ? and position=? "
                            , "1", position).find(RemindState.class);
                    if(result != null && result.size() != 0) {
                        Logger.debug("RemindManager :" + position);
                        // When the position has enabled states, it depends only on foreground
                        // state and never reaches the day-old checks.
                        if(canShowRemind(position)) {
                            runRemindAction(position);
                            // handleResult has no case for 1, so this path shows no notification;
                            // the action itself is the effect.
                            emitter.onNext(1);
                            emitter.onComplete();
                        } else {
                            resetRemindStates();
                            emitter.onNext(0);
                            emitter.onComplete();
                        }
                    } else {
                        resetRemindStates();
                        // Reached only when the position has no enabled state.
                        int remindType = checkRemindType();
                        Logger.debug("RemindManager result is null");
                        emitter.onNext(remindType);
                        emitter.onComplete();
                    }
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(Integer result) {
                    handleResult(result);
                }

                private void handleResult(Integer result) {
                    Logger.debug("onNext result:" + result);
                    // 2 shows the clean notification and 3 the boost one; 0 and 1 show nothing.
                    if(result == 2) {
                        NotificationHelper.showCleanNotification();
                    } else if(result == 3) {
                        NotificationHelper.showBoostNotification();
                    }
                }
            });
        }
    }

    /**
     * Stores the record under currentDate, so it has to follow a call that sets that field; here
     * it is called only from checkRemindType.
     */
    public void saveRecord(String position) {
        RemindRecord record = new RemindRecord();
        record.setDate(this.currentDate);
        record.setPosition(position);
        record.setShowTime(System.currentTimeMillis());
        Logger.debug("record success:" + record.save());
    }

    // returns the cached view only while it is not attached to a parent
    public View getCachedView(String position) {
        View view = null;
        // Returns null when the position has no entry or when its view already has a parent.
        if(this.viewCache != null && this.viewCache.containsKey(position)) {
            view = this.viewCache.get(position);
            if(view != null && view.getParent() != null) {
                view = null;
            }
        }

        return view;
    }

    public void resetRemindStates() {
        // Runs at most once per 14400000 ms (four hours), re-enabling every RemindState row and
        // stamping modifyDate.
        long lastCheckTime = PreferenceStore.getInstance().getLong("last_check_remind_time");
        if(System.currentTimeMillis() - lastCheckTime >= 14400000L) {
            PreferenceStore.getInstance().putLong("last_check_remind_time", System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put("enable", 1);
            values.put("modifyDate", System.currentTimeMillis());
            LitePal.updateAll(RemindState.class, values);
        }
    }

    public void disposeSubscriptions() {
        // Disposes only when the latest composite holds at least one subscription.
        if(this.disposables != null && this.disposables.size() > 0) {
            this.disposables.dispose();
        }
    }

    /**
     * Turns off every state row for the position on a pool thread; resetRemindStates turns them
     * back on once four hours have passed since it last ran.
     */
    public void disableRemind(final String position) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("enable", 0);
                values.put("modifyDate", System.currentTimeMillis());
                LitePal.updateAll(RemindState.class, values, " position = ? ", position);
            }
        });
    }
}
