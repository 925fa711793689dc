/*
 * Binds connected-device records to list rows. getView inflates layout_item_devices only when no
 * recycled view is given, keeps its five views in a ConnectedDeviceViewHolder stored as the tag,
 * then fills them from the bean at that position. A missing name shows "UnKown", other missing
 * text fields stay blank, and the signal value picks one of four bar icons. Every row reports
 * disabled, so the list is display-only.
 */
package com.elnetro.ubee.ubee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnetro.ubee.ubee.R;
import com.elnetro.ubee.ubee.bean.ConnectedDeviceBean;
import com.elnetro.ubee.ubee.viewholder.ConnectedDeviceViewHolder;

import java.util.List;

public class ConnectedDeviceAdapter extends BaseAdapter{

    private Context context;
    private List<ConnectedDeviceBean> list;


    public void setContext(Context context) {
        this.context = context;
    }

    public void setList(List<ConnectedDeviceBean> list) {
        this.list = list;
    }

    public ConnectedDeviceAdapter(List<ConnectedDeviceBean> list, Context context) {
        this.list = list;
        this.context = context;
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
        ConnectedDeviceViewHolder cdvh = null;
        // A recycled view already carries its holder, so the findViewById lookups happen only on
        // first inflation.
        if(null == view){
            view = LayoutInflater.from(context).inflate(R.layout.layout_item_devices, null);
            TextView name = view.findViewById(R.id.tv_devices_item_name);
            TextView mac = view.findViewById(R.id.tv_devices_item_mac); 
            TextView speed = view.findViewById(R.id.tv_devices_item_speed);
            TextView ip = view.findViewById(R.id.tv_devices_item_ip);
            ImageView rssiView = view.findViewById(R.id.rssiView);
            cdvh = new ConnectedDeviceViewHolder(name, mac, speed, ip, rssiView);
            view.setTag(cdvh);
        }else{
            cdvh = (ConnectedDeviceViewHolder) view.getTag();
        }
        if(null != list){
        ConnectedDeviceBean cdb = list.get(i);
        cdvh.name.setText(cdb.getName() == null ? "UnKown" : cdb.getName().toString());
        cdvh.mac.setText(cdb.getMac() == null ? "" : cdb.getMac().toString());
        cdvh.speed.setText(cdb.getSpeed() == null ? "" : cdb.getSpeed().toString());
        cdvh.ip.setText(cdb.getIp() == null ? "" : cdb.getIp().toString());    
        // With no RSSI value the image is cleared, because a recycled row may still show the icon
        // of the device it held before.
        if(null != cdb.getRssiValue()){
            calcWifiRssiLevel(cdvh.rssiView,cdb.getRssiValue());
        }else{
            cdvh.rssiView.setImageDrawable(null);
        }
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
    
    //Rssi显示判断
    private void calcWifiRssiLevel(ImageView imageView, int rssiValue){
        if (rssiValue >=80){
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
