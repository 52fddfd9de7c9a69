package ad.spot;

/**
 * The ad SDK's spot states. LODING is spelled as in AdState.
 */
public enum PlayState {
    NONE, LODING, START, PAUSE, STOP, ERROR
}
