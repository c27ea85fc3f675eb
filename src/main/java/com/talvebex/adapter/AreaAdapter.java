/*
 * Lists area names, one item_area row per CnfEntity showing its cnf_name, and reuses recycled rows
 * through the holder stored in each view's tag.
 */
package com.talvebex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvebex.R;
import com.talvebex.entity.CnfEntity;

public class AreaAdapter extends BaseListAdapter<CnfEntity> {

    public AreaAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a null convertView inflates a new row; recycled rows bring back their holder from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_area, null);
            holder.tvAreaName = (TextView)convertView.findViewById(R.id.tv_area_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CnfEntity entity = getItem(position);
        holder.tvAreaName.setText(entity.cnf_name);
        return convertView;
    }


    class ViewHolder{
        public TextView tvAreaName;
    }
}
