package com.jaldalix.stylist.view.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats a price field as money while the user types. Digits are read as cents, so typing 1, 2,
 * 3, 4, 5, 0 shows "$0.01" … "$1,234.50". Clearing every digit leaves the field empty. Readers strip
 * "$" and "," again before parsing.
 */
public class MoneyNumberFormattingTextWatcher implements TextWatcher {

    /**
     * Receives the formatted text after every change.
     */
    public interface OnTextChangedListener {
        void setPriceToService(String price);
    }

    public EditText editText;
    public NumberFormat currencyFormat;
    public OnTextChangedListener onTextChangedListener;
    /**
     * The text this watcher last wrote. The setText below fires the watcher again, and that call
     * is recognised by this value and ignored.
     */
    public String current = "";

    /**
     * @param locale currency locale; null uses Locale.US ("$1,234.50")
     */
    public MoneyNumberFormattingTextWatcher(EditText editText, Locale locale) {
        this(editText, locale, null);
    }

    /**
     * @param locale currency locale; null uses Locale.US ("$1,234.50")
     */
    public MoneyNumberFormattingTextWatcher(EditText editText, Locale locale, OnTextChangedListener onTextChangedListener) {
        this.editText = editText;
        this.currencyFormat = NumberFormat.getCurrencyInstance(locale == null ? Locale.US : locale);
        this.onTextChangedListener = onTextChangedListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();

        if (text.equals(current)) {
            return;
        }

        String digits = text.replaceAll("[^\\d]", "");
        String formatted;

        if (digits.isEmpty()) {
            formatted = "";
        } else {
            // The digits are cents: "123450" becomes 1234.50.
            BigDecimal amount = new BigDecimal(digits).movePointLeft(2);
            formatted = currencyFormat.format(amount);
        }

        current = formatted;

        if (!formatted.equals(text)) {
            editText.setText(formatted);
            editText.setSelection(formatted.length());
        }

        if (onTextChangedListener != null) {
            onTextChangedListener.setPriceToService(formatted);
        }
    }
}
