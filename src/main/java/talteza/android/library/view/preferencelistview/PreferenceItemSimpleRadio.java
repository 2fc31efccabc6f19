/*
 * Builds a row that shows the chosen option's text; tapping it opens a ListChoiceDialog, and a
 * choice updates the label, saves the option's value under idName and broadcasts the change with
 * type, idName, text and value extras.
 */
package talteza.android.library.view.preferencelistview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talteza.android.library.R;

import java.util.List;

import talteza.android.library.dialog.ChoiceItemInfo;
import talteza.android.library.dialog.ListChoiceDialog;
import talteza.android.library.dialog.OnItemChoise;

public class PreferenceItemSimpleRadio extends PreferenceItemInfo<ChoiceItemInfo> {

    /**
     * 选项
     */
    public List<ChoiceItemInfo> items;

    @Override
    public View getPreferenceView(final Context ctx, View convertView, int groupPosition, int childPosition, PreferenceItemInfo info) {
        // Reuses the checkbox layout, hiding the box and showing the value label instead.
        View view = LayoutInflater.from(ctx).inflate(R.layout.preference_item_simple_check, null);
        view.findViewById(R.id.cb).setVisibility(View.GONE);
        TextView tvName = (TextView) view.findViewById(R.id.tv_content);
        TextView tvSubName = (TextView) view.findViewById(R.id.tv_sub_content);

        final TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
        tvValue.setVisibility(View.VISIBLE);
        tvName.setText(info.preferenceName);
        tvSubName.setText(info.preferenceSubName);
        final ListChoiceDialog dialog = new ListChoiceDialog(ctx);
        // The first item whose value equals the stored string is marked checked and labelled; for
        // stored "b" and values a, b, c, index 1 is chosen. With no match nothing is marked. With
        // nothing stored the first item is the default, so items must then be non-empty.
        String value = PreferenceUtil.getSimpleRadioValue(idName);
        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < items.size(); i++) {
                if (value.equals(items.get(i).value)) {
                    items.get(i).isChecked = true;
                    tvValue.setText(items.get(i).text);
                    break;
                }
            }
        } else {
            items.get(0).isChecked = true;
            tvValue.setText(items.get(0).text);
        }

        dialog.addListData(items);
        dialog.setOnChoiseListener(new OnItemChoise() {
            @Override
            public void onChoised(ChoiceItemInfo itemInfo, int i) {
                tvValue.setText(itemInfo.text);
                PreferenceUtil.setSimpleRadioValue(idName, itemInfo.value);
                Intent it = new Intent("action.system.setting.changed");
                it.putExtra("type", "PreferenceItemSimpleRadio");
                it.putExtra("idName", idName);
                it.putExtra("text", itemInfo.text);
                it.putExtra("value", itemInfo.value);
                ctx.sendBroadcast(it);
            }
        });
        // The whole row opens the dialog, not just the label.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showAtScreenCenter();
            }
        });
        return view;
    }

    @Override
    public void setInitialValue(String preferenceIDName, ChoiceItemInfo value) {

    }
}
