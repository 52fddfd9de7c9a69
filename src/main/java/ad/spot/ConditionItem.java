/*
 * Holds one stored Boolean result for a ConditionGroup to combine.
 */
package ad.spot;

/** 条件アイテムクラス */
public final class ConditionItem {
    /** 判定値 */
    public Boolean value;

    public ConditionItem() {
    }
}
