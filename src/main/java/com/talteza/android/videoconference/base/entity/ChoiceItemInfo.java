/*
 * A selectable list entry that pairs display text with a value. The two-argument constructor
 * starts unchecked, and neither constructor sets flag, so it defaults to false.
 */
package com.talteza.android.videoconference.base.entity;

/**
 * 选择的item实体
 */
public class ChoiceItemInfo {
    public String text;
    public String value;
    public boolean isChecked;
    public boolean flag;

    public ChoiceItemInfo(String text, String value) {
        this.text = text;
        this.value = value;
        this.isChecked = false;
    }

    public ChoiceItemInfo(String text, String value,boolean isChecked) {
        this.text = text;
        this.value = value;
        this.isChecked = isChecked;
    }
}
