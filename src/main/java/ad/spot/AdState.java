/*
 * Lifecycle states of an ad slot; load sets LODING.
 */
package ad.spot;

public enum AdState
{
  NONE,  LODING,  DISPLAYABLE,  ERROR,  SCRIPT_ERROR,  DISPLAYED,  DISPLAING,  EXPIRED;
  
  private AdState() {}
}
