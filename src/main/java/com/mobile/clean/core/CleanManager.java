/*
 * Scans for junk in five categories at once and later deletes what the user left checked.
 * startClean starts one source per category on I/O threads and routes them all into one
 * main-thread observer. That observer stores each category, reports it, and hands over the whole
 * list once the last source has ended. finishClean walks the list on a computation thread, deletes
 * by category type, adds the checked sizes to the saved total and empties the list. Scans are
 * throttled to one per two minutes through a saved timestamp.
 */
package com.mobile.clean.core;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.eleven.clearlib.AppContext;
import com.eleven.clearlib.CleanScanner;
import com.eleven.clearlib.model.CleanCategory;
import com.eleven.clearlib.model.CleanItem;
import com.eleven.clearlib.file.FileDeleter;
import com.mobile.clean.MainApplication;
import com.mobile.clean.util.CountdownTimer;
import com.mobile.clean.util.PreferenceStore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton that runs the junk scans side by side, keeps one CleanCategory per type in
 * cleanResults, and deletes the checked items. finishedCount counts scan sources that have ended.
 */
public class CleanManager {
    /**
     * Created lazily by getInstance with double-checked locking; volatile publishes the fully
     * built object to other threads.
     */
    private static volatile CleanManager instance;
    private static final String TAG = CleanManager.class.getSimpleName();
    private Context context;
    /**
     * Written on the main thread by the scan observer and read on a computation thread by
     * finishClean; addResult locks on the list itself.
     */
    private List<CleanCategory> cleanResults;
    /**
     * Reset to 0 after the last source reports, so the next scan counts from zero again.
     */
    private int finishedCount;

    private CleanManager() {
        this.cleanResults = new ArrayList<>();
        this.finishedCount = 0;
        this.context = MainApplication.appContext;
    }

    public static CleanManager getInstance() {
        if (instance == null) {
            synchronized (BoostManager.class) {
                if (instance == null) {
                    instance = new CleanManager();
                }
            }
        }

        return instance;
    }

    private void saveTotalCleanSize(long size) {
        PreferenceStore.getInstance().putLong("com.prdsff.veryclean.key_total_clean_size", size);
    }

    private void addResult(CleanCategory result) {
        synchronized (this.cleanResults) {
            // Null and empty categories are dropped. A category equal to one already stored
            // replaces it and moves to the end of the list.
            if (result != null && result.getItems() != null && !result.getItems().isEmpty()) {
                if (this.cleanResults.contains(result)) {
                    this.cleanResults.remove(result);
                }

                this.cleanResults.add(result);
            }
        }
    }

    /**
     * Deletes every file of each checked item and leaves unchecked items untouched. Entries that
     * are not plain files, such as directories, go through deleteDirectory.
     */
    private void deleteFiles(List<CleanItem> itemList) {
        if (itemList != null) {
            Iterator<CleanItem> itemIterator = itemList.iterator();

            while (itemIterator.hasNext()) {
                CleanItem item = itemIterator.next();
                if (item.isChecked()) {
                    Iterator<File> fileIterator = item.getFiles().iterator();

                    while (fileIterator.hasNext()) {
                        File file = fileIterator.next();
                        if (file.isFile()) {
                            FileDeleter.deleteFile(file.getAbsolutePath());
                        } else {
                            FileDeleter.deleteDirectory(file.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    // removes the media store entry and then the file itself
    private void deleteMediaFiles(List<CleanItem> itemList) {
        if (itemList != null) {
            // The external Files table spans all media types, so one delete by _id serves APKs and
            // large files alike.
            Uri uri = MediaStore.Files.getContentUri("external");
            Iterator<CleanItem> itemIterator = itemList.iterator();

            while (itemIterator.hasNext()) {
                CleanItem item = itemIterator.next();
                if (item.isChecked() && item.getFiles() != null && !item.getFiles().isEmpty()) {
                    // The MediaStore row is matched by the item's id, and only the first file of
                    // the item is removed from disk.
                    AppContext.context.getContentResolver().delete(uri, "_id=?", new String[]{"" + item.getId()});
                    FileDeleter.deleteFile(item.getFiles().get(0));
                }
            }
        }
    }

    private boolean isScanDue() {
        long lastTime = PreferenceStore.getInstance().getLong("last_clean_scan_time", 0L);
        // 120000 ms is two minutes; with no saved time, the default 0 makes a scan due.
        return System.currentTimeMillis() - lastTime > 120000L;
    }

    private long getTotalCleanSize() {
        // Defaults to 1 when nothing is saved, the same as in BoostManager, which shares this key.
        return PreferenceStore.getInstance().getLong("com.prdsff.veryclean.key_total_clean_size", 1L);
    }

    private void deleteBigFiles(List<CleanItem> itemList) {
        deleteMediaFiles(itemList);
    }

    /**
     * Replaces the whole list, so finishClean works on whatever the caller stores here.
     */
    public void setResults(List<CleanCategory> list) {
        this.cleanResults.clear();
        this.cleanResults.addAll(list);
    }

    public void startClean(final CleanProgressListener listener) {
        if (!isScanDue()) {
            // Within two minutes of the last scan start, the stored list is returned at once; if
            // that scan has not ended yet, the list may be partial.
            listener.onResults(this.cleanResults);
        } else {
            // The time is saved when the scan starts, not when it ends.
            PreferenceStore.getInstance().putLong("last_clean_scan_time", System.currentTimeMillis());
            final CleanScanner scanner = CleanScanner.getInstance();
            // Passes on the scanner's running size and failed paths; these callbacks are not moved
            // to the main thread here.
            scanner.setListener(new CleanScanner.Listener() {
                @Override
                public void onSizeUpdated(long size) {
                    if (listener != null) {
                        listener.onSizeUpdated(size);
                    }
                }

                @Override
                public void onFailed(String path) {
                    if (listener != null) {
                        listener.onFailed(path);
                    }
                }
            });

            Observable<CleanCategory> adSource = Observable.create(new ObservableOnSubscribe<CleanCategory>() {
                @Override
                public void subscribe(ObservableEmitter<CleanCategory> emitter) {
                    // Each source makes one blocking scanner call and emits one category. An
                    // exception from the scanner reaches onError, which the observer counts like a
                    // completion.
                    CleanCategory result = scanner.scanAds();
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            });

            Observable<CleanCategory> apkSource = Observable.create(new ObservableOnSubscribe<CleanCategory>() {
                @Override
                public void subscribe(ObservableEmitter<CleanCategory> emitter) {
                    CleanCategory result = scanner.scanApk();
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            });

            Observable<CleanCategory> appCacheSource = Observable.create(new ObservableOnSubscribe<CleanCategory>() {
                @Override
                public void subscribe(ObservableEmitter<CleanCategory> emitter) {
                    CleanCategory result = scanner.scanAppCache();
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            });

            Observable<CleanCategory> redundantSource = Observable.create(new ObservableOnSubscribe<CleanCategory>() {
                @Override
                public void subscribe(ObservableEmitter<CleanCategory> emitter) {
                    CleanCategory result = scanner.scanRedundant();
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            });

            Observable<CleanCategory> bigFileSource = Observable.create(new ObservableOnSubscribe<CleanCategory>() {
                @Override
                public void subscribe(ObservableEmitter<CleanCategory> emitter) {
                    CleanCategory result = scanner.scanBigFiles();
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            });

            // The list size, five, is the count the observer waits for, so any source added here
            // is awaited automatically.
            final List<Observable<CleanCategory>> sources = new ArrayList<>();
            sources.add(redundantSource);
            sources.add(adSource);
            sources.add(apkSource);
            sources.add(appCacheSource);
            sources.add(bigFileSource);
            // results are delivered once every source has finished or failed
            Observer<CleanCategory> observer = new Observer<CleanCategory>() {
                // Runs on the main thread once per category, in the order the scans finish rather
                // than the order of the sources.
                public void emit(CleanCategory category) {
                    addResult(category);
                    listener.onCategoryDone(category);
                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {

                }

                @Override
                public void onError(Throwable e) {
                    // Each source ends with one onComplete or one onError, and all of them land on
                    // the main thread, so the counter needs no lock. Example: four completions and
                    // one failure still reach 5 and deliver the results.
                    ++finishedCount;
                    if (finishedCount == sources.size()) {
                        listener.onResults(cleanResults);
                        finishedCount = 0;
                    }
                }

                @Override
                public void onComplete() {
                    ++finishedCount;
                    if (finishedCount == sources.size()) {
                        listener.onResults(cleanResults);
                        finishedCount = 0;
                    }
                }

                @Override
                public void onNext(CleanCategory category) {
                    emit(category);
                }
            };

            for (Observable<CleanCategory> source : sources) {
                // The same observer is subscribed to all five sources, so they share finishedCount
                // and the results list.
                source.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(observer);
            }
        }
    }

    /**
     * Deletes the checked items in every stored category, sends each category to the tick listener
     * when it is done, then saves the new total and the clean time and empties the list.
     */
    public void finishClean(final CountdownTimer.TickListener listener) {
        Observable<CleanCategory> source = Observable.create(new ObservableOnSubscribe<CleanCategory>() {
            @Override
            public void subscribe(ObservableEmitter<CleanCategory> emitter) {
                long totalClean = getTotalCleanSize();
                for (CleanCategory result : cleanResults) {
                    List<CleanItem> itemList = result.getItems();
                    // Types ad, app_cache and redisual hold plain paths, while apk and big_file go
                    // through MediaStore. Any other type deletes nothing, but its checked sizes
                    // are still counted below.
                    switch (result.getType()) {
                        case "ad":
                        case "app_cache":
                        case "redisual":
                            deleteFiles(itemList);
                            break;
                        case "apk":
                            deleteMediaFiles(itemList);
                            break;
                        case "big_file":
                            deleteBigFiles(itemList);
                            break;
                        default:
                            break;
                    }

                    // Example: a category with checked items of 10 MB and 5 MB and an unchecked
                    // one of 20 MB adds 15 MB to the total.
                    for (CleanItem item : itemList) {
                        if (item.isChecked()) {
                            totalClean += item.getSize();
                        }
                    }

                    emitter.onNext(result);
                }

                saveTotalCleanSize(totalClean);
                // RemindManager reads last_clean_time to decide when a clean reminder is due.
                PreferenceStore.getInstance().putLong("last_clean_time", System.currentTimeMillis());
                // With the list empty, a startClean within two minutes of the last scan reports an
                // empty result.
                cleanResults.clear();
                SystemClock.sleep(100L);
                emitter.onComplete();
            }
        });
        Observer<CleanCategory> observer = new Observer<CleanCategory>() {
            public void emit(CleanCategory category) {
                listener.onTick(category);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

            }

            @Override
            public void onError(Throwable e) {
                // A failed clean still ends, so the complete page does not wait forever.
                listener.onFinish();
            }

            @Override
            public void onComplete() {
                listener.onFinish();
            }

            @Override
            public void onNext(CleanCategory category) {
                emit(category);
            }
        };
        source.subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public List<CleanCategory> getResultList() {
        // Returns the live list, not a copy, so later scans and finishClean change what the caller
        // holds.
        return this.cleanResults == null ? new ArrayList<>() : this.cleanResults;
    }

    /**
     * onSizeUpdated and onFailed come from the scanner, and onCategoryDone comes once per category
     * emitted. onResults comes once per scan, or at once when no scan is due.
     */
    public interface CleanProgressListener {
        void onSizeUpdated(long size);
        void onFailed(String path);
        void onCategoryDone(CleanCategory cleanCategory);
        void onResults(List<CleanCategory> results);
    }
}
