/*
 * Classifies a raw string as an email address or a mobile number by regular expression, giving
 * each kind a name and an icon resource; get returns the first kind whose pattern matches the
 * whole string, or null.
 */
package talteza.android.library.view.advedit;

import android.text.TextUtils;

import com.talteza.android.library.R;

import java.util.regex.Pattern;

public enum  AdvETItemType {

    EMAIL("email", R.drawable.ic_launcher , "^[a-z0-9A-Z]([-_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"),
    MOBILE("mobile", R.drawable.ic_launcher , "\\+[0-9]{11,15}|\\-[0-9]{11,15}|[0-9]{8,15}|[0-9]{3,4}+[-]+[0-9]{7,8}");

    public String name;
    public int iconResId;
    public String validityRegular;

    private AdvETItemType(String typeName, int iconResId, String validityRegular){
        this.name = typeName;
        this.iconResId = iconResId;
        this.validityRegular = validityRegular;
    }

    /**
     * Spaces are stripped before matching, and values() runs in declaration order, so EMAIL is
     * tried before MOBILE. Null or empty input returns null without matching.
     */
    public static AdvETItemType get(String original){
        if(TextUtils.isEmpty(original))
            return null;
        AdvETItemType[] types = values();
        for(AdvETItemType type : types){
            if(Pattern.compile(type.validityRegular).matcher(original.replaceAll(" ", "")).matches())
                return type;
        }

        return null;
    }

}
