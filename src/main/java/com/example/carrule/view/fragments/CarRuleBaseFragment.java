/*
 * Abstract fragment whose subclasses accept a host listener through addListener.
 */
package com.example.carrule.view.fragments;

import android.app.Fragment;

abstract public class CarRuleBaseFragment extends Fragment {
	public interface Listener {
	}

	abstract public void addListener(Listener listener);
}
