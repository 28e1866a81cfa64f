/*
 * Static helpers for Android views: scrolling a view into sight, forcing the action bar overflow
 * button, blanking or disabling form widgets, moving focus, showing or hiding the soft keyboard,
 * and letting a ListView scroll inside a scrolling parent. Each method works only on the views or
 * context passed in and keeps no state of its own.
 */
package fr.ralrevex.android.fwk.utilitaires;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;

@SuppressWarnings("unused")
public final class ViewUtils {

    /**
     * Permet de remonter une vue pour s'assurer d'afficher l'intégralité de la vue
     */
    public static void requestViewOnScreen(final View pView) {
        if (null != pView) {
            // On demande la remonter de la vue
            pView.post(new Runnable() {
                @Override
                public void run() {
                    // The rectangle is in the view's own coordinates and covers all of it, so
                    // parents scroll until the whole view is visible where they can.
                    Rect lRect = new Rect(0, 0, pView.getWidth(), pView.getHeight());
                    pView.requestRectangleOnScreen(lRect);
                }
            });
        }
    }

    /**
     * Permet d'initialiser le Overflow menu pour qu'il s'affiche meme si l'appareil a des boutons
     */
    public static void initOverflowMenu(Context pContext){
        try {
            ViewConfiguration lConfig = ViewConfiguration.get(pContext);
            // sHasPermanentMenuKey is a private static field of ViewConfiguration caching whether
            // the device has a menu key; forcing it false is what lets the overflow button show.
            // getDeclaredField throws NoSuchFieldException rather than returning null when the
            // field is absent, and the catch below logs it.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                // The field is static, so the lConfig argument is ignored by setBoolean and the
                // change applies to the whole process.
                menuKeyField.setBoolean(lConfig, false);
            }
        } catch (Exception pE) {
            Utils.printStackTrace(pE);
        }
    }

    /**
     * Permet de vider les champs d'une vue
     * @param pData Données qui contiennent les données à vider
     * @param pViewContent Vue dont les données seront vidées
     */
    public static void clearView(Cursor pData, View pViewContent, Boolean pCloserCursor){
        // Widgets are matched by a tag equal to the column name; only TextView and its subclasses
        // such as EditText are blanked, columns with no tagged view are skipped, and no row of the
        // cursor is read.
        for (String lColumnName: pData.getColumnNames()){
            View lWidget = pViewContent.findViewWithTag(lColumnName);
            if (lWidget instanceof TextView){
                ((TextView) lWidget).setText("");
            }
        }
        // pCloserCursor is a Boolean, so null makes the unboxing throw a NullPointerException.
        if (pCloserCursor){
            pData.close();
        }
    }

    /**
     * Disables leaf views recursively while the container groups themselves stay enabled.
     */
    public static void DeactivateAllChilds(ViewGroup pParentView){
        if (pParentView != null) {
            for (int i = 0; i < pParentView.getChildCount(); i++) {
                if (pParentView.getChildAt(i) instanceof ViewGroup) {
                    // A Spinner is a ViewGroup, but it is disabled as a whole instead of being
                    // descended into, so its internal item views are not touched.
                    if (pParentView.getChildAt(i) instanceof Spinner) {
                        pParentView.getChildAt(i).setEnabled(false);
                    } else {
                        DeactivateAllChilds((ViewGroup) pParentView.getChildAt(i));
                    }

                } else {
                    pParentView.getChildAt(i).setEnabled(false);
                }
            }
        }
    }

    public static void clearFocus(ViewGroup pParentView){
        // FOCUS_BEFORE_DESCENDANTS plus touch-mode focusability lets the parent take focus itself,
        // which takes it away from a focused child such as an EditText.
        pParentView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        pParentView.setFocusableInTouchMode(true);
        pParentView.requestFocus();
    }

    public static void hideKeyBoard(Context pContext, View pView) {
        InputMethodManager lInputManager = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from pView's window, so pView must be attached; flag 0 hides the
        // keyboard however it was shown.
        lInputManager.hideSoftInputFromWindow(pView.getWindowToken(), 0);
    }

    public static void showKeyBoard(Context pContext, View pView) {
        InputMethodManager mgr = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a soft request, and pView should hold focus for the keyboard to open on
        // it.
        mgr.showSoftInput(pView, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyBoard(Context pContext) {
        InputMethodManager imm = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state instead of only showing, so calling it while the
        // keyboard is up can hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void setScrollViewActionOnListView(ListView pListView) {
        pListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Only down and up change interception; moves and other actions fall straight
                // through to the list.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                // Returning true marks the event consumed once the list has handled it directly,
                // so it is not passed on to other handlers.
                return true;
            }
        });
    }
}
