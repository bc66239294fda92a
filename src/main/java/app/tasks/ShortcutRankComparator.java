/*
 * Compares two ShortcutInfo objects by getRank, so a sort using it puts lower ranks first; passing
 * any other type fails with ClassCastException.
 */
package app.tasks;

import android.content.pm.ShortcutInfo;

import java.util.Comparator;

/**
 * Orders shortcuts by their rank.
 */
public final class ShortcutRankComparator implements Comparator {
    public ShortcutRankComparator() {
        super();
    }

    @Override
    public final int compare(Object left, Object right) {
        Integer a = ((ShortcutInfo) left).getRank();
        Integer b = ((ShortcutInfo) right).getRank();
        if (a == b) {
            return 0;
        }
        return a.compareTo(b);
    }
}
