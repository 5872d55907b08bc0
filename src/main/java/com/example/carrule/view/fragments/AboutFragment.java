/*
 * A fragment that inflates a fixed layout and, when attached, tells MainActivity which drawer
 * section it is, using the number newInstance put in its arguments.
 */
package com.example.carrule.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.carrule.R;
import com.example.carrule.view.activity.MainActivity;

/**
 * The about screen: the app's name, version and what it does.
 */
public class AboutFragment extends CarRuleBaseFragment {
	private static final String ARG_SECTION_NUMBER = "section_number";

	public static AboutFragment newInstance(int sectionNumber) {
		AboutFragment fragment = new AboutFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to container itself.
		return inflater.inflate(R.layout.fragment_about, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity, and the fragment must come from newInstance, since the
		// section number is read from its arguments.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	/** The about screen has nothing to ask a listener. */
	@Override
	public void addListener(Listener listener) {
	}
}
