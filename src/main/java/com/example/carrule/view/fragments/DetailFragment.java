/*
 * Shows a list of violation records with totals in a header, and lets the user pull to refresh
 * them for the current car. The host activity drives it: it registers a DetailListener, passes car
 * info through setCarInfo, and pushes records and totals in through the update, add and remove
 * methods. The list adapter can open a single map row directly under a tapped record and shifts
 * adapter positions around it. The map view in that row is tracked in mTmpMapView so the
 * fragment's pause, resume and destroy calls reach it.
 */
package com.example.carrule.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.example.carrule.R;
import com.example.carrule.utils.MapAnimator;
import com.example.carrule.utils.myBaiduMap;
import com.example.carrule.utils.myRecyclerView;
import com.example.carrule.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;

public class DetailFragment extends CarRuleBaseFragment {

	private static final String ARG_SECTION_NUMBER = "section_number";
	private TextView totalCount;
	private TextView totalFine;
	private TextView totalPoints;
	/**
	 * Set through addListener; while it is null, local loading is skipped and a pull to refresh is
	 * stopped at once.
	 */
	private DetailListener listener = null;
	private DetailRecyclerAdapter detailListViewAdapter = null;
	private SwipeRefreshLayout refreshableView = null;
	private myRecyclerView listView;
	private LinearLayoutManager layoutManager;
	private Context context;
	/**
	 * Car info used for refresh requests and for the plate shown as the title; null means no car
	 * is set.
	 */
	private Map<String, String> carInfoMap = null;

	private myBaiduMap mBaiduMap = null;
	/**
	 * The map view of the open map row while it is resumed, so the fragment's lifecycle calls can
	 * pause, resume or destroy it; null when no map is showing.
	 */
	private MapView mTmpMapView = null;

	/**
	 * The section number is read back in onAttach, so instances must come from here to carry their
	 * arguments.
	 */
	public static DetailFragment newInstance(int sectionNumber) {
		DetailFragment fragment = new DetailFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_detail_rule,
				container, false);
		setCompent(rootView);
		setListView(rootView);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		LoadLocalRule();
		// A new map helper is built on every start; the adapter's map row uses it to bind and
		// search.
		mBaiduMap = new myBaiduMap(getActivity().getBaseContext());
	}

	public void LoadLocalRule() {
		if (listener != null)
			listener.onLoadLocalRule();
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity, and the arguments set by newInstance must be present.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
		// The application context is kept for toasts, which may be shown from listener callbacks.
		context = activity.getApplicationContext();
	}

	public void setCarInfo(Map<String, String> carInfoMap) {
		// The previous map is emptied in place before the reference moves to the new one.
		if (this.carInfoMap != null)
			this.carInfoMap.clear();
		this.carInfoMap = carInfoMap;
	}

	/**
	 * Replaces the whole list: the adapter closes any open map row, clears its rows and then takes
	 * the given list.
	 */
	public void updateRuleData(List<Map<String, Object>> mapList) {
		detailListViewAdapter.removeAllAdapter();
		detailListViewAdapter.updateAdapter(mapList);
	}

	public void addRuleData(List<Map<String, Object>> mapList) {
		// Each new record goes in at the top in the given order; for example, adding [X, Y] to [A,
		// B] gives [X, Y, A, B].
		int position = 0;
		for (Map<String, Object> map : mapList) {
			detailListViewAdapter.insertAdapter(map, position++);
		}
	}

	public void removeRuleData(List<Map<String, Object>> mapList) {
		for (Map<String, Object> map : mapList) {
			detailListViewAdapter.removeAdapter(map);
		}
	}

	public String GetChepaiString() {
		return carInfoMap != null ? carInfoMap.get("chepai_no")
				: getString(R.string.no_account_set);
	}

	/**
	 * Needs an attached MainActivity with an action bar; the title falls back to a fixed text when
	 * no car is set.
	 */
	public void updateTotalData(String count, String fine, String points) {
		((MainActivity) getActivity())
				.getSupportActionBar().setTitle(
						carInfoMap != null ? carInfoMap.get("chepai_no")
								: "no data");
		totalCount.setText(count);
		totalFine.setText(fine);
		totalPoints.setText(points);
	}

	/**
	 * A toast appears only while a pull to refresh is running, so loads that do not come from a
	 * refresh stay silent.
	 */
	public void notifyToast(String toast) {
		if (refreshableView != null && refreshableView.isRefreshing())
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();

	}

	@SuppressWarnings("deprecation")
	private void setListView(View rootview) {
		listView = (myRecyclerView) rootview.findViewById(R.id.detail_listview);
		layoutManager = new LinearLayoutManager(getActivity()
				.getApplicationContext());
		listView.setLayoutManager(layoutManager);
		// The adapter exists only once the view is created; the update, add and remove methods
		// depend on it.
		detailListViewAdapter = new DetailRecyclerAdapter();
		listView.setHasFixedSize(true);
		listView.setItemAnimator(new FadeInDownAnimator());
		// Adding, removing, moving and changing rows each animate for 200 ms.
		listView.getItemAnimator().setAddDuration(200);
		listView.getItemAnimator().setRemoveDuration(200);
		listView.getItemAnimator().setMoveDuration(200);
		listView.getItemAnimator().setChangeDuration(200);
		listView.setAdapter(detailListViewAdapter);
	}

	public void finishRefresh() {
		if (refreshableView != null && refreshableView.isRefreshing())
			refreshableView.setRefreshing(false);
	}

	private class DetailRecyclerAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> implements
			MapAnimator.AniEndListener {

		/**
		 * Records in list order; adapter positions equal these indexes except after an open map
		 * row.
		 */
		private List<Map<String, Object>> detailList = new ArrayList<Map<String, Object>>();
		/**
		 * -100 means no map row is open; otherwise it is the map row's adapter position, always
		 * one more than the position of the record that opened it.
		 */
		private int mapPostion = -100;
		private final int RULEDETAIL = 0, MAPDETAIL = 1;
		/**
		 * The record whose tap opened the map row; its frame is reset on close and it is clicked
		 * again to close the row when that record goes away.
		 */
		private DetailViewHolder clickedDetailHolder = null;
		/**
		 * The last map row bound, read by onAniEnd to get the search fields.
		 */
		private MapViewHolder mMapViewHolder = null;
		private MapAnimator mMapAnimator;

		public DetailRecyclerAdapter() {
			mMapAnimator = new MapAnimator(this);
		}

		public void addAdapter(Map<String, Object> map) {
			detailList.add(map);
			notifyItemInserted(detailList.size() - 1);
		}

		public void insertAdapter(Map<String, Object> map, int position) {
			detailList.add(position, map);
			// A rule above the map row moves it down; one below it sits one lower in the adapter.
			if (position < mapPostion) mapPostion++;
			else if (mapPostion != -100) position++;
			// With the map row at 3 (under list index 2), inserting at index 3 gives adapter
			// position 4, below the map row.
			notifyItemInserted(position);
		}

		public void removeAdapter(Map<String, Object> map) {
			if (detailList.contains(map)) {
				int pos = detailList.indexOf(map);
				// The map row closes with its own rule, as a second tap on it does; a rule above it
				// moves it up, and one below it sits one lower in the adapter.
				if (pos == mapPostion - 1)
					clickedDetailHolder.cardView.performClick();
				// Example: map row at 3, record removed at list index 5, so its adapter position 6
				// is notified.
				detailList.remove(pos);
				if (pos < mapPostion) mapPostion--;
				else if (mapPostion != -100) pos++;
				notifyItemRemoved(pos);
			}
		}

		public void removeAllAdapter() {
			if (detailList.size() > 0) {
				// An open map row belongs to a rule of the old list, so it is closed first.
				if (mapPostion != -100)
					clickedDetailHolder.cardView.performClick();
				detailList.clear();
				this.notifyDataSetChanged();
			}
		}

		/**
		 * The caller's list becomes the adapter's own list; it is not copied.
		 */
		public void updateAdapter(List<Map<String, Object>> detailList) {
			this.detailList.clear();
			this.detailList = detailList;
			this.notifyItemRangeInserted(0, detailList.size());
		}

		@Override
		public int getItemCount() {
			int size = detailList.size();
			// For example, 4 records with an open map row give 5 rows.
			return size + (mapPostion == -100 ? 0 : 1);
		}

		@Override
		public void onAniEnd() {
			mBaiduMap
					.SearchPlace(mMapViewHolder.rule_city.getText().toString(),
							mMapViewHolder.rule_road.getText().toString());
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof DetailViewHolder)
				BindDetailViewHolder((DetailViewHolder) holder, position);
			else if (holder instanceof MapViewHolder)
				BindMapViewHolder((MapViewHolder) holder, position);
		}

		private void BindDetailViewHolder(final DetailViewHolder holder,
				final int position) {
			// Example: map row at 3, position 5 reads list index 4, and position 2 reads index 2.
			if (position <= detailList.size()) {
				// The map item shifts every following rule item down by one.
				Map<String, Object> info = detailList
						.get((mapPostion == -100 ? position
								: (position > mapPostion ? position - 1
										: position)));
				holder.detailTimedate.setText((String) info.get("timedate"));
				holder.detailFine.setText(info.get("fine")
						+ getString(R.string.yuan));
				holder.detailTopic.setText((String) info.get("topic"));
				holder.detailAddress.setText((String) info.get("address"));
				holder.detailPoints.setText(info.get("points")
						+ getString(R.string.fen));
				// Every record needs a "result" entry; "N" shows the unpaid label and any other
				// value shows the paid one.
				holder.detailResult.setText(info.get("result").equals("N") ? getString(R.string.unpayed)
						: getString(R.string.payed));
				holder.cardView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no map row open, the tap opens one under this record; while a row
						// is open, a tap on any record closes it instead of moving it.
						if (mapPostion == -100) {
							// The current adapter position is used because the position bound
							// earlier may have changed since.
							mapPostion = holder.getAdapterPosition() + 1;
							notifyItemInserted(mapPostion);
							holder.detailLayout
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.content_bg_frame));

							clickedDetailHolder = holder;
						} else {
							if (clickedDetailHolder != null)
								clickedDetailHolder.detailLayout
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.content_bg_noframe));
							if (mMapViewHolder != null)
								mMapViewHolder.mapLayout.setVisibility(View.GONE);
							DetailRecyclerAdapter.this.notifyDataSetChanged();
							notifyItemRemoved(mapPostion);
							mapPostion = -100;
							if (mTmpMapView != null) {
								mTmpMapView.onPause();
								mTmpMapView = null;
							}
						}
					}
				});
			}
		}

		private void BindMapViewHolder(final MapViewHolder holder,
				int position) {
			mMapViewHolder = holder;
			// The record shown is the one just above this row, at list index position - 1.
			if (position - 1 <= detailList.size()) {
				Map<String, Object> detail = detailList.get(position - 1);
				holder.detailDetail.setText((String) detail.get("detail"));
				// The record's address fills the city field and its topic fills the road field; a
				// missing value becomes empty text.
				holder.rule_city
						.setText(detail.get("address") == null ? "" : (String) detail
								.get("address"));
				holder.rule_road
						.setText(detail.get("topic") == null ? "" : (String) detail
								.get("topic"));
				holder.mapView.showZoomControls(false);
				holder.mapView.onResume();
				// The view is resumed and tracked so the fragment's lifecycle keeps it in step.
				mTmpMapView = holder.mapView;
				mBaiduMap.SetBaiduMap(holder.mapView.getMap());
				holder.search.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mBaiduMap.SearchPlace(holder.rule_city.getText()
								.toString(), holder.rule_road.getText()
								.toString());
					}
				});
				holder.detailLocation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Showing the map fades it from 0.3 to 1.0 and moves it from -200 to 0
						// over 200 ms; hiding reverses this and sets it GONE straight away.
						if (holder.mapLayout.getVisibility() == View.GONE) {
							holder.mapLayout.setVisibility(View.VISIBLE);
							mMapAnimator.SetLayout(holder.mapLayout)
									.SetmAlphaAniArg(0.3f, 1.0f)
									.SetmMoveAniArg(-200, 0).AniStart(200,
											true);
						} else {
							mMapAnimator.SetLayout(holder.mapLayout)
									.SetmAlphaAniArg(1.0f, 0.0f)
									.SetmMoveAniArg(0, -200).AniStart(200,
											false);
							holder.mapLayout.setVisibility(View.GONE);
							holder.mapView.onPause();
							mTmpMapView = null;
						}
					}
				});
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Only the open map row's position uses the map layout; every other position is a
			// record.
			return position == mapPostion ? MAPDETAIL : RULEDETAIL;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			RecyclerView.ViewHolder holder = null;
			View view = null;
			if (viewType == RULEDETAIL) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.rule_detail_item, parent, false);
				holder = new DetailViewHolder(view);
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.rule_map_item, parent, false);
				holder = new MapViewHolder(view);
			}
			return holder;
		}

		public class MapViewHolder extends RecyclerView.ViewHolder {
			public LinearLayout mapLayout;
			public EditText rule_city;
			public EditText rule_road;
			public ImageButton search;
			public MapView mapView;
			public TextView detailDetail;
			public ImageButton detailLocation;

			public MapViewHolder(View itemView) {
				super(itemView);
				mapLayout = (LinearLayout) itemView
						.findViewById(R.id.bmapLayout);
				rule_city = (EditText) itemView.findViewById(R.id.rule_city);
				rule_road = (EditText) itemView.findViewById(R.id.rule_road);
				search = (ImageButton) itemView.findViewById(R.id.search);
				mapView = (MapView) itemView.findViewById(R.id.bmapView);
				detailDetail = (TextView) itemView.findViewById(R.id.detail);
				detailLocation = (ImageButton) itemView
						.findViewById(R.id.location);
			}
		}

		public class DetailViewHolder extends RecyclerView.ViewHolder {
			/**
			 * The whole item view takes the clicks that open and close the map row.
			 */
			public View cardView;
			public LinearLayout detailLayout;
			public TextView detailTimedate;
			public TextView detailTopic;
			public TextView detailAddress;
			public TextView detailFine;
			public TextView detailPoints;
			public TextView detailResult;

			public DetailViewHolder(View itemView) {
				super(itemView);
				cardView = itemView;
				detailLayout = (LinearLayout) itemView
						.findViewById(R.id.detail_layout);
				detailTimedate = (TextView) itemView.findViewById(R.id.timedate);
				detailTopic = (TextView) itemView.findViewById(R.id.topic);
				detailAddress = (TextView) itemView.findViewById(R.id.address);
				detailFine = (TextView) itemView.findViewById(R.id.fine);
				detailPoints = (TextView) itemView.findViewById(R.id.points);
				detailResult = (TextView) itemView.findViewById(R.id.result);
			}
		}

	}

	@Override
	public void addListener(Listener listener) {
		// A listener that is not a DetailListener throws ClassCastException here.
		this.listener = (DetailListener) listener;
	}

	public interface DetailListener extends Listener {
		public void onUpdateClicked(Map<String, String> carInfoMap);

		public void onLoadLocalRule();
	}

	/**
	 * Binds the header totals and the swipe layout; it must run before any refresh, toast or
	 * finishRefresh call reaches refreshableView.
	 */
	private void setCompent(View rootview) {
		totalCount = (TextView) rootview.findViewById(R.id.totalCount);
		totalFine = (TextView) rootview.findViewById(R.id.totalFine);
		totalPoints = (TextView) rootview.findViewById(R.id.TotalPoints);
		refreshableView = (SwipeRefreshLayout) rootview
				.findViewById(R.id.swipe_refresh_widget);
		refreshableView.setColorScheme(android.R.color.holo_blue_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_light);
		refreshableView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A refresh needs a car to be set. Without one, a toast is shown instead
						// of starting an update, and the spinner is stopped.
						if (listener != null) {
							if (carInfoMap != null) {
								refreshableView.setRefreshing(true);
								listener.onUpdateClicked(carInfoMap);
							} else {
								refreshableView.setRefreshing(false);
								Toast.makeText(context,
										getString(R.string.no_account_toast),
										Toast.LENGTH_SHORT).show();
							}
						} else
							refreshableView.setRefreshing(false);
					}
				});

	}

	@Override
	public void onPause() {
		// An open map row is paused along with the fragment and resumed with it below.
		if (mTmpMapView != null)
			mTmpMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mTmpMapView != null)
			mTmpMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The MapView and the map helper are destroyed before the fragment itself goes away.
		if (mTmpMapView != null)
			mTmpMapView.onDestroy();
		if (mBaiduMap != null)
			mBaiduMap.Destroy();
		super.onDestroy();
	}
}
