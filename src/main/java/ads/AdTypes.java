/*
 * Fixed ids of the app's interstitial ads, listed in id order, with the mapping from an id to its
 * array slot.
 */
package ads;

/**
 * Interstitial ad ids. Ids 1..8 map to the slots 0..7 of MainActivity's ad arrays.
 */
public final class AdTypes {
    public static final int ID_FEEDBACK = 1;
    public static final int ID_WRITE_REVIEW = 2;
    public static final int ID_SHARE = 3;
    public static final int ID_RELEASE_NOTES = 4;
    public static final int ID_NOTICE = 5;
    public static final int ID_POLICY = 6;
    public static final int ID_LIGHT = 7;
    public static final int ID_TIMEUP = 8;

    private AdTypes() {
    }

    /**
     * Listed in id order, so values()[i] has ordinal i.
     */
    public static int[] values() {
        return new int[]{ID_FEEDBACK, ID_WRITE_REVIEW, ID_SHARE, ID_RELEASE_NOTES, ID_NOTICE, ID_POLICY, ID_LIGHT, ID_TIMEUP};
    }

    /**
     * No range check: ID_TIMEUP (8) gives 7, but 0 gives -1.
     */
    public static int ordinal(int id) {
        return id - 1;
    }
}
