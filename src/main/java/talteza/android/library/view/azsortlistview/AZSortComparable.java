/*
 * Contract for items that compute a sort key from a default letter and expose it.
 */
package talteza.android.library.view.azsortlistview;

public interface AZSortComparable {
    public void initSortLetters(String defaultLetter);
    public String getSortLetters();
}
