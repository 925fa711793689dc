/*
 * Renders the nearby access point list for WifiNearbyActivity. getView builds a fresh row for each
 * position and fills name, channel, security and signal from the WifiNearbyBean there. The
 * activity replaces the whole list through setList and then calls notifyDataSetChanged, since
 * setList only swaps the reference. Rows are not clickable because every item reports disabled.
 */
package com.elnetro.ubee.ubee.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnetro.ubee.ubee.R;
import com.elnetro.ubee.ubee.bean.WifiNearbyBean;
import com.elnetro.ubee.ubee.viewholder.WifiNearbyViewHolder;

import java.util.List;

public class WifiNearbyAdapter extends BaseAdapter{
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    Context context;
    public List<WifiNearbyBean> getList() {
        return list;
    }

    public void setList(List<WifiNearbyBean> list) {
        this.list = list;
    }

    List<WifiNearbyBean> list;

    public WifiNearbyAdapter(Context context,List<WifiNearbyBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        WifiNearbyViewHolder wvh = null;
       // The row view is always inflated anew instead of being recycled
       if(true){
           view = LayoutInflater.from(context).inflate(R.layout.layout_wifinearby_item,null);
           TextView tv_channel = view.findViewById(R.id.tv_wnitem_channel);
           TextView tv_name = view.findViewById(R.id.tv_wifinearby_item_name);
           TextView tv_security = view.findViewById(R.id.tv_wnitem_security);
           TextView tv_wifiLevlel = view.findViewById(R.id.tv_wifinearby_item_level);
           ImageView iv_levelIcon = view.findViewById(R.id.tv_wifinearby_item_levicon);
           wvh = new WifiNearbyViewHolder(tv_name,tv_channel,tv_security,tv_wifiLevlel,iv_levelIcon);
           view.setTag(wvh);
       }else{
           wvh = (WifiNearbyViewHolder) view.getTag();
       }
        WifiNearbyBean wnb = list.get(i);
        // TextUtils.isEmpty treats null and the empty string alike, so either one shows
        // value_isnull_default.
        wvh.tv_name.setText(TextUtils.isEmpty(wnb.getName()) ? context.getString(R.string.value_isnull_default) : wnb.getName().toString());
        wvh.tv_channel.setText(TextUtils.isEmpty(wnb.getChannel())? context.getString(R.string.value_isnull_default) : wnb.getChannel().toString());
        wvh.tv_security.setText(TextUtils.isEmpty(wnb.getSecurity())? context.getString(R.string.value_isnull_default) : wnb.getSecurity().toString());
        // The parsed level is shown in dBm and may be negative, so its absolute value drives the
        // icon while the text keeps the sign: -65 gives level3 and "-65dbm". With no level, the
        // icon stays as the layout inflated it and only the text shows the default.
        if(null != wnb.getWifiLevel()){
            calcWifiRssiLevel(wvh.iv_levelIcon,Math.abs(wnb.getWifiLevel()));
            wvh.tv_wifiLevlel.setText(wnb.getWifiLevel()+ "dbm");
        }else{
            wvh.tv_wifiLevlel.setText(context.getString(R.string.value_isnull_default));
        }
        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * A value of 0 is checked first and gets level0. Otherwise the bands are 80 and up level1, 70
     * to 79 level2, 60 to 69 level3, and below 60 level4.
     */
    private void calcWifiRssiLevel(ImageView imageView, int rssiValue){
        if(rssiValue == 0){
            imageView.setImageResource(R.drawable.rssi_level0);
        }else if (rssiValue >=80){
            imageView.setImageResource(R.drawable.rssi_level1);
        }else if(rssiValue >= 70 && rssiValue <=79){
            imageView.setImageResource(R.drawable.rssi_level2);
        }else if( rssiValue >= 60 && rssiValue <=69){
            imageView.setImageResource(R.drawable.rssi_level3);
        }else if(rssiValue < 60){
            imageView.setImageResource(R.drawable.rssi_level4);
        }
    }
}
