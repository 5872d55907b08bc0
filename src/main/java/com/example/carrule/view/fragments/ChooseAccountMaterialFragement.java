/*
 * Shows the user's car accounts in a RecyclerView with one radio-selected entry, plus a floating
 * button that unfolds into a footer toolbar with add and delete actions. The fragment holds no
 * account source of its own: on each start it asks its ChooseAccountListener for the list and an
 * ad view, and the host can answer through updateTotalAccountList and initAdLayout. The checked
 * plate lives in checkedChepai, which the inner adapter reads when binding radios and rewrites on
 * clicks, deletions and single-entry lists. The public update methods need onCreateView to have
 * run, since the adapter and views are created there.
 */
package com.example.carrule.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.example.carrule.R;
import com.example.carrule.moudle.CarInfoMoudle.CarInfoMoudle.AccountInfo;
import com.example.carrule.utils.ModalDialog;
import com.example.carrule.utils.myRecyclerView;
import com.example.carrule.view.activity.MainActivity;
import com.konifar.fab_transformation.FabTransformation;
import com.shamanland.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

public class ChooseAccountMaterialFragement extends CarRuleBaseFragment {
	public interface ChooseAccountListener extends Listener {
		public void onAddAccountClicked();

		public void onChooseAccountClicked(String chepai);

		public void deleteAccount(String chepai);

		public void onGetAccountList();

		public void onGetAdView();
	}

	private RecyclerAdapter accountListViewAdapter = null;
	private myRecyclerView mListView;
	private static final String ARG_SECTION_NUMBER = "section_number";
	private ChooseAccountListener listener = null;
	/**
	 * Plate of the checked account; the empty string means none is checked, and then deletion only
	 * shows an error toast.
	 */
	private String checkedChepai = "";
	private FloatingActionButton fab;
	private Toolbar toolbarFooter;
	private LinearLayout ad_layout;
	private boolean isAddedAdView = false;
	private ProgressBar progress;

	/**
	 * The adapter drops an account that matches one already listed, so adding the same account
	 * twice still shows one row.
	 */
	public void addAccountList(AccountInfo accountInfo) {
		accountListViewAdapter.addAdapter(accountInfo);
	}

	private void removeAccountAll() {
		int count = accountListViewAdapter.getItemCount();
		for (int i = 0; i < count; i++) {
			accountListViewAdapter.removeAdapter(i);
		}
	}

	/**
	 * Deletion runs only when showDialog returns true, and only with a listener set: the host is
	 * told first, then the row is removed.
	 */
	private void removeSingleAccount() {
		if (checkedChepai.equals("")) {
			Toast.makeText(getActivity().getBaseContext(),
					getActivity().getString(R.string.delete_account_error),
					Toast.LENGTH_SHORT).show();
		} else {
			final ModalDialog dlg = new ModalDialog(getActivity());
			if (dlg.showDialog()) {
				if (listener != null) {
					listener.deleteAccount(checkedChepai);
					// Passing true makes the adapter hand the check to the first remaining account
					// and report that plate to the listener.
					accountListViewAdapter.removeAdapter(checkedChepai, true);
				}
			}
		}
	}

	/**
	 * checkedChepai is set before the rows are re-added, so rows bound after this call show the
	 * radio for checkedAccount; duplicates in accountInfoList are dropped by addAdapter.
	 */
	public void updateTotalAccountList(List<AccountInfo> accountInfoList,
			String checkedAccount) {
		checkedChepai = checkedAccount;
		accountListViewAdapter.removeAllAdapter();
		for (AccountInfo info : accountInfoList) {
			addAccountList(info);
		}
	}

	public void notifyToast(String toast) {
		Toast.makeText(getActivity().getApplicationContext(), toast,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The section number travels in the arguments Bundle so onAttach can pass it to MainActivity;
	 * an instance made with the plain constructor has null arguments and onAttach would fail.
	 */
	public static ChooseAccountMaterialFragement newInstance(int sectionNumber) {
		ChooseAccountMaterialFragement fragment = new ChooseAccountMaterialFragement();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Casts to ChooseAccountListener, so any other Listener subtype throws ClassCastException
	 * here.
	 */
	public void addListener(Listener listener) {
		this.listener = (ChooseAccountListener) listener;
	}

	public String getCheckedAccountName() {
		return checkedChepai;
	}

	/**
	 * Morphs the FAB into the footer toolbar over 300 ms; ShrinkFAB reverses it in 100 ms.
	 */
	private void SpreadFAB() {
		FabTransformation.with(fab).duration(300).transformTo(toolbarFooter);
	}

	private void ShrinkFAB() {
		FabTransformation.with(fab).duration(100).transformFrom(toolbarFooter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.account_choose_layout_material, container, false);
		mListView = (myRecyclerView) rootView.findViewById(R.id.material_listview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
		mListView.setLayoutManager(layoutManager);
		// The adapter exists only from here on, so list updates called before onCreateView hit a
		// null adapter.
		accountListViewAdapter = new RecyclerAdapter();
		mListView.setAdapter(accountListViewAdapter);
		mListView.setItemAnimator(new ScaleInAnimator());
		mListView.getItemAnimator().setAddDuration(300);
		mListView.getItemAnimator().setRemoveDuration(300);
		mListView.getItemAnimator().setMoveDuration(300);
		mListView.getItemAnimator().setChangeDuration(300);
		fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
		fab.setSize(FloatingActionButton.SIZE_NORMAL);
		fab.setColor(getResources().getColor(R.color.material_yellow));
		fab.initBackground();
		toolbarFooter = (Toolbar) rootView.findViewById(R.id.toolbar_footer);
		fab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SpreadFAB();
			}
		});
		// Add and delete both fold the toolbar back into the FAB after acting.
		ImageButton addAccountButton = (ImageButton) rootView.findViewById(R.id.addAccountButton);
		addAccountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAddAccountClicked();
				}
				ShrinkFAB();
			}
		});
		ImageButton deleteAccountButton = (ImageButton) rootView.findViewById(R.id.deleteAccountButton);
		deleteAccountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSingleAccount();
				ShrinkFAB();
			}
		});
		FrameLayout account_chooseLayout = (FrameLayout) rootView
				.findViewById(R.id.account_chooseLayout);
		// Touches that reach this layout fold the toolbar back; returning false leaves the event
		// unconsumed.
		account_chooseLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ShrinkFAB();
				return false;
			}
		});
		progress = (ProgressBar) rootView.findViewById(R.id.account_loading_progress);
		ad_layout = (LinearLayout) rootView.findViewById(R.id.ad_layout);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (listener != null) {
			listener.onGetAccountList();
			listener.onGetAdView();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}
	
	/**
	 * The ad fills ad_layout, and the flag lets only the first call add it.
	 */
	public void initAdLayout(AdView adView) {
		if (!isAddedAdView) {
			LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ad_layout.addView(adView, rllp);
			isAddedAdView = true;
		}
	}
	
	/**
	 * true shows the spinner and dims the list to 30% opacity; false hides the spinner with GONE
	 * and restores full opacity.
	 */
	public void setProgress(boolean flag) {
		if (flag) {
			progress.setVisibility(View.VISIBLE);
			mListView.setAlpha(0.3f);
		} else {
			progress.setVisibility(View.GONE);
			mListView.setAlpha(1.0f);
		}
	}

	/**
	 * Each mutator pairs a list change with the matching RecyclerView notification, so animations
	 * follow the data.
	 */
	public class RecyclerAdapter extends
			RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
		private List<AccountInfo> accountInfoList = new ArrayList<AccountInfo>();

		/**
		 * Empties the list it held, then adopts the caller's list object itself, not a copy, and
		 * rebinds every row.
		 */
		public void updateAdapter(List<AccountInfo> accountInfoList) {
			this.accountInfoList.clear();
			this.accountInfoList = accountInfoList;
			notifyDataSetChanged();
		}

		/**
		 * Only the first account whose plate equals chepai is removed; with no match the list is
		 * unchanged.
		 */
		public void removeAdapter(String chepai) {
			for (int i = 0; i < accountInfoList.size(); i++) {
				if (accountInfoList.get(i).getChepai().equals(chepai)) {
					// removeAdapter(int) already notifies the removal
					removeAdapter(i);
					break;
				}
			}
		}
		
		/**
		 * A removed checked account hands the check to whatever is now first. Example: rows A, B,
		 * C with B checked; removing B leaves A, C, the listener gets A and A's radio shows
		 * checked. With no rows left, the listener gets an empty string.
		 */
		public void removeAdapter(String chepai, boolean isCheckedAccount) {
			removeAdapter(chepai);
			if (isCheckedAccount && listener != null) {
				if (accountInfoList.size() > 0) {
					listener.onChooseAccountClicked(accountInfoList.get(0).getChepai());
				} else {
					listener.onChooseAccountClicked("");
				}
				// The list shows the moved check, and with no car left none is checked.
				checkedChepai = accountInfoList.size() > 0 ? accountInfoList.get(0).getChepai() : "";
				notifyDataSetChanged();
			}
		}

		/**
		 * A position outside the list throws IndexOutOfBoundsException; notifyItemRemoved animates
		 * only that row away.
		 */
		public void removeAdapter(int position) {
			accountInfoList.remove(position);
			notifyItemRemoved(position);
		}

		public void removeAllAdapter() {
			if(accountInfoList.size() > 0) {
				accountInfoList.clear();
				notifyDataSetChanged();
			}
		}

		/**
		 * Linear scan using AccountInfo's context-taking equals; a new account is appended and
		 * inserted at the last index, e.g. a fourth account at position 3.
		 */
		public void addAdapter(AccountInfo accountInfo) {
			for (AccountInfo info : accountInfoList) {
				if (info.equals(getActivity().getBaseContext(), accountInfo)) {
					return;
				}
			}
			accountInfoList.add(accountInfo);
			notifyItemInserted(accountInfoList.size() - 1);
		}

		@Override
		public int getItemCount() {
			return accountInfoList.size();
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position) {
			AccountInfo info = accountInfoList.get(position);
			holder.chooseCount.setText(info.getCount(getActivity().getBaseContext()));
			holder.chooseFine.setText(info.getFine(getActivity().getBaseContext()));
			holder.chooseChepai.setText(info.getChepai());
			holder.choosePoints.setText(info.getPoints(getActivity().getBaseContext()));
			// The radio mirrors checkedChepai, so rebinding all rows is how the other radios get
			// unchecked.
			holder.chooseRadio.setChecked(checkedChepai.equals(info.getChepai()));
			// The plate is read back from the row's text view at click time, then every row is
			// rebound so only that plate's radio stays checked.
			holder.chooseRadio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onChooseAccountClicked(
								holder.chooseChepai.getText().toString());
					}
					checkedChepai = holder.chooseChepai.getText().toString();
					notifyDataSetChanged();
				}
			});
			// A sole account is selected and reported automatically, on every bind of that row, so
			// the listener can hear the same plate more than once.
			if (accountInfoList.size() == 1) {
				if (listener != null) {
					listener.onChooseAccountClicked(
							holder.chooseChepai.getText().toString());
				}
				checkedChepai = holder.chooseChepai.getText().toString();
				holder.chooseRadio.setChecked(true);
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.account_choose_item_material, parent, false);
			ViewHolder holder = new ViewHolder(view);
			return holder;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public TextView chooseChepai;
			public TextView chooseCount;
			public TextView chooseFine;
			public TextView choosePoints;
			public RadioButton chooseRadio;

			public ViewHolder(View itemView) {
				super(itemView);
				chooseChepai = (TextView) itemView.findViewById(R.id.choose_chepai);
				chooseCount = (TextView) itemView.findViewById(R.id.choose_count);
				chooseFine = (TextView) itemView.findViewById(R.id.choose_fine);
				choosePoints = (TextView) itemView.findViewById(R.id.choose_points);
				chooseRadio = (RadioButton) itemView.findViewById(R.id.choose_radio);
			}
		}
	}
}
