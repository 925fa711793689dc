/*
 * Dialog with a wheel picker of Wi-Fi channels, filled from the radio data held in
 * ContactsValue.getWLanRadios. 2.4G uses the channel list under towPointerFourGKey, and 5G uses
 * one of three lists chosen by channel width. onCreate wires the buttons and then calls
 * initChoose, which fills the wheel and preselects the current channel. currentChannelValue
 * rebuilds the same list and maps the wheel position back to a channel, so the radio data must not
 * change while the dialog is open. Cancel dismisses the dialog, and confirm is left to the
 * caller's listener.
 */
package com.elnetro.ubee.ubee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.elnetro.ubee.ubee.R;
import com.elnetro.ubee.ubee.adapter.ChannelAdapter;
import com.elnetro.ubee.ubee.bean.GetWLanRadios;
import com.elnetro.ubee.ubee.bean.RadioInfo;
import com.elnetro.ubee.ubee.util.ContactsValue;

import java.util.List;

import kankan.wheel.widget.WheelView;

public class UpdateChannelDialog extends Dialog {

    private View.OnClickListener tv_yes_listener;
    private Context context;
    private WheelView channels;
    private int currentChannel;
    private boolean isFiveG = false;
    private int cheannelWidth = 80;
    /**
     * For 5G the width picks the list: 20 uses getChannels, 40 uses getChannels40, any other value
     * uses getChannels80.
     */
    public UpdateChannelDialog(Context context, View.OnClickListener listener,int currentChannel,boolean isFiveG,int cheannelWidth) {
        super(context, R.style.Dialog);
        this.tv_yes_listener = listener;
        this.context = context;
        this.currentChannel = currentChannel;
        this.isFiveG = isFiveG;
        this.cheannelWidth = cheannelWidth;
    }
    /**
     * Needs the content view to be set already, because it looks up the wheel by id.
     */
    public void initChoose(){
        channels = findViewById(R.id.wheelView_channel);
        channels.setShadowColor(Color.BLACK, 0x88000000, 0x00000000);
        if (isFiveG){
            // 5G channel list depends on the channel width (20/40, otherwise 80)
            List<Integer> fiveChannels = ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.fiveGKey).getChannels80();
            if (cheannelWidth == 20) {
                fiveChannels = ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.fiveGKey).getChannels();
            }else if (cheannelWidth == 40){
                fiveChannels = ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.fiveGKey).getChannels40();
            }
            int len = fiveChannels.size();
            // One visible row per channel, so the whole list is shown at once.
            channels.setVisibleItems(len);
            ChannelAdapter channelAdapter = new ChannelAdapter(context, fiveChannels.toArray(new Integer[len]));
            channels.setViewAdapter(channelAdapter);
            int currentIndex = 0;
            for (int i=0;i<len;i++){
                // The Integer element is unboxed and compared by value with currentChannel. If the
                // channel is not in the list, for example 165 in a list without it, the selection
                // stays at index 0.
                if (fiveChannels.get(i) == currentChannel){
                    currentIndex = i;
                    break;
                }
            }
            channels.setCurrentItem(currentIndex);
            return;
        }
        List<Integer> fourChannels = ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.towPointerFourGKey).getChannels();
        int len = fourChannels.size();
        channels.setVisibleItems(len);
        ChannelAdapter channelAdapter = new ChannelAdapter(context, fourChannels.toArray(new Integer[len]));
        channels.setViewAdapter(channelAdapter);
        int currentIndex = 0;
        for (int i=0;i<len;i++){
            if (fourChannels.get(i) == currentChannel){
                currentIndex = i;
                break;
            }
        }
        channels.setCurrentItem(currentIndex);
    }

    /**
     * Returns the channel at the wheel's current position. It picks the list with the same rules
     * as initChoose, so the index lines up with what was displayed.
     */
    public int currentChannelValue(){
        if (isFiveG){

            List<Integer> fiveChannels = ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.fiveGKey).getChannels80();
            if (cheannelWidth == 20) {
                fiveChannels = ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.fiveGKey).getChannels();
            }else if (cheannelWidth == 40){
                fiveChannels = ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.fiveGKey).getChannels40();
            }
            return fiveChannels.get(channels.getCurrentItem());
        }

        List<Integer> fourChannels = ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.towPointerFourGKey).getChannels();
        return fourChannels.get(channels.getCurrentItem());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_update_channel);
        findViewById(R.id.updat_channel).setOnClickListener(tv_yes_listener);
        findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Called only after setContentView, so findViewById inside initChoose can resolve the
        // wheel.
        initChoose();
    }

}
