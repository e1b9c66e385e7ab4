/*
 * Shows a list of app entries in a RecyclerView, sorted by a mode the caller picks. setApps copies
 * the entries in and stores the mode; onViewCreated finds the list view, and onActivityCreated
 * then sets layout and divider and calls initAdapter, which sorts the list and attaches the
 * adapter. Afterwards updateAppSize and removeApp change the same list in place and refresh either
 * one row or the whole adapter.
 */
package com.mobile.clean.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.clean.R;
import com.mobile.clean.adapter.AppListAdapter;
import com.mobile.clean.bean.AppInfo;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.InitialUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListFragment extends Fragment {

	private RecyclerView recyclerView;
	private AppListAdapter adapter;
	private int sortMode;  // 0： 时间排序 ； 1：大小排序
	private List<AppInfo> apps = new ArrayList<>();
	private Context context;

	/**
	 * The adapter is built only on the first call and is handed the same apps list object that
	 * this fragment keeps changing.
	 */
	private void initAdapter() {
		sortApps();

		if(adapter == null) {
			adapter = new AppListAdapter(context, apps);
		}
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);

	}

	private void updateSizeAt(int position, long size) {
		// Before onActivityCreated there is no list yet; initAdapter shows the stored size.
		if (adapter == null) {
			return;
		}
		// In size mode a changed size can move the item, so the whole list is re-sorted and
		// redrawn instead of patching one row.
		if (sortMode == 1) {
			Collections.sort(apps, new Comparator<AppInfo>() {
				@Override
				public int compare(AppInfo o1, AppInfo o2) {
					return compareApps(o1, o2);
				}

				private int compareApps(AppInfo o1, AppInfo o2) {

					return o1.getPkgSize() > o2.getPkgSize() ? 1 :
							o1.getPkgSize() == o2.getPkgSize() ? 0 : -1;
				}
			});
			adapter.notifyDataSetChanged();
		} else {
			// Returns null when that row is not laid out on screen, and then no row is touched
			// here.
			RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
			if (viewHolder != null && viewHolder instanceof AppListAdapter.AppViewHolder) {
				((AppListAdapter.AppViewHolder) viewHolder).updateSize(size);
			}
		}
	}



	private void sortApps() {
		Collections.sort(apps, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo o1, AppInfo o2) {
				return compareApps(o1, o2);
			}

			private int compareApps(AppInfo o1, AppInfo o2) {
				// The start value 1 is overwritten in every branch. Order is ascending: sizes 10
				// and 5 give 1, so 5 sorts first; any mode other than 0 or 1 compares the strings
				// InitialUtils.getInitial returns.
				int sortResult = 1;
				if (sortMode == 0) {
					sortResult = o1.getLastUpdateTime() > o2.getLastUpdateTime() ? 1
							: o1.getLastUpdateTime() == o2.getLastUpdateTime() ? 0 : -1;
				} else if (sortMode == 1) {
					sortResult = o1.getPkgSize() > o2.getPkgSize() ? 1
							: o1.getPkgSize() == o2.getPkgSize() ? 0 : -1;
				} else {
					String s1 = InitialUtils.getInitial(o1.getAppName());
					String s2 = InitialUtils.getInitial(o2.getAppName());
					sortResult = s1.compareTo(s2);
				}
				return sortResult;
			}
		});
	}

	/**
	 * Copies the entries into the fragment's own list and stores the mode, but neither sorts nor
	 * notifies the adapter; sorting happens in initAdapter.
	 */
	public void setApps(int sortMode, List<AppInfo> apps) {
		this.sortMode = sortMode;
		this.apps.clear();
		this.apps.addAll(apps);
	}

	public void updateAppSize(AppInfo appInfo) {
		for (int i = 0; i < apps.size(); i++) {
			if (TextUtils.equals(apps.get(i).getPackname(), appInfo.getPackname())) {
				// The stored entry is updated before updateSizeAt so a re-sort in size mode sees
				// the new value; only the first entry with a matching package name changes.
				apps.get(i).setPkgSize(appInfo.getPkgSize());
				updateSizeAt(i, appInfo.getPkgSize());
				break;
			}
		}
	}

	public void removeApp(String pkgName) {
		for (int i = 0; i < apps.size(); i++) {
			// pkgName must not be null; only the first match is removed, and with no adapter yet
			// the list simply shows without it once initAdapter runs.
			if (pkgName.equals(apps.get(i).getPackname())) {
				apps.remove(i);
				if(adapter != null)
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(isAdded()) {
			context = getActivity();
			recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
			DividerItemDecoration divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
			divider.setDrawable(AppUtils.getAppContext().getResources().getDrawable(R.drawable.app_list_divider_shape));
			recyclerView.addItemDecoration(divider);

			initAdapter();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_applist, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyerView_app);
	}
}
