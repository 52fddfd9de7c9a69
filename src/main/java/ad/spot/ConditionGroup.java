/*
 * Condition that collects its items' stored Boolean values in list order and reduces them with the
 * inherited combine, which applies operator and negate.
 */
package ad.spot;

import java.util.ArrayList;

/**
 * 条件グループクラス
 */
public final class ConditionGroup extends LogicCondition {
    /** 条件アイテムリスト */
    public ArrayList<ConditionItem> items = new ArrayList<>();

    public ConditionGroup() {
    }

    @Override
    public final Boolean evaluate() {
        ArrayList<Boolean> evaluateResultList = new ArrayList<>();

        for (ConditionItem conditionItem : items) {
            evaluateResultList.add(conditionItem.value);
        }

        return combine(evaluateResultList);
    }
}
