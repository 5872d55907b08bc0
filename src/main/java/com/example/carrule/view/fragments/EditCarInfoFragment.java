/*
 * A form for entering a car: the user picks a city, which gives the plate prefix and a city ID,
 * then fills in plate, frame, engine and registration fields. The host activity configures which
 * fields to show and what length to ask for through setEditStatus, and it sets the city through
 * setChooseCityButtonText, both after the view exists. On commit, every visible field must be
 * filled; the values go into a Bundle keyed by each field's tag, hidden fields get a placeholder,
 * and the form is reset before the listener receives the Bundle.
 */
package com.example.carrule.view.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.carrule.R;

import java.util.Vector;

public class EditCarInfoFragment extends Fragment {
	private static final String ARG_SECTION_NUMBER = "section_number";
	private EditListener editListener = null;
	private Vector<EditTextLayout> editTextLayouts = new Vector<EditTextLayout>();
	private Button chooseCityButton;
	private EditTextLayout chepai_layout;
	private EditTextLayout engine_layout;
	private EditTextLayout chejia_layout;
	private EditTextLayout regist_layout;
	/**
	 * The plate prefix from the chosen city; commit refuses to send while it is null.
	 */
	private String cityShortName;
	/**
	 * Set only through setChooseCityButtonText and sent under the "cityid" key.
	 */
	private int cityID;

	public static EditCarInfoFragment newInstance() {
		EditCarInfoFragment fragment = new EditCarInfoFragment();
		return fragment;
	}

	public void setOnCommitAccountListener(EditListener listener) {
		editListener = listener;
	}

	/**
	 * Touches views, so it needs onCreateView to have run; the prefix also shows as the plate
	 * field's label.
	 */
	public void setChooseCityButtonText(String chepai, int cityID) {
		cityShortName = chepai;
		chooseCityButton.setText(chepai);
		chepai_layout.hint.setVisibility(View.VISIBLE);
		chepai_layout.hint.setText(chepai);
		this.cityID = cityID;
	}

	/**
	 * Resets only the views after a commit: the three optional rows are shown again, the button
	 * gets its default label and all inputs are cleared.
	 */
	private void resumeEditStatus() {
		engine_layout.layout.setVisibility(View.VISIBLE);
		chejia_layout.layout.setVisibility(View.VISIBLE);
		regist_layout.layout.setVisibility(View.VISIBLE);
		chooseCityButton.setText(getString(R.string.choosecity_button));
		chepai_layout.editText.setText("");
		engine_layout.editText.setText("");
		chejia_layout.editText.setText("");
		regist_layout.editText.setText("");
	}

	// 小于0则表示要全部输入，等于0则隐藏该栏位。
	public void setEditStatus(int engineno, int classno, int registno) {
		// Example: 6 shows the row with a hint asking for the last 6 engine characters, -1 asks
		// for the whole number, and 0 hides the row so commit sends the placeholder for it.
		if (engineno != 0) {
			engine_layout.layout.setVisibility(View.VISIBLE);
			engine_layout.editText
					.setHint(engineno > 0 ? ("请输入引擎后" + String
							.valueOf(engineno) + "位：") : "请输入全部引擎号：");
			engine_layout.hint.setVisibility(View.VISIBLE);
			engine_layout.hint.setText("引擎号：");
		} else {
			engine_layout.layout.setVisibility(View.GONE);
		}

		if (classno != 0) {
			chejia_layout.layout.setVisibility(View.VISIBLE);
			chejia_layout.editText
					.setHint(classno > 0 ? ("请输入车架后" + String
							.valueOf(classno) + "位：") : "请输入全部车架号：");
			chejia_layout.hint.setVisibility(View.VISIBLE);
			chejia_layout.hint.setText("车架号：");
		} else {
			chejia_layout.layout.setVisibility(View.GONE);
		}

		if (registno != 0) {
			regist_layout.layout.setVisibility(View.VISIBLE);
			regist_layout.editText
					.setHint(registno > 0 ? ("请输入注册号后" + String
							.valueOf(registno) + "位：") : "请输入全部注册号：");
			regist_layout.hint.setVisibility(View.VISIBLE);
			regist_layout.hint.setText("注册号：");
		} else {
			regist_layout.layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.account_edit_layout,
				container, false);
		chooseCityButton = (Button) rootView.findViewById(R.id.append_city);
		chooseCityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setOnCommitAccountListener must have been called before this button is tapped.
				editListener.onChooseCityClicked();
			}
		});

		// New holders are made on each view creation, so the fields always point at the current
		// layout.
		chepai_layout = EditTextLayout.newInstance();
		chejia_layout = EditTextLayout.newInstance();
		engine_layout = EditTextLayout.newInstance();
		regist_layout = EditTextLayout.newInstance();

		chepai_layout.layout = (LinearLayout) rootView
				.findViewById(R.id.chepai_layout);
		chepai_layout.editText = (EditText) rootView
				.findViewById(R.id.editText_chepai);
		chepai_layout.hint = (TextView) rootView.findViewById(R.id.chepai_hint);
		chepai_layout.tag = "chepai";
		// The order of this vector sets the order of the checks and of the fields that go into the
		// Bundle on commit. It holds only this view's fields.
		editTextLayouts.clear();
		editTextLayouts.add(chepai_layout);

		chejia_layout.layout = (LinearLayout) rootView
				.findViewById(R.id.chejia_layout);
		chejia_layout.editText = (EditText) rootView
				.findViewById(R.id.editText_chejia);
		chejia_layout.hint = (TextView) rootView.findViewById(R.id.chejia_hint);
		chejia_layout.tag = "chejia";
		editTextLayouts.add(chejia_layout);

		engine_layout.layout = (LinearLayout) rootView
				.findViewById(R.id.engine_layout);
		engine_layout.editText = (EditText) rootView
				.findViewById(R.id.editText_engine);
		engine_layout.hint = (TextView) rootView.findViewById(R.id.engine_hint);
		engine_layout.tag = "engine";
		editTextLayouts.add(engine_layout);

		regist_layout.layout = (LinearLayout) rootView
				.findViewById(R.id.regist_layout);
		regist_layout.editText = (EditText) rootView
				.findViewById(R.id.editText_regist);
		regist_layout.hint = (TextView) rootView.findViewById(R.id.regist_hint);
		regist_layout.tag = "regist";
		editTextLayouts.add(regist_layout);

		for (EditTextLayout e : editTextLayouts) {
			e.editText.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// While the button still shows its default label no city is chosen, so
					// touching a field shows a warning.
					if (chooseCityButton.getText().toString()
							.equals(getString(R.string.choosecity_button)))
						Toast.makeText(getActivity(),
								getString(R.string.city_error_hint),
								Toast.LENGTH_SHORT).show();
					// Returning false lets the touch still reach the field, so it can gain focus
					// and take input.
					return false;
				}
			});
		}

		Button commitButton = (Button) rootView.findViewById(R.id.commit);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (editListener != null) {
					// A car needs its city, which gives the plate prefix and the city ID.
					if (cityShortName == null) {
						Toast.makeText(getActivity(),
								getString(R.string.city_error_hint),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 以文本框Tag：输入的内容作为Bundle。
					Bundle bundle = new Bundle();
					for (EditTextLayout e : editTextLayouts) {
						if (e.layout.getVisibility() == View.VISIBLE) {
							if (e.editText.getText().toString().equals("")) {
								Toast.makeText(getActivity(),
										getString(R.string.input_error_hint),
										Toast.LENGTH_SHORT).show();
								return;// 表示栏位必须填写才能添加。
							}
							else if (e.tag.equals(chepai_layout.tag)) {
								bundle.putString(e.tag,
										(cityShortName + e.editText.getText()
												.toString()));
							} else
								bundle.putString(e.tag, e.editText.getText()
										.toString());
						} else
						// 设置成000000，表示该项不需要。
						{
							// Fields are read only by visibility, so a row hidden by setEditStatus
							// sends the placeholder even if it holds text.
							bundle.putString(e.tag, "000000");
						}
					}
					bundle.putInt("cityid", cityID);
					// The form is cleared before the listener runs, so a failure in the listener
					// still leaves the form empty.
					resumeEditStatus();
					editListener.onCommitClicked(bundle);
				}
			}
		});
		return rootView;
	}

	/**
	 * Implemented by the host: it receives the filled Bundle and opens the city picker.
	 */
	public interface EditListener {
		public void onCommitClicked(Bundle bundle);

		public void onChooseCityClicked();
	}

	/**
	 * Groups a row's container, input, label and the key used for its value in the commit Bundle.
	 */
	private static class EditTextLayout {
		public LinearLayout layout;
		public EditText editText;
		public TextView hint;
		public String tag;

		public static EditTextLayout newInstance() {
			EditTextLayout newLayout = new EditTextLayout();
			return newLayout;
		}
	}
}
