/*
 * Shows a list of Studio entries as layout_studio_item rows, each showing the studio's name.
 */
package com.sollanor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollanor.R;
import com.sollanor.ui.entity.Studio;

import java.util.List;

/**
 * 画室列表
 */
public class StudioListAdapter extends BaseAdapter {
    private Context context; // 上下文
    private List<Studio> studioList;

    public StudioListAdapter(Context context, List<Studio> studioList) {
        this.studioList = studioList;
        this.context = context;
    }


    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return studioList != null && !studioList.isEmpty() ? studioList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this expects studioList to be set and position to be in range.
        return studioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Studio> getStudioList() {
        return studioList;
    }

    /**
     * Replacing the list does not refresh the view, so callers need notifyDataSetChanged.
     */
    public void setStudioList(List<Studio> studioList) {
        this.studioList = studioList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows inflate and look up the name view. A recycled row keeps its holder in the
        // tag, and every row has its name reset from its Studio.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_studio_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.layout_studio_name_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Studio studio = studioList.get(position);
        holder.nameText.setText(studio.getStudioName());
        return convertView;
    }

    class ViewHolder {
        public TextView nameText; // 名字
    }
}
