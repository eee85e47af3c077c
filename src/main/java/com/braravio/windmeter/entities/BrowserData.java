package com.braravio.windmeter.entities;

import android.graphics.drawable.Drawable;

/**
 * An app that can open a link: its name and icon.
 */
public class BrowserData {
    private final String name;
    private final Drawable icon;

    public BrowserData(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}
