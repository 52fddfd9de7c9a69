/*
 * Presents a bottom sheet offering hide-ads choices: paid products in a list, a free option and
 * header controls. The main constructor turns the billing product details into parallel string
 * lists and a wanted sheet state, all stored in the fragment arguments. onCreateDialog, the
 * adapter and setSheetState read those arguments back. The sheet state is re-applied after the
 * first layout and whenever the user starts dragging. Choices and cancellation are reported to the
 * parent fragment manager as a fragment result carrying an "event" string plus every argument.
 * Each showing, choice and cancel is also logged to Firebase Analytics.
 */
package app.billing.callbacks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.SkuDetails;
import com.lanvaza.flashlight.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * {@link BottomSheetDialogFragment} subclass.
 */
public class HideAdsBottomSheetDialog extends BottomSheetDialogFragment {
    // Views
    public final View.OnClickListener closeListener, expandListener, freeListener;
    /**
     * Each listener is created in a constructor and wired to views in onCreateDialog.
     */
    public final AdapterView.OnItemClickListener itemClickListener;

    /**
     * Registered on the sheet behavior in onCreateDialog and removed in onDestroy.
     */
    public final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            try {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    final BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(view);

                    // When a drag starts, the sheet is pushed back to the state saved in the
                    // arguments, so the user cannot drag it into another state.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING)
                        setSheetState(view, behavior, bundle.getInt(KEY_STATE));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) { /* NOP */ }
    };

    // Values
    public static final int DEFAULT_VALUE = 0;
    /**
     * Argument keys shared by the constructor, setSheetState, the drag callback and selectItem.
     */
    private static final String KEY_STATE = "state", KEY_CHOICE = "choice";

    // Public constructor
    public HideAdsBottomSheetDialog(@Nullable List<SkuDetails> skuDetailsList,
                                    int stateValue) {
        // The two constructors pair the click roles with different listener classes and mode
        // numbers.
        closeListener = new CloseModeClickListener(this, 0);
        expandListener = new ModeClickListener(this, 0);
        freeListener = new NegativeClickListener(this);
        itemClickListener = new ItemClickListener(this);

        // On a newly built fragment there are usually no arguments yet, so a fresh Bundle is
        // created.
        Bundle bundle = getArguments();
        if (bundle == null)
            bundle = new Bundle();
        // sku_count tells the adapter and onCreateDialog how many entries the parallel lists hold;
        // a null product list gives 0 and hides the paid section.
        bundle.putInt("sku_count", skuDetailsList == null ? 0 : skuDetailsList.size());

        ArrayList<String> skuList = new ArrayList<>(),
                skuTypeList = new ArrayList<>(),
                skuPriceList = new ArrayList<>(),
                skuPeriodList = new ArrayList<>(),
                skuMonthPriceList = new ArrayList<>(),
                skuDescriptionList = new ArrayList<>();

        // Every list gets exactly one entry per product in the same order, so one position indexes
        // all six lists.
        if (skuDetailsList != null)
            for (SkuDetails skuDetails : skuDetailsList) {
                // sku
                skuList.add(skuDetails.getSku());

                // sku type (in-app or subscriptions)
                skuTypeList.add(skuDetails.getType());

                // price (formatted)
                skuPriceList.add(skuDetails.getPrice());

                // subscription period: e.g.) "P1M" (monthly), "P1Y" (yearly)
                skuPeriodList.add(skuDetails.getSubscriptionPeriod());

                // price per month (only for periods of two months or more, rounded up to cents)
                String skuMonthPrice = "";
                try {
                    String period = skuDetails.getSubscriptionPeriod();
                    if (!period.isEmpty()) {
                        // The number sits between the leading "P" and the final unit letter: "P1M"
                        // gives 1 and "P12M" gives 12. An in-app product has an empty period and
                        // skips this block. A compound period such as "P1Y6M" fails to parse, and
                        // the catch below leaves the month price empty.
                        int periodMonth = Integer.parseInt(period.substring(1, period.length() - 1));

                        // Years are converted to months, and any other unit, such as weeks in
                        // "P1W", gives 0 so no month price is shown.
                        if (period.endsWith("Y"))
                            periodMonth *= 12;
                        else if (!period.endsWith("M"))
                            periodMonth = 0;

                        if (periodMonth >= 2) {
                            // Worked example: "P1Y" at 11,990,000 micros gives 12 months and
                            // 999,166 micros per month. That is 99 cents with a remainder of
                            // 9,166, rounded up to 100 cents.
                            long priceMonthMicros =
                                    skuDetails.getPriceAmountMicros() / periodMonth;
                            long priceMonthCents = priceMonthMicros / 10_000L;
                            if (priceMonthMicros % 10_000L > 0)
                                priceMonthCents++;

                            // Keep the currency prefix (everything before the first digit)
                            skuMonthPrice = skuDetails.getPrice();
                            // For a price string "$11.99" the prefix kept is "$". A string with no
                            // digit is kept whole.
                            for (int i = 0; i < skuMonthPrice.length(); i++) {
                                if (Character.isDigit(skuMonthPrice.charAt(i))) {
                                    skuMonthPrice = skuMonthPrice.substring(0, i);
                                    break;
                                }
                            }

                            // Continuing the example, 100 cents prints as "1.00", giving "$1.00".
                            // The thousands separator follows the default locale.
                            skuMonthPrice += String.format("%,d.%02d",
                                    priceMonthCents / 100L, priceMonthCents % 100L);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Any parsing failure leaves an empty month price, but the product is still
                    // listed with its other fields.
                    skuMonthPrice = "";
                }
                skuMonthPriceList.add(skuMonthPrice);

                // description
                skuDescriptionList.add(skuDetails.getDescription());
            }

        // All lists are stored even when empty, so the adapter's requireNonNull checks pass for
        // arguments built here.
        bundle.putStringArrayList("sku", skuList);
        bundle.putStringArrayList("sku_type", skuTypeList);
        bundle.putStringArrayList("sku_price", skuPriceList);
        bundle.putStringArrayList("sku_period", skuPeriodList);
        bundle.putStringArrayList("sku_month_price", skuMonthPriceList);
        bundle.putStringArrayList("sku_description", skuDescriptionList);

        // 0 is not allowed; 2 collapses the sheet, any other value expands it
        if (stateValue == 0)
            throw new NullPointerException();
        bundle.putInt(KEY_STATE, stateValue - 1 != 1 ?
                BottomSheetBehavior.STATE_EXPANDED :
                BottomSheetBehavior.STATE_COLLAPSED);
        // Arguments are set last, after every key is written, so readers always see a complete
        // set.
        setArguments(bundle);
    }

    // Empty constructor
    public HideAdsBottomSheetDialog() {
        // Used when the system recreates the fragment; the arguments saved by the main constructor
        // come back with it.
        closeListener = new DismissClickListener(this);
        expandListener = new CloseModeClickListener(this, 1);
        freeListener = new ModeClickListener(this, 1);
        itemClickListener = new ItemClickListener(this);
    }

    // Input selected item
    public final void selectItem(int position) {
        // Without arguments nothing happens: the dialog stays open and no result is sent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Dismissed before the result is sent, so the host receives the choice after the sheet
            // is gone.
            dismiss();

            bundle.putInt(KEY_CHOICE, position);
            sendResult("onDialogChoiceItem", bundle);

            // Event log
            String skuText = "free";
            // Positions outside 0..sku_count-1, such as a negative value, are logged as "free".
            // Otherwise the product id is logged, e.g. "item_" followed by the sku.
            if ((position >= 0) && (position < bundle.getInt("sku_count")))
                skuText = Objects.requireNonNull(bundle.getStringArrayList("sku")).get(position);
            logEvent("item_" + skuText);
        }
    }

    // Expand sheet
    public static void expandSheet(final HideAdsBottomSheetDialog fragment, final View anchor) {
        try {
            Bundle bundle = fragment.getArguments();
            View sheetView = fragment.getView();
            if ((bundle != null) && (sheetView != null)) {
                // The behavior belongs to the sheet view's parent container, not to the content
                // view itself.
                View parent = (View) sheetView.getParent();
                if (parent != null)
                    fragment.setSheetState(parent, BottomSheetBehavior.from(parent),
                            BottomSheetBehavior.STATE_EXPANDED);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set state of sheet
    public final boolean setSheetState(View sheetView,
                                       @Nullable BottomSheetBehavior<View> behavior,
                                       int state) {
        // Returns true only when a supported state was applied. A null view or behavior, a missing
        // header, or any state other than collapsed or expanded leaves everything unchanged and
        // returns false.
        if ((behavior != null) && (sheetView != null)) {
            int peekHeight;
            switch (state) {
                case BottomSheetBehavior.STATE_COLLAPSED:
                    try {
                        // Collapsed leaves only the header visible as the peek height.
                        peekHeight = ((ConstraintLayout) sheetView.findViewById(R.id.layoutHeader)).getMeasuredHeight();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    try {
                        // Expanded uses the whole sheet's measured height, so the peek equals the
                        // full content.
                        peekHeight = sheetView.getMeasuredHeight();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;
                default:
                    // States such as dragging or hidden are rejected, which also keeps them out of
                    // the saved KEY_STATE.
                    return false;
            }

            try {
                // Saving the state lets the drag callback and a later layout restore the same
                // state.
                Bundle bundle = getArguments();
                if (bundle != null)
                    bundle.putInt(KEY_STATE, state);
                behavior.setState(state);
                behavior.setPeekHeight(peekHeight);

                // Expand button (hidden while expanded)
                ImageButton expandButton = (ImageButton) sheetView.findViewById(R.id.buttonExpand);
                // The expand button shows only while collapsed; INVISIBLE keeps its space in the
                // header layout.
                if (expandButton != null)
                    expandButton.setVisibility(state != BottomSheetBehavior.STATE_EXPANDED ? View.VISIBLE : View.INVISIBLE);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        Context context = getContext();
        BottomSheetDialog dialog = new BottomSheetDialog(context, getTheme());
        Activity activity = getActivity();
        final Bundle bundle = getArguments();
        if ((activity != null) && (bundle != null)) {
            try {
                // Touches outside the sheet do not cancel it.
                dialog.setCanceledOnTouchOutside(false);
                // Inflated without a parent; setContentView below places it inside the dialog's
                // bottom-sheet container.
                final View sheetView = activity.getLayoutInflater().inflate(R.layout.dialog_hide_ads, null);

                // Header and buttons
                ((ConstraintLayout) sheetView.findViewById(R.id.layoutHeader)).setOnClickListener(expandListener);
                ((ImageButton) sheetView.findViewById(R.id.buttonExpand)).setOnClickListener(expandListener);
                ((ImageButton) sheetView.findViewById(R.id.buttonClose)).setOnClickListener(closeListener);
                ((ConstraintLayout) sheetView.findViewById(R.id.layoutFree)).setOnClickListener(freeListener);

                // Billing list
                final ListView listView = (ListView) sheetView.findViewById(R.id.listViewPaid);
                listView.setAdapter(new BillingAdapter());
                listView.setOnItemClickListener(itemClickListener);

                // Hide paid layout if no SKU
                if (bundle.getInt("sku_count") == 0)
                    ((ConstraintLayout) sheetView.findViewById(R.id.layoutPaid)).setVisibility(View.GONE);

                dialog.setContentView(sheetView);

                try {
                    // Only after setContentView does the sheet view have a parent carrying the
                    // BottomSheetBehavior; if it has none, the listener and callback are not
                    // registered.
                    View parent = (View) sheetView.getParent();
                    if (parent != null) {
                        final BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(parent);
                        // Waits for the first layout pass so the measured heights used by
                        // setSheetState are available, then removes itself so it runs once.
                        sheetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                try {
                                    // Adjust subscriptions list height (63dp per item)
                                    Activity currentActivity = getActivity();
                                    if (currentActivity != null) {
                                        ViewGroup.LayoutParams lp = listView.getLayoutParams();
                                        // The list height is fixed at 63 dp per row. For example,
                                        // 3 rows at densityDpi 480 give a density of 3.0 and 189 ×
                                        // 3 = 567 px.
                                        float listViewHeight = listView.getCount() * 63;
                                        float density = currentActivity.getResources().getConfiguration().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
                                        lp.height = (int) (density * listViewHeight);
                                        listView.setLayoutParams(lp);
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Sheet state
                                setSheetState(sheetView, behavior, bundle.getInt(KEY_STATE));

                                // Scroll view position
                                ((ScrollView) sheetView.findViewById(R.id.scrollView)).setScrollY(0);

                                // Remove listener
                                sheetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });

                        // Lets the drag guard above pin the sheet to the saved state.
                        behavior.addBottomSheetCallback(sheetCallback);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Event log (first showing only)
        if (savedInstanceState == null)
            logEvent(null);
        // Even when arguments or the activity are missing, the dialog is returned, but without the
        // sheet content.
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        // Send result to host
        Bundle bundle = getArguments();
        // The host receives "onDialogCancel" together with every argument, including the product
        // lists and the saved state.
        if (bundle != null)
            sendResult("onDialogCancel", bundle);

        // Event log
        logEvent("cancel");
    }

    @Override
    public void onDestroy() {
        try {
            View sheetView = getView();
            if (sheetView != null) {
                View parent = (View) sheetView.getParent();
                if (parent != null) {
                    BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(parent);
                    // The callback is detached before super.onDestroy so the fragment is no longer
                    // called back after destruction.
                    behavior.removeBottomSheetCallback(sheetCallback);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    // Send Result to host
    public final void sendResult(@NonNull String event, @NonNull Bundle resultBundle) {
        try {
            // "event" is written before the arguments are copied in, so a key of the same name in
            // resultBundle would replace it; the arguments written in this class have no such key.
            Bundle result = new Bundle();
            result.putString("event", event);
            result.putAll(resultBundle);
            // The result goes to the parent fragment manager under the fixed key
            // "HideAdsBottomSheetDialog", where a listener registered for that key receives it.
            getParentFragmentManager().setFragmentResult("HideAdsBottomSheetDialog", result);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Log event of showing HideAdsBottomSheetDialog
    public final void logEvent(@Nullable String method) {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
                Bundle paramsBundle = new Bundle();

                // A null or empty method logs just "aln_hadsdlg"; otherwise the method is appended
                // after an underscore, e.g. "aln_hadsdlg_cancel".
                String name = "aln_hadsdlg";
                if ((method != null) && !method.isEmpty())
                    name += String.format("_%s", method);
                // Names longer than 40 characters are cut to their first 39, which matters for
                // long product ids in item events.
                if (name.length() > 40)
                    name = name.substring(0, 39);

                analytics.logEvent(name, paramsBundle);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter
     */
    // Adapter for listView
    public class BillingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            Bundle bundle = getArguments();
            // Missing arguments give an empty list rather than an error.
            return (bundle != null) ? bundle.getInt("sku_count", 0) : 0;
        }

        @Override
        public Object getItem(int position) {
            // The item is the position itself; the row's data comes from the argument lists in
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered, and its text views are
            // cached in the tag.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_hide_ads_billing_list, null);
                holder = new ViewHolder();
                holder.itemText = view.findViewById(R.id.textViewItem);
                holder.descriptionText = view.findViewById(R.id.textViewDescription);
                holder.monthPriceText = view.findViewById(R.id.textViewMonthPrice);
                holder.subsText = view.findViewById(R.id.textViewSubs);
                view.setTag(holder);
            }
            else
                holder = (ViewHolder) view.getTag();

            try {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    String itemText, subsText = "";

                    // Sku price
                    ArrayList<String> skuPriceList = bundle.getStringArrayList("sku_price");
                    // Each list must hold at least position + 1 entries. A missing list throws,
                    // and the catch below returns the view with whatever texts it already had.
                    String price = Objects.requireNonNull(skuPriceList).get(position);

                    // Subscription period
                    ArrayList<String> skuPeriodList = bundle.getStringArrayList("sku_period");
                    String subsPeriod = Objects.requireNonNull(skuPeriodList).get(position);

                    // Month price (if subscription)
                    ArrayList<String> skuMonthPriceList = bundle.getStringArrayList("sku_month_price");
                    String monthPrice = Objects.requireNonNull(skuMonthPriceList).get(position);

                    // Description
                    ArrayList<String> skuDescriptionList = bundle.getStringArrayList("sku_description");
                    String description = Objects.requireNonNull(skuDescriptionList).get(position);

                    // In-app product
                    if (subsPeriod.isEmpty()) {
                        itemText = String.format(getString(R.string.choice_billing_item_inapp), price);
                        view.setBackgroundResource(R.drawable.background_billing);
                    }
                    else {
                        if (subsPeriod.endsWith("M"))
                            itemText = String.format(getString(R.string.choice_billing_item_subs_m), price, subsPeriod.substring(1, subsPeriod.length() - 1));
                        else if (subsPeriod.endsWith("Y"))
                            itemText = String.format(getString(R.string.choice_billing_item_subs_y), price, subsPeriod.substring(1, subsPeriod.length() - 1));
                        else
                            itemText = String.format(getString(R.string.choice_billing_item_subs), price, subsPeriod.substring(1));

                        // The month price is empty for periods under two months or after a parse
                        // failure, and then the row shows no month price.
                        if (!monthPrice.isEmpty())
                            monthPrice = String.format(getString(R.string.choice_billing_item_subs_description), monthPrice);

                        subsText = getString(R.string.hide_ads_paid_subs);
                        view.setBackgroundResource(R.drawable.background_billing_subs);
                    }

                    holder.itemText.setText(itemText);
                    holder.descriptionText.setText(description);
                    holder.monthPriceText.setText(monthPrice);
                    holder.subsText.setText(subsText);

                    Log.d("BillingHideAdsAdapter", String.format("pos:%d, %s", position, itemText));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Holds a row's four text views so recycled rows skip the view lookups.
         */
        public class ViewHolder {
            public TextView itemText, descriptionText, monthPriceText, subsText;
        }
    }
}
