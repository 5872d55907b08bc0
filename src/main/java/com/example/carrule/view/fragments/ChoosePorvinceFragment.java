/*
 * Shows the province list and hands the cities of a tapped province to a ChoosePorvinceListener.
 * On each start the fragment asks the listener for the data, and the host can answer through
 * updateProvinceList with three parallel lists: province names, each province's city names, and
 * each province's city IDs, all indexed by province position. Only provinces with at least one
 * city react to taps, and the click handler decides that from the row's arrow visibility.
 */
package com.example.carrule.view.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.carrule.R;
import com.example.carrule.utils.myRecyclerView;

import java.util.List;

public class ChoosePorvinceFragment extends Fragment {
    public interface ChoosePorvinceListener {
        public void onGetProvinceList();

        public void onProvinceClick(List<String> cityList, List<Integer> cityIdList);
    }

    private myRecyclerView provinceListView;
    private ChoosePorvinceListener listener = null;
    private RecyclerAdapter provinceListViewAdapter = null;

    public static ChoosePorvinceFragment newInstance() {
        ChoosePorvinceFragment fragment = new ChoosePorvinceFragment();
        return fragment;
    }

    /**
     * Needs onCreateView to have run, because the adapter is created there and is null before.
     */
    public void updateProvinceList(List<String> provinceArray, List<List<String>> cityArray,
                                   List<List<Integer>> cityIDArray) {
        provinceListViewAdapter.updateAdapter(provinceArray, cityArray, cityIDArray);
    }

    public void setOnChooseProvinceListener(ChoosePorvinceListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_province,
                container, false);
        provinceListView = (myRecyclerView) rootView
                .findViewById(R.id.province_listview);
        provinceListViewAdapter = new RecyclerAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        provinceListView.setLayoutManager(layoutManager);
        provinceListView.setHasFixedSize(true);
        provinceListView.setAdapter(provinceListViewAdapter);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a listener set after onStart gets no request until the next
        // start.
        if (listener != null) {
            listener.onGetProvinceList();
        }
    }

    public class RecyclerAdapter extends
            RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private List<String> provinceArray = null;
        private List<List<String>> cityArray = null;
        private List<List<Integer>> cityIDArray = null;

        /**
         * Empties the previously held lists in place, but only when all three were set, then takes
         * the new references and rebinds every row; the first call, with nothing held, skips the
         * clearing.
         */
        public void updateAdapter(List<String> provinceArray,
                                  List<List<String>> cityArray, List<List<Integer>> cityIDArray) {
            if (this.provinceArray != null && this.cityArray != null
                    && this.cityIDArray != null) {
                this.provinceArray.clear();
                this.cityArray.clear();
                this.cityIDArray.clear();
            }
            this.provinceArray = provinceArray;
            this.cityArray = cityArray;
            this.cityIDArray = cityIDArray;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first updateAdapter call.
            return provinceArray == null ? 0 : provinceArray.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            String info = provinceArray.get(position);
            holder.provinceName.setText(info);
            // cityArray needs a non-null entry for every province position or this lookup throws;
            // for example, a province with an empty city list gets an invisible arrow.
            if (cityArray.get(position).size() > 0) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                // recycled holders may still show the arrow
                holder.arrow.setVisibility(View.INVISIBLE);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An invisible arrow marks a province without cities, so tapping such a
                    // province does nothing.
                    if (holder.arrow.getVisibility() != View.INVISIBLE && listener != null) {
                        listener.onProvinceClick(
                                cityArray.get(position), cityIDArray.get(position));
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.choose_province_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        /**
         * Row with the province name and an arrow that marks provinces having cities.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView provinceName;
            public ImageView arrow;

            public ViewHolder(View itemView) {
                super(itemView);
                provinceName = (TextView) itemView
                        .findViewById(R.id.provinceName);
                arrow = (ImageView) itemView.findViewById(R.id.arrow);
            }
        }
    }
}
