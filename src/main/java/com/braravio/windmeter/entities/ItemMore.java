package com.braravio.windmeter.entities;

/**
 * One row of the more-data screen: a name on the left and its value on the right.
 */
public class ItemMore {
    private final String leftText;
    private final String rightText;

    public ItemMore(String leftText, String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }
}
