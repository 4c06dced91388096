/*
 * Supplies a gender code and a loading view to label-related code.
 */
package com.ralderex.renrencupid.data;

import android.view.View;

public interface ILabelContainer {
    public int getGender();

    public View getLoadingView();
}
