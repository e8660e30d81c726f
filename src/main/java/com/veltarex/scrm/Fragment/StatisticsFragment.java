/*
 * Parses the STATISTICS passed as JSON in the arguments and builds one cell for each item. The
 * cells are added in item order to the inflated LinearLayout.
 */
package com.veltarex.scrm.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltarex.scrm.Protocol.bean.STATISTICS;
import com.veltarex.scrm.Protocol.bean.STATISTICS_ITEM;
import com.veltarex.scrm.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics tab of the home screen: the STATISTICS passed as JSON under "statistics",
 * one cell per figure.
 */
public class StatisticsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.home_statistics, container, false);

        STATISTICS statistics = new STATISTICS();
        // Missing arguments, a missing key or an empty string all leave the default STATISTICS in
        // place.
        String json = getArguments() == null ? null : getArguments().getString("statistics");
        if (!TextUtils.isEmpty(json)) {
            try {
                // Malformed JSON is ignored, and the tab is built from the object as it stands.
                statistics.fromJson(new JSONObject(json));
            } catch (JSONException e) {
            }
        }

        for (STATISTICS_ITEM item : statistics.items) {
            // Each cell is inflated against the layout only to get its layout parameters; it is
            // attached by addView below.
            View cell = inflater.inflate(R.layout.home_statistics_cell, view, false);
            ((TextView) cell.findViewById(R.id.statistics_value)).setText(item.value);
            ((TextView) cell.findViewById(R.id.statistics_unit)).setText(item.unit);
            ((TextView) cell.findViewById(R.id.statistics_title)).setText(item.title);
            view.addView(cell);
        }
        return view;
    }
}
