/*
 * Watches the PIN field and, once it holds four or more characters, compares the text with the
 * password saved under key_password in the app's default shared preferences. A match unlocks
 * through the set callback or, without one, through the hosting MainActivity. A mismatch clears
 * the field and shows a toast.
 */
package com.nordelor.xlocker.screen.base;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * PIN page: four digits entered are compared with the stored PIN.
 */
public class PinPswdView extends LinearLayout implements TextWatcher {
    private UnlockCallback unlockCallback;

    public PinPswdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((EditText) findViewById(R.id.pin_password)).addTextChangedListener(this);
    }

    /**
     * Without a callback the view must sit in a MainActivity, since afterTextChanged then casts
     * its context to one.
     */
    public final void setUnlockCallback(UnlockCallback unlockCallback) {
        this.unlockCallback = unlockCallback;
    }

    @Override
    public void afterTextChanged(Editable pin) {
        // Fewer than four characters means entry is not complete yet. Longer text is still
        // compared.
        if (pin.length() < 4) {
            return;
        }
        String password = getContext().getSharedPreferences(getContext().getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS).getString("key_password", "");
        if (pin.toString().equals(password)) {
            if (unlockCallback != null) {
                unlockCallback.unlock();
            } else {
                ((MainActivity) getContext()).unlock();
            }
        } else {
            // Clearing the Editable re-enters afterTextChanged, and that call returns at the
            // length check because the text is now empty.
            pin.clear();
            Toast.makeText(getContext(), R.string.toast_wrong_pin, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
