/*
 * Shows MESSAGE entries as rows, reusing inflated rows through a ViewHolder kept in the view tag.
 * Every field is set again on each bind, so no stale text survives recycling.
 */
package com.veltarex.scrm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltarex.scrm.Protocol.bean.MESSAGE;
import com.veltarex.scrm.R;

import java.util.ArrayList;

/**
 * Message rows: title, time, content and a red dot while unread.
 */
public class MessageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<MESSAGE> messages;

    public MessageAdapter(Context context, ArrayList<MESSAGE> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // The list passed in is read directly, so it must not be null, and changes to it show only
        // once the adapter is told its data changed.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.h0_message_item, parent, false);
            holder = new ViewHolder();
            holder.unread = convertView.findViewById(R.id.message_unread);
            holder.title = (TextView) convertView.findViewById(R.id.message_title);
            holder.time = (TextView) convertView.findViewById(R.id.message_time);
            holder.content = (TextView) convertView.findViewById(R.id.message_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MESSAGE message = messages.get(position);
        // Only an is_read value of 0 shows the dot; 1 or any other value hides it.
        holder.unread.setVisibility(message.is_read == 0 ? View.VISIBLE : View.GONE);
        holder.title.setText(message.title);
        // created_at is shown exactly as the server sent it, with no formatting.
        holder.time.setText(message.created_at);
        holder.content.setText(message.content);
        return convertView;
    }

    static class ViewHolder {
        View unread;
        TextView title;
        TextView time;
        TextView content;
    }
}
