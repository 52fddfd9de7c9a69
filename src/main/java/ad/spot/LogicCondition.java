/*
 * Base for conditions that reduce a list of Boolean results to one value, store it in result and
 * return it; subclasses build that list in evaluate.
 */
package ad.spot;

import java.util.List;

/**
 * 状態判定クラス
 */
public abstract class LogicCondition {
    /** 論理演算子 */
    public String operator = null;
    /** 否定 */
    public Boolean negate = null;
    /** 判定結果 */
    public Boolean result = null;

    /**
     * 状態判定処理
     * @return 判定結果
     */
    public abstract Boolean evaluate();

    /**
     * 判定結果の論理演算処理
     * @param evaluateResultList 判定結果リスト
     * @return 演算結果
     */
    public final Boolean combine(List<Boolean> evaluateResultList) {
        Boolean combineResult;

        // Example: operator "AND" with [true, false] gives false, while any other operator gives
        // true because the list contains true. A single element is used as is. An empty list
        // returns false at once, without applying negate.
        if(evaluateResultList.size() > 1) {
            if(operator.equals("AND")) {
                combineResult = !(evaluateResultList.contains(Boolean.FALSE));
            } else {
                combineResult = evaluateResultList.contains(Boolean.TRUE);
            }
        } else if(evaluateResultList.size() == 1) {
            combineResult = evaluateResultList.get(0);
        } else {
            return (result = Boolean.FALSE);
        }

        result = combineResult;

        if(negate) {
            result = !result;
        }

        return result;
    }
}
