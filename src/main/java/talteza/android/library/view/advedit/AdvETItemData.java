/*
 * Holds one chip candidate: the text to show, the raw value, and the type AdvETItemType.get finds
 * for that value. Each getter resolves the type first, then returns its answer.
 */
package talteza.android.library.view.advedit;

public class AdvETItemData {

    public String display;
    public String value;
    public AdvETItemType type;
    private boolean invokeGetType = false;

    public AdvETItemData(){}
    public AdvETItemData(String displayStr, String original){
        display = displayStr;
        value = original;
        type = AdvETItemType.get(original);
        invokeGetType = true;
    }

    /**
     * invokeGetType is set only by the two-argument constructor. Items built empty and filled
     * field by field re-run the lookup on every getter call, so they pick up later changes to
     * value.
     */
    private void inspectTypeGet(){
        if(!invokeGetType){
            type = AdvETItemType.get(value);
        }
    }

    public int getIconResId(){
        inspectTypeGet();
        return type == null ? 0 : type.iconResId;
    }

    public boolean valueValid(){
        inspectTypeGet();
        return type != null;
    }

    public AdvETItemType getType(){
        inspectTypeGet();
        return type;
    }

}
