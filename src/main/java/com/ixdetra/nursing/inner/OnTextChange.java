/*
 * Abstraction over a text field: watcher registration, an emptiness check and the current text.
 */
package com.ixdetra.nursing.inner;

import android.text.Editable;
import android.text.TextWatcher;

public interface OnTextChange {
    
    void addTextChangedListener(TextWatcher tw);
    
    boolean isEmpty();
    
    Editable getText();
}
