/*
 * Compares two ShortcutInfo objects by getRank, so a sort using it puts lower ranks first.
 */
package app.tasks;

import android.content.pm.ShortcutInfo;

import java.util.Comparator;

/**
 * Orders shortcuts by their rank.
 */
public final class ShortcutRankComparator implements Comparator<ShortcutInfo> {
    public ShortcutRankComparator() {
        super();
    }

    @Override
    public final int compare(ShortcutInfo left, ShortcutInfo right) {
        int a = left.getRank();
        int b = right.getRank();
        return Integer.compare(a, b);
    }
}
