/*
 * Static helpers that set up MaterialDialog builders for list pickers, confirm prompts, custom
 * views, progress and text input. Most take resource ids and treat -1 as "leave this part out".
 * The show* methods display the dialog at once, while buildDialog and createTextDialog only build
 * it and leave showing and dismissing to the caller. Most set cancelable(false) and
 * canceledOnTouchOutside(false), so back presses and outside taps do not close the dialog.
 */
package com.galletor.traverous.ui;

import android.content.Context;
import android.view.View;

import com.traverous.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;

/**
 * Static helpers that each start from a new MaterialDialog.Builder builder, so no state carries between calls.
 */
public class DialogUtils {

    /**
     * Show simple material dialog with result text
     *
     * @param callback  callback
     * @param itemsRes  array resource id of the items
     * @param context   context
     */
    public static void showResultDialog(MaterialDialog.ListCallback callback, int itemsRes, Context context) {
        // Items come from an array resource and the callback gets the tapped item; unlike most
        // helpers here, no cancel rules are set.
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        b.items(itemsRes);
        b.itemsCallback(callback);
        b.show();
    }

    /**
     * Same as showResultDialog with a title resource added.
     */
    public static void showResultDialogWithTitle(int titleRes, int itemsRes, MaterialDialog.ListCallback callback, Context context) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        b.items(itemsRes);
        b.title(titleRes);
        b.itemsCallback(callback);
        b.show();
    }

    public static void showOptionsDialog(Context context,
                                         int title, int message,
                                         int posTxt, int posColor, MaterialDialog.SingleButtonCallback posListener,
                                         int negTxt, int negColor, MaterialDialog.SingleButtonCallback negListener) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        b.content(message);
        b.cancelable(false);
        b.canceledOnTouchOutside(false);
        // ADAPTIVE lets the buttons stack vertically when their labels do not fit side by side.
        b.stackingBehavior(StackingBehavior.ADAPTIVE);
        // -1 is the sentinel for "no title"; any other value must be a valid string resource id.
        if (title != -1) {
            b.title(title);
        }
        // The color and listener apply only together with the text: posTxt -1 drops the positive
        // button and ignores posColor and posListener.
        if (posTxt != -1) {
            b.positiveText(posTxt);
            b.positiveColorRes(posColor);
            b.onPositive(posListener);
        }
        if (negTxt != -1) {
            b.negativeText(negTxt);
            b.negativeColorRes(negColor);
            b.onNegative(negListener);
        }
        b.show();
    }

    /**
     * Same as showOptionsDialog, except the message is a String and StackingBehavior.ADAPTIVE is not applied.
     */
    public static void showTextOptionsDialog(Context context,
                                             int title, String message,
                                             int posTxt, int posColor, MaterialDialog.SingleButtonCallback posListener,
                                             int negTxt, int negColor, MaterialDialog.SingleButtonCallback negListener) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        b.content(message);
        b.cancelable(false);
        b.canceledOnTouchOutside(false);
        if (title != -1) {
            b.title(title);
        }
        if (posTxt != -1) {
            b.positiveText(posTxt);
            b.positiveColorRes(posColor);
            b.onPositive(posListener);
        }
        if (negTxt != -1) {
            b.negativeText(negTxt);
            b.negativeColorRes(negColor);
            b.onNegative(negListener);
        }
        b.show();
    }

    public static MaterialDialog showCustomViewDialog(View view, Context context, boolean wrapInScrollView,
                                           int posTxt, int negTxt,
                                           MaterialDialog.SingleButtonCallback posListener, MaterialDialog.SingleButtonCallback negListener,
                                           boolean autoDismiss) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        // wrapInScrollView places the custom view inside a scroll container, for content taller
        // than the dialog.
        b.customView(view, wrapInScrollView);
        // With autoDismiss false the buttons do not close the dialog, so the listeners, or the
        // caller through the returned dialog, must dismiss it.
        b.autoDismiss(autoDismiss);
        b.positiveColorRes(R.color.colorPositiveButton);
        b.negativeColorRes(R.color.colorPositiveButton);
        b.cancelable(false);
        b.canceledOnTouchOutside(false);
        // Listeners and colors are set in every case; only the button texts depend on the -1
        // checks.
        b.onPositive(posListener);
        b.onNegative(negListener);
        b.stackingBehavior(StackingBehavior.ADAPTIVE);
        if (posTxt != -1) {
            b.positiveText(posTxt);
        }
        if (negTxt != -1) {
            b.negativeText(negTxt);
        }
        // Returns the dialog, already shown.
        return b.show();
    }

    /**
     * Build a material dialog
     *
     * @param context          context
     * @param title            title string id
     * @param icon             icon drawable id ( -1 if need not icon)
     * @param content          content string id
     * @param inputHint        input hint string id
     * @param positiveBtnTxt   positive button text string id
     * @param negativeBtnTxt   negative button text string id
     * @param neutralBtnTxt    neutral button text string id ( -1 if need not neutral button)
     * @param confirmCallbacks several listener callbacks
     */
    public static MaterialDialog buildDialog(Context context,
                                          int title,
                                          int icon,
                                          int content,
                                          int inputHint,
                                          int positiveBtnTxt,
                                          int negativeBtnTxt,
                                          int neutralBtnTxt,
                                          MaterialDialog.SingleButtonCallback confirmCallbacks) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        // title and content have no -1 check, so both must be valid string resources.
        b.title(title);

        b.content(content);
        // inputHint is used as the label of an unchecked checkbox prompt with no change listener,
        // not as a text-field hint.
        b.checkBoxPromptRes(inputHint, false, null);
        b.stackingBehavior(StackingBehavior.ADAPTIVE);

        b.positiveColorRes(R.color.colorDefaultButton);
        b.negativeColorRes(R.color.colorDefaultButton);
        b.neutralColorRes(R.color.colorDefaultButton);
        b.cancelable(false);
        b.canceledOnTouchOutside(false);
        // One callback serves every button; it tells them apart by the DialogAction it receives.
        b.onAny(confirmCallbacks);


        if (icon != -1) {
            b.iconRes(icon);
        }
        if (positiveBtnTxt != -1) {
            b.positiveText(positiveBtnTxt);
        }
        if (negativeBtnTxt != -1) {
            b.negativeText(negativeBtnTxt);
        }
        if (neutralBtnTxt != -1) {
            b.neutralText(neutralBtnTxt);
        }
        // build() does not show the dialog; the caller must call show().
        return b.build();

    }

    public static MaterialDialog createTextDialog(Context context, String title, String content) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        b.title(title);
        b.content(content);
        b.cancelable(false);
        b.canceledOnTouchOutside(false);
        // Shows an indeterminate progress indicator; the user cannot cancel the dialog, so the
        // caller must dismiss it.
        b.progress(true, 0);
        return b.build();

    }

    public static void showRetryDialog(Context context, String message, MaterialDialog.SingleButtonCallback listener) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        b.content(message);
        // The button labels are fixed literals, not resources, and only RETRY has a callback.
        b.negativeText("CANCEL");
        b.positiveText("RETRY");
        b.onPositive(listener);
        b.cancelable(false);
        b.canceledOnTouchOutside(false);
        b.show();
    }

    public static MaterialDialog createConfirmDialog(Context context
            , String title, String hint
            , String positive, String negative, int inputType
            , int minLength, int maxLength
            , MaterialDialog.SingleButtonCallback listener) {

        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        b.title(title);

        b.positiveText(positive);
        b.positiveColorRes(R.color.colorDefaultButton);
        b.negativeText(negative);

        b.inputType(inputType);
        // Limits the input to between minLength and maxLength characters.
        b.inputRange(minLength, maxLength);


        // The input callback does nothing and empty input is not allowed; the onPositive listener
        // gets the dialog and must read the text from it.
        b.input(hint, null, false, (dialog, input) -> {

        });

        b.onPositive(listener);

        return b.show();
    }

}
