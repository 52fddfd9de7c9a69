package ad.spot;

/**
 * The ad SDK's show type of a spot. Nothing names a type, so
 * a spot's showType stays null and toResponseJson leaves it out.
 */
public enum ShowType {
}
