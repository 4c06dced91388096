/*
 * Exposes the selected label ids and changes one label's checked state under a limit.
 */
package com.ralderex.renrencupid.data;

import java.util.Set;

public interface ILabelHolder {
    public Set<String> getLabelSet();
    public boolean selectLabel(int maxLength, String labelIdStr, boolean checked);
}
