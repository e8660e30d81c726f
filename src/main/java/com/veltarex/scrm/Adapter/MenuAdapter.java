/*
 * Builds the profile menu from USERCENTER_MENU entries, drawing each row's gap, divider, badge and
 * icon from the entry's flags. Rows are recycled through a ViewHolder kept in the view's tag. A
 * click handler is bound again on every bind, so it always points at the entry shown now. A click
 * leads to open, which picks either the native password screen or the web page.
 */
package com.veltarex.scrm.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.activity.WebViewActivity;
import com.veltarex.scrm.Activity.EditPasswordActivity;
import com.veltarex.scrm.GlideApp;
import com.veltarex.scrm.Protocol.bean.USERCENTER_MENU;
import com.veltarex.scrm.R;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Profile menu rows. A row with isTop starts a group (a gap above it), a row with isBottom ends it (no
 * line below it). A click opens the menu's page, or the change-password screen for its app link.
 */
public class MenuAdapter extends BaseAdapter {
    /**
     * The link is matched as a prefix, so it still opens the password screen when query parameters
     * follow it.
     */
    public static final String EDIT_PASSWORD_URL = "veltarex://editpassword.html";

    private final Context context;
    private final ArrayList<USERCENTER_MENU> menus;

    public MenuAdapter(Context context, ArrayList<USERCENTER_MENU> menus) {
        this.context = context;
        this.menus = menus;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The child views are looked up once per inflated row and stored in the tag. Later binds
        // read them back instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.f0_profile_menu_item, parent, false);
            holder = new ViewHolder();
            holder.gap = convertView.findViewById(R.id.menu_gap);
            holder.row = convertView.findViewById(R.id.menu_row);
            holder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
            holder.title = (TextView) convertView.findViewById(R.id.menu_title);
            holder.badge = convertView.findViewById(R.id.menu_badge);
            holder.line = convertView.findViewById(R.id.menu_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final USERCENTER_MENU menu = menus.get(position);
        // Flags are compared with 1. Any other value, 0 included, hides the gap, shows the divider
        // and hides the badge.
        holder.gap.setVisibility(menu.isTop == 1 ? View.VISIBLE : View.GONE);
        holder.line.setVisibility(menu.isBottom == 1 ? View.GONE : View.VISIBLE);
        holder.title.setText(menu.title);
        holder.badge.setVisibility(menu.badge == 1 ? View.VISIBLE : View.GONE);
        // The app logo is shown until the menu logo loads, and also when loading fails or no logo
        // is given.
        GlideApp.with(context).load(menu.logo)
                .placeholder(R.drawable.logo_login)
                .error(R.drawable.logo_login)
                .into(holder.icon);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(menu);
            }
        });
        return convertView;
    }

    private void open(USERCENTER_MENU menu) {
        // A null url skips the prefix test and opens the web page with no address.
        if (menu.url != null && menu.url.startsWith(EDIT_PASSWORD_URL)) {
            context.startActivity(new Intent(context, EditPasswordActivity.class));
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.WEBURL, menu.url);
        try {
            // The whole entry is passed to the page as JSON under "menu". If it cannot be turned
            // into JSON, the page still opens without that extra.
            intent.putExtra("menu", menu.toJson().toString());
        } catch (JSONException e) {
        }
        context.startActivity(intent);
    }

    /**
     * Holds the view references of one row, kept in that row's tag.
     */
    static class ViewHolder {
        View gap;
        View row;
        ImageView icon;
        TextView title;
        View badge;
        View line;
    }
}
