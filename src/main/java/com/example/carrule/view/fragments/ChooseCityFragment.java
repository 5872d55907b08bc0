/*
 * Lists the cities of one province and reports a tapped city's name and ID to a
 * ChooseCityListener. Names and IDs arrive as parallel lists through the two-argument constructor,
 * and the adapter reads both at the same index, so they must be of equal length. An instance built
 * with the no-argument constructor has null lists and shows no rows.
 */
package com.example.carrule.view.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.carrule.R;
import com.example.carrule.utils.myRecyclerView;

import java.util.List;

public class ChooseCityFragment extends Fragment {
    public interface ChooseCityListener {
        public void onCityClick(String cityName, int cityId);
    }

    private myRecyclerView cityListView;
    private ChooseCityListener listener = null;
    private RecyclerAdapter cityListViewAdapter = null;
    /**
     * Parallel to cityIDList: the name at index i belongs to the ID at index i.
     */
    private List<String> cityList;
    private List<Integer> cityIDList;

    public static ChooseCityFragment newInstance(List<String> cityList,
                                                 List<Integer> cityIDList) {
        ChooseCityFragment fragment = new ChooseCityFragment(cityList,
                cityIDList);
        return fragment;
    }

    public ChooseCityFragment() {

    }

    @SuppressLint("ValidFragment")
    public ChooseCityFragment(List<String> cityList, List<Integer> cityIDList) {
        this.cityList = cityList;
        this.cityIDList = cityIDList;
    }

    /**
     * Clicks read this field when they happen, so the listener may be set before or after the view
     * exists.
     */
    public void setOnChooseCityListener(ChooseCityListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_province,
                container, false);
        cityListView = (myRecyclerView) rootView
                .findViewById(R.id.province_listview);
        // The adapter receives the fragment's own list references, not copies.
        cityListViewAdapter = new RecyclerAdapter(cityList, cityIDList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        cityListView.setLayoutManager(layoutManager);
        // Declares that adapter changes never resize the RecyclerView itself, so it can skip
        // re-measuring its own bounds.
        cityListView.setHasFixedSize(true);
        cityListView.setAdapter(cityListViewAdapter);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public class RecyclerAdapter extends
            RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private List<String> cityList = null;
        private List<Integer> cityIDList = null;

        public RecyclerAdapter(List<String> cityList, List<Integer> cityIDList) {
            this.cityList = cityList;
            this.cityIDList = cityIDList;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of throwing.
            return cityList == null ? 0 : cityList.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            String info = cityList.get(position);
            holder.cityName.setText(info);
            // The tap reports the entry at the position captured at bind time; with no listener
            // the tap does nothing.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCityClick(cityList.get(position),
                                cityIDList.get(position));
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.choose_city_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView cityName;

            public ViewHolder(View itemView) {
                super(itemView);
                cityName = (TextView) itemView
                        .findViewById(R.id.cityName);
            }
        }
    }
}
