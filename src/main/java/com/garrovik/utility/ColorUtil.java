/*
 * Looks up three theme colours from resources on first request and keeps them in static fields, so
 * later calls skip the lookup. A Context is needed only on a getter's first call; after that the
 * cached int serves every caller.
 */
package com.garrovik.utility;

import android.content.Context;

import com.garrovik.vasooliManager.R;

public final class ColorUtil {
    /**
     * Zero marks a colour not yet loaded, so a colour resource whose int is 0 would be looked up
     * again on each call.
     */
    private static int GREEN_COLOUR = 0;
    private static int RED_COLOUR = 0;
    private static int BLUE_COLOUR = 0;

    // We don't want it to be instantiated so creating Private Constructor.
    private ColorUtil() {
    }

    public static int getGreenColour(Context context) {
        if (GREEN_COLOUR == 0) {
            GREEN_COLOUR = context.getResources().getColor(R.color.new_main_green);
        }

        return GREEN_COLOUR;
    }

    public static int getRedColour(Context context) {
        if (RED_COLOUR == 0) {
            RED_COLOUR = context.getResources().getColor(R.color.new_main_red);
        }

        return RED_COLOUR;
    }

    public static int getBlueColour(Context context) {
        if (BLUE_COLOUR == 0) {
            BLUE_COLOUR= context.getResources().getColor(R.color.new_main_blue);
        }

        return BLUE_COLOUR;
    }
}
