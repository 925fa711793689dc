/*
 * Dialog that shows a title and an editable text box filled with the given content, styled with
 * R.style.Dialog. Both of its buttons report to the single listener supplied by the caller.
 */
package com.elnetro.ubee.ubee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnetro.ubee.ubee.R;

public class OptimizationGetKey extends Dialog{
    private View.OnClickListener tv_yes_listener;
    private String title;
    private String content;

    public OptimizationGetKey(Context context, View.OnClickListener listener,String title,String content) {
        super(context, R.style.Dialog);
        this.tv_yes_listener = listener;
        this.title = title;
        this.content = content;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_get_key);
        findViewById(R.id.tv_yes).setOnClickListener(tv_yes_listener);
        // The no button gets the same listener as the yes button, so the listener must tell the
        // two apart by view id and dismiss the dialog itself.
        findViewById(R.id.tv_no).setOnClickListener(tv_yes_listener);
        TextView titlTV = findViewById(R.id.tv_upsp_title);
        // This local EditText hides the content field, which is why the field is read through
        // this.content.
        EditText content = findViewById(R.id.et_upsp_content);
        titlTV.setText(title);
        content.setText(this.content);
    }
}
