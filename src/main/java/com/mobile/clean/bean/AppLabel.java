/*
 * Holds an icon, label and subtitle fixed by the constructor; only icon and label can be read
 * back, and a null label reads as an empty string.
 */
package com.mobile.clean.bean;

import android.graphics.drawable.Drawable;

public class AppLabel {
    private Drawable icon;
    private String label;
    private String subtitle;

    public AppLabel(Drawable icon, String label, String subtitle) {
        this.icon = icon;
        this.label = label;
        this.subtitle = subtitle;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getLabel() {
        return this.label == null ? "" : this.label;
    }
}
