/*
 * Listener that receives the chosen item and its list position.
 */
package talteza.android.library.dialog;

public interface OnItemChoise {
    void onChoised(ChoiceItemInfo tag, int position);
}
