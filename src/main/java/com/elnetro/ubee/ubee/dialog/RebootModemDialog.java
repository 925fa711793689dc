/*
 * Dialog that shows a message and a single button whose label and click handling come from the
 * caller. Nothing here dismisses the dialog, so the caller's listener has to.
 */
package com.elnetro.ubee.ubee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnetro.ubee.ubee.R;

public class RebootModemDialog extends Dialog {

    private View.OnClickListener tv_yes_listener;
    private String mess,btnTxt;

    public RebootModemDialog(Context context, View.OnClickListener listener,String content,String txt) {
        super(context, R.style.Dialog);
        this.tv_yes_listener = listener;
        this.mess = content;
        this.btnTxt = txt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_reboot);
        TextView yesTv = findViewById(R.id.contentView);
        yesTv.setText(mess);
        // The variable is reused: first it holds the message view, then the reboot button, which
        // gets the listener and the label.
        yesTv = findViewById(R.id.reboot);
        yesTv.setOnClickListener(tv_yes_listener);
        yesTv.setText(btnTxt);
    }
}
