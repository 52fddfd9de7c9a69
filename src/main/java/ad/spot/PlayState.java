package ad.spot;

/**
 * The ad SDK's spot states (ad/spot, written for this SDK fragment). LODING is spelled as in AdState.
 */
public enum PlayState {
    NONE, LODING, START, PAUSE, STOP, ERROR
}
