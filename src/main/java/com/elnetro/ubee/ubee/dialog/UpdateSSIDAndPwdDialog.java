/*
 * Dialog for editing an SSID or a password. It shows a title and an EditText prefilled with the
 * current value. Cancel dismisses the dialog, and confirm is passed to the caller's listener,
 * which must read the edited text and dismiss the dialog itself.
 */
package com.elnetro.ubee.ubee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnetro.ubee.ubee.R;

public class UpdateSSIDAndPwdDialog extends Dialog{

    private View.OnClickListener tv_yes_listener;
    private String title;
    private String content;

    public UpdateSSIDAndPwdDialog(Context context,View.OnClickListener listener,String title,String content) {
        super(context, R.style.Dialog);
        this.tv_yes_listener = listener;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_uppwd_orssid);
        // Only the confirm view uses the caller's listener. The cancel button dismisses on its
        // own.
        findViewById(R.id.uppwd_ssid).setOnClickListener(tv_yes_listener);
        findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView titlTV = findViewById(R.id.tv_upsp_title);
        // This local EditText hides the content field, so the stored text is read as this.content.
        EditText content = findViewById(R.id.et_upsp_content);
        titlTV.setText(title);
        content.setText(this.content);
    }
}
