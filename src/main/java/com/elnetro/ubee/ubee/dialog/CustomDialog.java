/*
 * Builder gathers the texts, turning resource ids into strings at once through its context, and
 * create1 turns whatever was set into a dialog. The dialog's content is a vertical LinearLayout
 * built in code. Nothing is checked: each part left null is omitted, and the buttons sit in one
 * row with the positive one first.
 */
package com.elnetro.ubee.ubee.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnetro.ubee.ubee.R;

/**
 * A dialog with an optional title, message and two optional buttons, built through Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter stores its value and returns the same builder, so calls can chain. Calling a
     * setter twice keeps only the later value.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The id overloads look up the string when they are called and store only the result, so
         * they need the builder's context at that moment.
         */
        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Builds the dialog with only the parts that were set. A button calls its listener with
         * the dialog; a button without a listener just closes the dialog.
         */
        public CustomDialog create1() {
            // The dialog uses the R.style.Dialog theme. The dialog holds no fields of its own; all
            // of its content is set here.
            CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // 16 dp converted to pixels and truncated: at density 2.0 this is 32 px. It is used as
            // the outer padding and halved for the space around the message.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            layout.setPadding(padding, padding, padding, padding);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setTextColor(Color.BLACK);
                layout.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextColor(Color.DKGRAY);
                messageView.setPadding(0, padding / 2, 0, padding / 2);
                layout.addView(messageView);
            }
            // The button row is added even when both button texts are null, which leaves an empty
            // row at the bottom.
            LinearLayout buttons = new LinearLayout(context);
            // Positive is added before negative, so it comes first in the row and first in a walk
            // of the view tree.
            addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            layout.addView(buttons);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Does nothing when text is null, so a listener set without text shows no button.
         */
        private void addButton(final CustomDialog dialog, LinearLayout buttons, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener takes over from the default close. It receives the dialog and the
                    // button constant, and must dismiss the dialog itself if the dialog should
                    // close.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally between the buttons present, so a lone
            // button takes the full width.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
