/*
 * Process-wide event bus built on a single RxJava subject. Producers call post, and consumers
 * subscribe through observe to the event class they want.
 */
package com.mobile.clean.util;

import io.reactivex.subjects.PublishSubject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RxBus {

    private static volatile RxBus sInstance;

    public static RxBus getInstance() {
        // Double-checked locking, with the field declared volatile, makes sure all threads share
        // one instance.
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null or already-disposed containers are ignored, so this can be called repeatedly in
     * teardown.
     */
    public static void disposeQuietly(io.reactivex.disposables.CompositeDisposable disposable) {
        if (disposable == null) {
            return;
        }
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Serialized, so posts from several threads reach subscribers one at a time. A PublishSubject
     * keeps no history, so subscribers miss events posted before they subscribe.
     */
    private final io.reactivex.subjects.Subject<Object> eventSubject = PublishSubject.create().toSerialized();
    private final Map<Class<?>, Object> classCache = new ConcurrentHashMap<>();

    public <T> io.reactivex.Observable<T> observe(Class<T> eventType) {
        // ofType drops events of other types and casts matches, so one subject can carry any kind
        // of event.
        return eventSubject.ofType(eventType);
    }

    public void post(Object event) {
        eventSubject.onNext(event);
    }

}
