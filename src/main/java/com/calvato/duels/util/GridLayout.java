package com.calvato.duels.util;

/** Slot arithmetic for the 9-wide chest menus. */
public final class GridLayout {

    private GridLayout() {}

    /**
     * @return {@code count} slots (at most 7) centred in the row starting at slot {@code rowStart},
     * inside the border columns: up to four are spaced one column apart, more sit side by side.
     */
    public static int[] centeredRow(int rowStart, int count) {
        int n = Math.min(count, 7);
        int step = n <= 4 ? 2 : 1;
        int first = 4 - (n - 1) * step / 2;
        int[] slots = new int[n];
        for (int i = 0; i < n; i++) {
            slots[i] = rowStart + first + i * step;
        }
        return slots;
    }
}
