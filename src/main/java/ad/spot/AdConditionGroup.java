/*
 * Builds a tree of targeting conditions from JSON and evaluates it. parseGroup recurses through
 * each nested "conditions" array and returns a new AdConditionGroup for each such object. It turns
 * each object holding "conditionDetails" into a ConditionGroup of ConditionItems, which it
 * attaches straight to the parent group. evaluate then collects each child's result and hands the
 * list to the inherited combine.
 */
package ad.spot;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.AdLogger;

public final class AdConditionGroup
  extends LogicCondition
{
  /**
   * Children in JSON order, holding both nested AdConditionGroups and the detail groups that
   * parseGroup attaches.
   */
  public ArrayList<LogicCondition> conditions = new ArrayList();
  
  // Nested groups are returned; detail groups are added to the parent and null is returned.
  public static AdConditionGroup parseGroup(JSONObject json, AdConditionGroup parent)
    throws AdException
  {
    try
    {
      AdConditionGroup group;
      // An object with neither "conditions" nor "conditionDetails" yields null and adds nothing to
      // the parent.
      if (json.has("conditions"))
      {
        group = new AdConditionGroup();
        group.operator = json.getString("operator");
        group.negate = json.getBoolean("not");
        JSONArray children = json.getJSONArray("conditions");
        for (int i = 0; i < children.length(); i++)
        {
          AdConditionGroup child = parseGroup(children.getJSONObject(i), group);
          if (child != null) {
            group.conditions.add(child);
          }
        }
      }
      else
      {
        if (json.has("conditionDetails"))
        {
          ConditionGroup detailGroup = new ConditionGroup();
          detailGroup.operator = json.getString("operator");
          detailGroup.negate = json.getBoolean("not");
          JSONArray details = json.getJSONArray("conditionDetails");
          for (int i = 0; i < details.length(); i++)
          {
            ConditionItem item = new ConditionItem();
            JSONObject detail = details.getJSONObject(i);
            // The value becomes (false == contain), that is !contain, and is flipped again when
            // action is false. For example, contain true with action true gives false, while
            // contain true with action false gives true.
            Boolean initial = item.value = Boolean.valueOf(false);
            int type = detail.getInt("ct");
            if (type == 1)
            {
              detail.getString("nm");
            }
            else if (type == 2)
            {
              detail.getString("nm");
            }
            item.value = Boolean.valueOf(initial.booleanValue() == detail.getBoolean("contain"));
            if (!detail.getBoolean("action"))
            {
              boolean matched = true;
              if (item.value.booleanValue()) {
                matched = false;
              }
              item.value = Boolean.valueOf(matched);
            }
            detailGroup.items.add(item);
          }
          // A detail object needs a non-null parent, so it must sit inside a nested group.
          parent.conditions.add(detailGroup);
        }
        group = null;
      }
      return group;
    }
    catch (JSONException e)
    {
      // A missing or mistyped key anywhere in the tree, including "operator", "not", "ct",
      // "contain" and "action", aborts the whole parse with ErrorCode.RESPONSE.
      e.getMessage();
      AdLogger.error("Ad targeting condition format error.", "parse");
      throw new AdException(ErrorCode.RESPONSE);
    }
  }
  
  @Override
  public final Boolean evaluate()
  {
    ArrayList<Boolean> results = new ArrayList<>();
    // Every child is evaluated in order before the results are combined, with no early exit.
    for (LogicCondition condition : this.conditions) {
      results.add(condition.evaluate());
    }
    return combine(results);
  }
}
