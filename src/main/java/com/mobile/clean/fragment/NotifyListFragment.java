/*
 * Lists notifications that arrive as NotifyItem events on RxBus and lets the user clear them. The
 * subscription is made in onCreate and disposed in onDestroy. Each ordinary item is appended to
 * the RecyclerView with a fade animation and hides the waiting tip. A customized item is a marker
 * that either shows the empty text or reveals the clear button. Pressing clear empties the list,
 * swaps it for the tip and a Lottie animation, and tells the host CleanResultListener there is
 * nothing left once the animation ends.
 */
package com.mobile.clean.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.clean.R;
import com.mobile.clean.adapter.NotifyAdapter;
import com.mobile.clean.bean.NotifyItem;
import com.mobile.clean.util.RxBus;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义通知清理页面
 */
public class NotifyListFragment extends BaseContentFragment {
    /**
     * ============================= layout view ===================================================
     */

    // 存放所有子布局的容器
    private LinearLayout notifyView;
    // 提示开始自动清理的容器
    private LinearLayout tipLayout;
    // 提示开始自动清理的提示文字，
    private TextView tipText;
    // 提示开始自动清理的滚动进度条
    private ProgressBar progressBar;
    // 显示拦截到的通知的列表
    private RecyclerView notifyList;
    // 确认清理的按钮
    private Button clearButton;

    /** ===============================variables========================================================== */
    private List<NotifyItem> notifyItems;
    private NotifyAdapter notifyAdapter;
    /**
     * Set to false once an item is listed or the empty-state check finds items, and to true when
     * that check finds the list empty.
     */
    public boolean isEmpty = true;
    private CleanResultListener listener;
    private LottieAnimationView clearAnimationView;
    /**
     * Holds the RxBus subscription; once it is disposed, handleItem ignores further events.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private LinearLayout adContainer;

    public static NotifyListFragment newInstance() {
        Bundle args = new Bundle();
        NotifyListFragment fragment = new NotifyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement CleanResultListener fails here with ClassCastException.
        listener = (CleanResultListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeNotifications();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the composite to RxBus.disposeQuietly; handleItem checks isDisposed and drops
        // events once it is disposed.
        RxBus.disposeQuietly(disposables);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifylist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        notifyView = (LinearLayout) view.findViewById(R.id.llNotifyView);
        tipLayout = (LinearLayout) view.findViewById(R.id.llTip);
        tipText = (TextView) view.findViewById(R.id.tvTips);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        clearButton = (Button) view.findViewById(R.id.btn_clear);
        notifyList = (RecyclerView) view.findViewById(R.id.recyerView_notify);
        clearAnimationView = (LottieAnimationView) view.findViewById(R.id.lavClearNotify);
        adContainer = (LinearLayout) view.findViewById(R.id.llAdContainer);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is set up if the fragment is no longer added.
        if (!isAdded()) return;
        notifyItems = new ArrayList<>();
        notifyList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // notifyItems is passed to the adapter and later changed in place, and each change is
        // followed by a notify call on notifyAdapter.
        notifyAdapter = new NotifyAdapter(activity, notifyItems);

        // Items fade in and out with a slight overshoot, and each add or remove animates for 1000
        // ms.
        RecyclerView.ItemAnimator animator = new jp.wasabeef.recyclerview.animators.InterpolatedFadeInOutAnimator(new OvershootInterpolator(1f));
        notifyList.setItemAnimator(animator);
        notifyList.setAdapter(notifyAdapter);
        notifyList.getItemAnimator().setAddDuration(1000);
        notifyList.getItemAnimator().setRemoveDuration(1000);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything is cleared at once with notifyDataSetChanged, and then the list is
                // hidden behind the tip and the clear animation.
                notifyItems.clear();
                notifyAdapter.notifyDataSetChanged();
                notifyView.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                clearAnimationView.setVisibility(View.VISIBLE);
                clearAnimationView.playAnimation();
                clearAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The host learns that nothing is left only after the clear animation
                        // ends.
                        if (null != listener) listener.onNothingToClean();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });
    }

    @Override
    protected ViewGroup getContainer() {
        return adContainer;
    }

    /**
     * 订阅通知事件
     * 1.通知栏中有新的通知就更新列表
     */
    private void subscribeNotifications() {
        RxBus.getInstance().observe(NotifyItem.class).subscribe(new Observer<NotifyItem>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(NotifyItem notifyItem) {
                handleItem(notifyItem);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 处理收到的通知
     *
     * @param item 收到的通知
     */
    private void handleItem(NotifyItem item) {
        // Events that arrive after the subscription is disposed are dropped.
        if (!disposables.isDisposed()) {
            // A customized item is not listed; it only triggers the empty-state check.
            if (item.isCustomized()) {
                updateEmptyState();
            } else {
                // The first real notification hides the waiting tip and its spinner.
                if (View.VISIBLE == tipLayout.getVisibility()) {
                    progressBar.setVisibility(View.GONE);
                    tipLayout.setVisibility(View.GONE);
                }

                isEmpty = false;
                notifyItems.add(item);
                // Inserts at the last position so only the new row animates; with two items
                // already listed, the new one lands at position 2.
                notifyAdapter.notifyItemInserted(notifyItems.size() - 1);
            }
        }
    }

    private void updateEmptyState() {
        // An empty list shows the no-notification text with the spinner hidden; otherwise the
        // clear button appears.
        if (notifyItems.isEmpty()) {
            tipLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipText.setText(getString(R.string.notification_null));
            isEmpty = true;
        } else {
            clearButton.setVisibility(View.VISIBLE);
            isEmpty = false;
        }
    }
}
