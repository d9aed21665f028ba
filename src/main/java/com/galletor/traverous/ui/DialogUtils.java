package com.galletor.traverous.ui;

import android.content.Context;
import android.view.View;

import com.traverous.R;

import e.a.a.l_2;
import e.a.a.u;

/**
 * Static helpers that each start from a new l_2.a_2 builder, so no state carries between calls.
 */
public class DialogUtils {

    /**
     * Show simple material dialog with result text
     *
     * @param callback  callback
     * @param strResult result text string id
     * @param context   context
     */
    public static void showResultDialog(l_2.e_2 callback, int strResult, Context context) {
        l_2.a_2 b = new l_2.a_2(context);
        b.c(strResult);
        b.a(callback);
        b.c();
    }

    public static void showResultDialogWithTitle(int titleRes, int resultRes, l_2.e_2 callback, Context context) {
        l_2.a_2 b = new l_2.a_2(context);
        b.c(resultRes);
        b.j(titleRes);
        b.a(callback);
        b.c();
    }

    public static void showOptionsDialog(Context context,
                                         int title, int message,
                                         int posTxt, int posColor, l_2.j_2 posListener,
                                         int negTxt, int negColor, l_2.j_2 negListener) {
        l_2.a_2 b = new l_2.a_2(context);
        b.a(message);
        b.b(false);
        b.c(false);
        b.a(u.ADAPTIVE);
        // -1 skips that part. Any other value is passed on as a resource id.
        if (title != -1) {
            b.j(title);
        }
        if (posTxt != -1) {
            b.i(posTxt);
            // A button color is applied only when that button's text is.
            b.h(posColor);
            b.c(posListener);
        }
        if (negTxt != -1) {
            b.e(negTxt);
            b.d(negColor);
            b.b(negListener);
        }
        b.c();
    }

    /**
     * Same as showOptionsDialog, except the message is a String and u.ADAPTIVE is not applied.
     */
    public static void showTextOptionsDialog(Context context,
                                             int title, String message,
                                             int posTxt, int posColor, l_2.j_2 posListener,
                                             int negTxt, int negColor, l_2.j_2 negListener) {
        l_2.a_2 b = new l_2.a_2(context);
        b.a(message);
        b.b(false);
        b.c(false);
        if (title != -1) {
            b.j(title);
        }
        if (posTxt != -1) {
            b.i(posTxt);
            b.h(posColor);
            b.c(posListener);
        }
        if (negTxt != -1) {
            b.e(negTxt);
            b.d(negColor);
            b.b(negListener);
        }
        b.c();
    }

    /**
     * posListener and negListener are set even when their text is -1 and that button's text is
     * skipped.
     */
    public static l_2 showCustomViewDialog(View view, Context context, boolean wrapInScrollView,
                                           int posTxt, int negTxt,
                                           l_2.j_2 posListener, l_2.j_2 negListener,
                                           boolean autoDismiss) {
        l_2.a_2 b = new l_2.a_2(context);
        b.a(view, wrapInScrollView);
        b.a(autoDismiss);
        // Both button colors are fixed here and ignore the caller.
        b.h(R.color.colorPositiveButton);
        b.d(R.color.colorPositiveButton);
        b.b(false);
        b.c(false);
        b.c(posListener);
        b.b(negListener);
        b.a(u.ADAPTIVE);
        if (posTxt != -1) {
            b.i(posTxt);
        }
        if (negTxt != -1) {
            b.e(negTxt);
        }
        return b.c();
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
    public static l_2 buildDialog(Context context,
                                          int title,
                                          int icon,
                                          int content,
                                          int inputHint,
                                          int positiveBtnTxt,
                                          int negativeBtnTxt,
                                          int neutralBtnTxt,
                                          l_2.j_2 confirmCallbacks) {
        // title, content and inputHint are passed without a -1 check, so they must be real ids. -1
        // is honoured for icon and all three button texts.
        l_2.a_2 b = new l_2.a_2(context);
        b.j(title);

        b.a(content);
        b.a(inputHint, false, null);
        b.a(u.ADAPTIVE);

        b.h(R.color.colorDefaultButton);
        b.d(R.color.colorDefaultButton);
        b.g(R.color.colorDefaultButton);
        b.b(false);
        b.c(false);
        b.a(confirmCallbacks);


        if (icon != -1) {
            b.l(icon);
        }
        if (positiveBtnTxt != -1) {
            b.i(positiveBtnTxt);
        }
        if (negativeBtnTxt != -1) {
            b.e(negativeBtnTxt);
        }
        if (neutralBtnTxt != -1) {
            b.f(neutralBtnTxt);
        }
        return b.a();

    }

    public static l_2 createTextDialog(Context context, String title, String content) {
        l_2.a_2 b = new l_2.a_2(context);
        b.d(title);
        b.a(content);
        b.b(false);
        b.c(false);
        b.a(true, 0);
        return b.a();

    }

    public static void showRetryDialog(Context context, String message, l_2.j_2 listener) {
        l_2.a_2 b = new l_2.a_2(context);
        b.a(message);
        // These labels are literal strings, not resources.
        b.b("CANCEL");
        b.c("RETRY");
        b.c(listener);
        b.b(false);
        b.c(false);
        b.c();
    }

    public static l_2 createConfirmDialog(Context context
            , String title, String message
            , String positive, String negative, int contentTypeFace
            , int positiveTextColor, int negativeTextColor
            , l_2.j_2 listener) {

        l_2.a_2 b = new l_2.a_2(context);
        b.d(title);

        b.c(positive);
        b.h(R.color.colorDefaultButton);

        b.b(contentTypeFace);
        b.a(positiveTextColor, negativeTextColor);


        b.a(message, null, false, (dialog, input) -> {

        });

        b.c(listener);

        return b.c();
    }

}
