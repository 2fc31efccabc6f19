/*
 * Base for list items that hold a one-letter sort key. initSortLetters takes a source string from
 * the subclass's setSortLetter. It then either derives a letter through StringUtil.getFirstLetter
 * with a fallback, or upper-cases the first character, and stores the result for getSortLetters.
 */
package talteza.android.library.view.azsortlistview;

import android.text.TextUtils;

import talteza.android.library.base.BaseBean;
import talteza.android.library.function.TaltezaException;
import talteza.android.library.utils.StringUtil;

public abstract class AZSortBaseBean extends BaseBean implements AZSortComparable {
    protected String azSortLetter;

    /**
     * This must run before getSortLetters, which returns null until then; a null or empty source
     * throws. Without parsing, "apple" stores "A".
     */
    public void initSortLetters(String defaultLetter) {
        String letter = setSortLetter();
        if (TextUtils.isEmpty(letter)) {
            throw new TaltezaException("必须实现setSortLetter()函数，返回值不能为空");
        }
        if (parseAndGetFirstLetter()) {
            azSortLetter = StringUtil.getFirstLetter(letter, defaultLetter);
        } else {
            azSortLetter = String.valueOf(letter.charAt(0)).toUpperCase();
        }
    }

    protected abstract String setSortLetter();

    protected abstract boolean parseAndGetFirstLetter();

    public String getSortLetters() {
        return azSortLetter;
    }
}
