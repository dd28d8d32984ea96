/*
 * Keeps its own reference to the listener so that setSelection can call it for a repeated choice,
 * which a plain Spinner does not report.
 */
package com.garrovik.vasooliManager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner whose listener also hears a choice of the item that is already selected.
 */
public class MySpinner extends Spinner {

    private OnItemSelectedListener listener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        // Also registered the usual way, so selections that change the item still arrive through
        // Spinner itself.
        setOnItemSelectedListener(listener);
    }

    @Override
    public void setSelection(int position) {
        // Must be read before super.setSelection, after which the position always equals the
        // selection.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && listener != null) {
            // Spinner reports nothing when the position is unchanged, so the call is made here;
            // when the item does change, the normal path reports it.
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
