package com.base.access;

import java.util.Random;

public class AppConstants {
    /**
     * Placeholder colours a picture cell shows until its picture is loaded.
     */
    private static final int[] COLORS = {
            0xFFEF9A9A, 0xFFF48FB1, 0xFFCE93D8, 0xFF90CAF9, 0xFF80CBC4, 0xFFA5D6A7, 0xFFFFE082
    };
    private static final Random RANDOM = new Random();

    public static int getRandomColor() {
        return COLORS[RANDOM.nextInt(COLORS.length)];
    }
}
