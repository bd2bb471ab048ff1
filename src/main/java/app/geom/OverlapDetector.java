package app.geom;

import java.util.Collection;

/** Finds the pairs of bounded objects whose bounds overlap. */
public final class OverlapDetector {

    public interface Handler {
        void overlap(Object a, Object b);
    }

    private OverlapDetector() {
    }

    /** Calls the handler once for each unordered pair whose bounds intersect. */
    public static void findOverlaps(Collection<? extends Bounded> items, Handler handler) {
        Object[] all = items.toArray();
        for (int i = 0; i < all.length; i++) {
            Rect a = ((Bounded) all[i]).getBounds();
            for (int j = i + 1; j < all.length; j++) {
                if (a.intersects(((Bounded) all[j]).getBounds())) {
                    handler.overlap(all[i], all[j]);
                }
            }
        }
    }
}
