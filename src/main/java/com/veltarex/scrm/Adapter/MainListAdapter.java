/*
 * Binds the store list to picker rows. The row whose id equals the user's current store, as
 * UserModel gives it, gets a highlight colour and a visible marker.
 */
package com.veltarex.scrm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.bean.MANAGE_STORE;
import com.veltarex.scrm.R;

import java.util.List;

/**
 * The store picker rows; the user's current store is marked.
 */
public class MainListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MANAGE_STORE> stores;

    public MainListAdapter(Context context, List<MANAGE_STORE> stores) {
        this.mContext = context;
        this.stores = stores;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing, though getItem and getView still expect
        // a list once rows exist.
        return stores == null ? 0 : stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused, and both the colour and the marker are set again on every
            // bind, so no stale highlight survives.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_store_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.store_name);
        TextView current = (TextView) convertView.findViewById(R.id.store_current);

        MANAGE_STORE store = stores.get(position);
        name.setText(store.manage_store_name);
        // Both sides are turned into strings, so an id held as a number matches one held as text;
        // for example, 12 and "12" match. With no user, the current id is "" and no row is marked.
        boolean isCurrent = ("" + UserModel.getDefault_store_id()).equals("" + store.manage_store_id);
        name.setTextColor(mContext.getResources().getColor(isCurrent ? R.color.che_color : R.color.vin_text_color));
        current.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
