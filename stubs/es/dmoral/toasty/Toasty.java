/*
 * Toasts here are plain system toasts with a tinted background and no icon, unlike Toasty, whose
 * info and error toasts use its own layout with an icon by default.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library (not served for this build): plain Toasts whose background is
 * tinted in the colour set through Config, with white text.
 */
public class Toasty {
    private static int errorColor = Color.RED;
    private static int successColor = Color.GREEN;
    private static int infoColor = Color.BLUE;
    private static int warningColor = Color.YELLOW;

    public static Toast info(Context context, CharSequence message) {
        return tinted(context, message, infoColor);
    }

    public static Toast error(Context context, CharSequence message) {
        return tinted(context, message, errorColor);
    }

    private static Toast tinted(Context context, CharSequence message, int color) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Text toasts of apps targeting API 30 and above have no view to colour.
        View view = toast.getView();
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                view.setBackgroundColor(color);
            }
            TextView text = (TextView) view.findViewById(android.R.id.message);
            if (text != null) {
                text.setTextColor(Color.WHITE);
            }
        }
        return toast;
    }

    public static class Config {
        private static Config instance;
        private int errorColor = Toasty.errorColor;
        private int successColor = Toasty.successColor;
        private int infoColor = Toasty.infoColor;
        private int warningColor = Toasty.warningColor;

        private Config() {
        }

        public static synchronized Config getInstance() {
            if (instance == null) {
                instance = new Config();
            }
            return instance;
        }

        public Config setErrorColor(int color) {
            this.errorColor = color;
            return this;
        }

        public Config setSuccessColor(int color) {
            this.successColor = color;
            return this;
        }

        public Config setInfoColor(int color) {
            this.infoColor = color;
            return this;
        }

        public Config setWarningColor(int color) {
            this.warningColor = color;
            return this;
        }

        /**
         * Makes the colours set so far the ones later toasts use.
         */
        public void apply() {
            Toasty.errorColor = errorColor;
            Toasty.successColor = successColor;
            Toasty.infoColor = infoColor;
            Toasty.warningColor = warningColor;
        }
    }
}
