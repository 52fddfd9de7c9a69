package ad.spot;

/**
 * The ad SDK's show type of a spot (ad/spot, written for this SDK fragment). Nothing names a type, so
 * a spot's showType stays null and toResponseJson leaves it out.
 */
public enum ShowType {
}
