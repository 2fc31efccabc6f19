/*
 * Builds a checkbox row whose state is loaded from preferences under idName; each toggle saves the
 * new value and broadcasts action.system.setting.changed with type, idName and value extras.
 */
package talteza.android.library.view.preferencelistview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talteza.android.library.R;

public class PreferenceItemSimpleCheck extends PreferenceItemInfo<Boolean> {

    @Override
    public View getPreferenceView(final Context ctx, View convertView, int groupPosition, int childPosition, PreferenceItemInfo info) {
        // A new row is inflated on every call; convertView is not used.
        View view = LayoutInflater.from(ctx).inflate(R.layout.preference_item_simple_check, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_content);
        TextView tvSubName = (TextView) view.findViewById(R.id.tv_sub_content);
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
        tvName.setText(info.preferenceName);
        tvSubName.setText(info.preferenceSubName);
        boolean reset = PreferenceUtil.getSimpleCheckValue(idName);
        // setChecked calls any attached change listener, so clearing it first keeps restoring the
        // stored value from saving or broadcasting.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(reset);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.setSimpleCheckValue(idName, isChecked);
                Intent it = new Intent("action.system.setting.changed");
                it.putExtra("type", "PreferenceItemSimpleCheck");
                it.putExtra("idName", idName);
                it.putExtra("value", isChecked);
                ctx.sendBroadcast(it);
            }
        });

        return view;
    }

    @Override
    public void setInitialValue(String preferenceIDName, Boolean value) {

    }
}
