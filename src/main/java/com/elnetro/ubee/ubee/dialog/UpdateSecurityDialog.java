/*
 * Dialog for choosing between WPA and WPA2 and entering a password. Each option is a LinearLayout
 * whose tag, "y" or "n", records whether it is chosen. Tapping an option toggles it through
 * changeStatus, and when it becomes chosen the other option is cleared, so at most one is chosen
 * at a time. initChoose preselects the option that matches the current security string. Confirm is
 * passed to the caller's listener.
 */
package com.elnetro.ubee.ubee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnetro.ubee.ubee.R;

public class UpdateSecurityDialog extends Dialog {

    private View.OnClickListener tv_yes_listener;
    private String security;
    private String password;
    private Context context;
    private LinearLayout wap1View;
    private LinearLayout wap2View;
    public UpdateSecurityDialog(Context context, View.OnClickListener listener,String security,String password) {
        super(context, R.style.Dialog);
        this.tv_yes_listener = listener;
        this.security = security;
        this.context = context;
        this.password = password;
    }

    /**
     * Must run after wap1View and wap2View are looked up in onCreate. A security string that
     * matches neither label leaves both options as the layout set them.
     */
    public void initChoose(){
        if (security.equals(context.getString(R.string.security_wpa))){
            // callOnClick runs the same listener as a tap, so preselecting also clears the other
            // option.
            wap1View.callOnClick();
        }else if (security.equals(context.getString(R.string.security_wpa2))){
            wap2View.callOnClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_update_security);
        findViewById(R.id.tv_yes1).setOnClickListener(tv_yes_listener);
        findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        wap1View = findViewById(R.id.ll_wap1);
        wap2View = findViewById(R.id.ll_wap2);
        wap1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatus(v,R.id.iv_wap1);
                // The other option is cleared only when this tap chose the option. Tapping an
                // option that is already chosen unchooses it and leaves neither chosen.
                if (v.getTag().equals("y")){
                    wap2View.setBackgroundResource(R.drawable.nochoose_frame);
                    ((ImageView)wap2View.findViewById(R.id.iv_wap2)).setImageResource(R.drawable.no_choose);
                    wap2View.setTag("n");
                }
            }
        });
        wap2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatus(v,R.id.iv_wap2);
                if (v.getTag().equals("y")){
                    wap1View.setBackgroundResource(R.drawable.nochoose_frame);
                    ((ImageView)wap1View.findViewById(R.id.iv_wap1)).setImageResource(R.drawable.no_choose);
                    wap1View.setTag("n");
                }
            }
        });
        initChoose();
        EditText content = findViewById(R.id.et_upsp_content);
        // The literal "None" becomes a hint, so the field starts empty. Any other value is
        // prefilled as editable text.
        if ("None".equals(password)){
            content.setHint(password);
        }else {
            content.setText(password);
        }
    }

    // Toggles the option between chosen ("y") and not chosen ("n")
    public  void changeStatus(View v,int imgId){
        // A tag other than "y" or "n" matches neither branch, so the view is left unchanged.
        if (v.getTag().equals("n")){
            v.setBackgroundResource(R.drawable.choose_frame);
            ((ImageView)v.findViewById(imgId)).setImageResource(R.drawable.choose);
            v.setTag("y");
        }else if (v.getTag().equals("y")){
            v.setBackgroundResource(R.drawable.nochoose_frame);
            ((ImageView)v.findViewById(imgId)).setImageResource(R.drawable.no_choose);
            v.setTag("n");
        }
    }

}
