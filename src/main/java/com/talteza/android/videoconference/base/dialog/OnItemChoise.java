/*
 * Callback that receives a chosen ChoiceItemInfo together with its position.
 */
package com.talteza.android.videoconference.base.dialog;

import com.talteza.android.videoconference.base.entity.ChoiceItemInfo;

public interface OnItemChoise {
    void onChoised(ChoiceItemInfo itemInfo, int pos);
}
