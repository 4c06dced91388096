/*
 * Lets a list get section header positions from its adapter.
 */
package com.ralderex.renrencupid.adapter;

import android.util.SparseIntArray;

public interface IContactsAdapter {
    public SparseIntArray getHeaders();
}
