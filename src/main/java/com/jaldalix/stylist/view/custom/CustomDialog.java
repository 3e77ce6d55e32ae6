/*
 * Builds a non-cancelable message dialog with up to three actions: OK, a left option and a right
 * option. The Builder collects the message and listeners through chained setters, and create()
 * inflates the layout. Each action is shown only when its listener is set and hidden otherwise.
 * The click handlers only call the listener and never dismiss the dialog, so each listener must
 * close it itself.
 */
package com.jaldalix.stylist.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaldalix.stylist.R;

public class CustomDialog extends Dialog
{
    public static class Builder
    {
        public Context context;
        public String message;
        public SpannableStringBuilder formattedMessage;
        public OnClickListener okCL;
        public String leftOptionText;
        public OnClickListener leftOptionCL;
        public String rightOptionText;
        public OnClickListener rightOptionCL;

        public Builder(Context context)
        {
            this.context = context;
        }

        public CustomDialog create()
        {
            if(context == null)
            {
                // Returns null rather than a dialog when there is no context, so callers must
                // check the result before showing it.
                return null;
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_custom, null);
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomLoadingDialog);

            // set the Message
            TextView messageTV = dialogView.findViewById(R.id.customDialogMessageTV);
            // A plain message wins when both are set. The formatted message is used only when the
            // plain one is empty.
            if(!TextUtils.isEmpty(message))
            {
                messageTV.setText(message);
            }
            else if(!TextUtils.isEmpty(formattedMessage))
            {
                messageTV.setText(formattedMessage);
            }

            // set the OK button
            TextView okTV = dialogView.findViewById(R.id.customDialogOkTV);
            if(okCL != null)
            {
                okTV.setVisibility(View.VISIBLE);
                okTV.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // OK reports BUTTON_POSITIVE, and so does the left option, so a listener
                        // shared by both cannot tell them apart by the which argument.
                        okCL.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            else
            {
                okTV.setVisibility(View.GONE);
            }

            // set the left option text/button
            TextView leftOptionTV = dialogView.findViewById(R.id.customDialogLeftOptionTV);
            if(leftOptionCL != null)
            {
                // An empty or unset text keeps whatever the layout already shows, while the button
                // still appears.
                if(!TextUtils.isEmpty(leftOptionText))
                {
                    leftOptionTV.setText(leftOptionText);
                }
                leftOptionTV.setVisibility(View.VISIBLE);
                leftOptionTV.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        leftOptionCL.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            else
            {
                leftOptionTV.setVisibility(View.GONE);
            }

            // set the right option text/button
            View dividerV = dialogView.findViewById(R.id.customDialogDividerV);
            TextView rightOptionTV = dialogView.findViewById(R.id.customDialogRightOptionTV);
            if(rightOptionCL != null)
            {
                if(!TextUtils.isEmpty(rightOptionText))
                {
                    rightOptionTV.setText(rightOptionText);
                }
                // The divider shows and hides together with the right option, so a lone left or OK
                // button has no separator.
                dividerV.setVisibility(View.VISIBLE);
                rightOptionTV.setVisibility(View.VISIBLE);
                rightOptionTV.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The right option is the only action that reports BUTTON_NEGATIVE.
                        rightOptionCL.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            else
            {
                dividerV.setVisibility(View.GONE);
                rightOptionTV.setVisibility(View.GONE);
            }

            dialog.setContentView(dialogView);
            dialog.setCancelable(false);
            return dialog;
        }

        public Builder setLeftOptionClickListener(OnClickListener listener)
        {
            this.leftOptionCL = listener;
            return this;
        }

        public Builder setLeftOptionText(String leftOptionText)
        {
            this.leftOptionText = leftOptionText;
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setFormattedMessage(SpannableStringBuilder formattedMessage)
        {
            this.formattedMessage = formattedMessage;
            return this;
        }

        public Builder setOkClickListener(OnClickListener listener)
        {
            this.okCL = listener;
            return this;
        }

        public Builder setRightOptionClickListener(OnClickListener listener)
        {
            this.rightOptionCL = listener;
            return this;
        }

        public Builder setRightOptionText(String rightOptionText)
        {
            this.rightOptionText = rightOptionText;
            return this;
        }

        public Builder setLeftOptionText(int left_option_text_id)
        {
            // Unlike create(), the resource-id overloads read the string through context right
            // away, so they need a non-null context when called.
            this.leftOptionText = context.getString(left_option_text_id);
            return this;
        }

        public Builder setMessage(int message_id)
        {
            this.message = context.getString(message_id);
            return this;
        }

        public Builder setRightOptionText(int right_option_text_id)
        {
            this.rightOptionText = context.getString(right_option_text_id);
            return this;
        }
    }

    public CustomDialog(Context context, int theme)
    {
        super(context, theme);
    }
}
