/*
 * Posts Runnables to an Android Handler through wrappers that hold them only weakly, so a queued
 * message does not keep a task alive by itself. Each posted task sits in a Node on a doubly linked
 * list behind the sentinel head, and that list holds the task strongly until it runs or is
 * removed. Messages go to the optional Callback, which the handler also sees only weakly.
 */
package com.mobile.clean.util;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This util class is to posting Runnable by using wrapper class, makes whose hold
 * not refer to implicit outer class,so the outer class can be garbage collected safely.
 */
public class SafeHandler {
    private final CallbackHandler handler;


    /**
     * This strong reference keeps the callback alive as long as the SafeHandler, since the handler
     * holds it only weakly.
     */
    private final Callback callback;

    /**
     * One lock shared by every node guards all link changes in the list.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Sentinel with no task; new nodes are linked just before it, so walking prev from head visits
     * the newest task first.
     */
    final Node head = new Node(lock, null);

    public SafeHandler() {
        this.callback = null;
        this.handler = new CallbackHandler();
    }

    public SafeHandler(Callback callback) {
        this.callback = callback;
        this.handler = new CallbackHandler(new WeakReference<Callback>(callback));
    }

    /**
     * The returned wrapper is what gets queued, so removeCallbacks must map r back to it through
     * the list.
     */
    private DelegatingRunnable wrap(Runnable r) {
        if (r == null)
            throw new NullPointerException("Runnable can't be null");

        final Node node = new Node(lock, r);
        head.linkBefore(node);
        return node.handle;
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public final boolean post(Runnable r) {
        return handler.post(wrap(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrap(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        DelegatingRunnable runnable = head.removeRunnable(r);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    static class Node {
        final DelegatingRunnable handle;
        final Runnable runnable;

        Node prev, next;

        Lock lock;

        public Node(Lock lock, Runnable r) {
            this.runnable = r;
            this.lock = lock;
            this.handle = new DelegatingRunnable(
                    new WeakReference<Runnable>(r), new WeakReference<Node>(this));
        }

        public DelegatingRunnable unlink() {
            lock.lock();
            try {
                if (next != null) {
                    next.prev = this.prev;
                }

                if (prev != null) {
                    prev.next = this.next;
                }
                next = null;
                prev = null;
            } finally {
                lock.unlock();
            }
            return handle;
        }

        public DelegatingRunnable removeRunnable(Runnable r) {

            lock.lock();
            try {
                Node p = this.prev;
                while (p != null) {
                    // Matches by identity and stops at the newest match, so a Runnable posted
                    // twice needs two removals.
                    if (p.runnable == r) {
                        // unlink takes the same lock again, which works because a ReentrantLock
                        // lets the holding thread reacquire it.
                        return p.unlink();
                    }
                    p = p.prev;
                }
            } finally {
                lock.unlock();
            }

            return null;
        }

        public void linkBefore(Node node) {
            lock.lock();
            try {
                if (this.prev != null) {
                    this.prev.next = node;
                }

                node.prev = this.prev;
                this.prev = node;
                node.next = this;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Keeps the task and its node only weakly, so once nothing else holds the task it can be
     * collected and this run does nothing.
     */
    static class DelegatingRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<Node> nodeRef;

        DelegatingRunnable(WeakReference<Runnable> runnableRef, WeakReference<Node> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            Runnable r = runnableRef.get();
            Node node = nodeRef.get();
            // Unlinking drops the list's strong hold, so the task can be collected after this run.
            if (node != null) {
                node.unlink();
            }

            if (r != null) {
                r.run();
            }
        }
    }

    private static class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef;

        CallbackHandler() {
            this.callbackRef = null;
        }

        CallbackHandler(WeakReference<Callback> callback) {
            this.callbackRef = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped when no callback was given or it has been collected.
            if (callbackRef != null) {
                Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }
}
