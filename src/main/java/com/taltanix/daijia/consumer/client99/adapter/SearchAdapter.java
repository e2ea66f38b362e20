/*
 * Feeds a list view from a caller-supplied list of PoiInfo search results, showing each entry's
 * name in one text view per row and reusing recycled rows.
 */
package com.taltanix.daijia.consumer.client99.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.taltanix.daijia.consumer.client99.R;

import java.util.List;

/**
 * 搜索到的地点列表：每行显示一个 PoiInfo 的名称
 */
public class SearchAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied, so after changing this list the caller must call
     * notifyDataSetChanged for rows to follow.
     */
    private final List<PoiInfo> poiInfos;

    public SearchAdapter(Context context, List<PoiInfo> poiInfos) {
        this.context = context;
        this.poiInfos = poiInfos;
    }

    @Override
    public int getCount() {
        return poiInfos.size();
    }

    @Override
    public PoiInfo getItem(int position) {
        return poiInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they follow list order rather than identifying a PoiInfo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; passing parent with attachToRoot false
        // applies its layout params without adding the row.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.search_address_item, parent, false);
        ((TextView) view.findViewById(R.id.search_result)).setText(getItem(position).name);
        return view;
    }
}
