/*
 * Runs one countdown at a time through a shared instance: startCountdown disposes any earlier run,
 * then drives an Rx interval that reports ticks and completion to a TickListener on the Android
 * main thread. A cancelled run gets no further ticks and no onFinish.
 */
package com.mobile.clean.util;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class CountdownTimer {
    private static CountdownTimer instance = null;

    private CompositeDisposable mDisposable;

    private CountdownTimer() {
    }

    public static CountdownTimer getInstance() {
        CountdownTimer inst;
        if ((inst = instance) == null) {
            synchronized (CountdownTimer.class) {
                if ((inst = instance) == null) {
                    instance = inst = new CountdownTimer();
                }
            }
        }
        return inst;
    }

    public void startCountdown(long delay, long period, long counts,
                               final TickListener<Long> listener) {
        // Disposing the previous run first means a restart never leaves an older interval still
        // ticking.
        cancel(); //cancel last time to start over
        mDisposable = new CompositeDisposable();
        // Ticks carry 0, 1, 2 and so on, and take(counts) stops after counts of them; with delay
        // 0, period 1000 and counts 3 the listener sees 0, 1 and 2 at 0, 1 and 2 seconds, then
        // onFinish.
        Observable.interval(delay, period, TimeUnit.MILLISECONDS)
                .take(counts)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
            @Override
            public void onComplete() {
                listener.onFinish();
                cancel();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                listener.onFinish();
                cancel();
            }

            @Override
            public void onNext(Long aLong) {
                listener.onTick(aLong);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registering the subscription here is what lets cancel stop this run.
                mDisposable.add(d);
            }
        });
    }

    public void cancel() {
        if (mDisposable != null && mDisposable.size() > 0
                && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    public interface TickListener<T> {

        void onTick(T t);

        void onFinish();
    }
}
