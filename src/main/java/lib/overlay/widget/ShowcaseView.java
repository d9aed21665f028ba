/*
 * A full-screen FrameLayout that is added over the activity's decor view and draws a dim layer
 * with a circular hole. show computes the hole from the focus view's window position, places the
 * title relative to it, then attaches the overlay; dismiss detaches it. Both report to a single
 * dismiss listener, which is how ShowcaseQueue chains views. The showing flag keeps show and
 * dismiss from repeating. Show-once state is written to a private SharedPreferences file at the
 * moment the view is shown.
 */
package lib.overlay.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.traverous.R;

/**
 * A one-screen hint: an overlay on the activity's decor view that dims the screen except for a
 * circle around the focused view, with a title beside the circle. A tap anywhere dismisses it.
 * A view built with {@link Builder#showOnce(String)} is shown at most once: its id is recorded in
 * SharedPreferences when it shows, and later it is skipped.
 */
public class ShowcaseView extends FrameLayout {

    /**
     * SharedPreferences file whose keys are show-once ids, set to true once shown.
     */
    private static final String PREFS = "showcase_views";

    private final Activity activity;
    private final String title;
    private final View focusView;
    private final String showOnceId;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    /**
     * Hole centre and radius in the decor view's coordinates; a radius of 0 means no hole.
     */
    private float holeX;
    private float holeY;
    private float holeRadius;
    /**
     * Guards against adding the overlay twice and against notifying the listener twice.
     */
    private boolean showing;
    /** Told when this view has been dismissed, or skipped because it was shown before. */
    private CompletionListener dismissListener;

    private ShowcaseView(Builder builder) {
        super(builder.activity);
        this.activity = builder.activity;
        this.title = builder.title;
        this.focusView = builder.focusView;
        this.showOnceId = builder.showOnceId;
        // FrameLayout skips onDraw by default; without this the dim layer would never be drawn.
        setWillNotDraw(false);
        // Clickable so that touches stop here instead of reaching the views underneath, and any
        // tap dismisses.
        setClickable(true);
        dimPaint.setColor(ContextCompat.getColor(activity, R.color.showcase_dim));
        // EVEN_ODD leaves the area where the circle overlaps the rectangle unfilled, which is what
        // opens the hole.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        setOnClickListener(v -> dismiss());
    }

    void setDismissListener(CompletionListener listener) {
        this.dismissListener = listener;
    }

    /** Whether this view was already shown once (only for a view built with showOnce). */
    private boolean wasShown() {
        return showOnceId != null && prefs(activity).getBoolean(showOnceId, false);
    }

    /**
     * Adds the overlay to the activity's decor view. A show-once view that was shown before, or
     * an activity that is finishing, is skipped: the dismiss listener hears of it at once.
     */
    public void show() {
        if (showing) return;
        // A skipped view still notifies the listener, so a queue moves on instead of stopping.
        if (wasShown() || activity.isFinishing()) {
            notifyDismissed();
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Must come before addTitle, which reads holeY and holeRadius to choose where the title
        // goes.
        placeHole(decor);
        addTitle(decor);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        if (showOnceId != null) {
            // Recorded when the view is shown rather than when it is dismissed, so even an overlay
            // that never gets dismissed is not shown again.
            prefs(activity).edit().putBoolean(showOnceId, true).apply();
        }
    }

    /** Removes the overlay and tells the dismiss listener. */
    public void dismiss() {
        if (!showing) return;
        showing = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        notifyDismissed();
    }

    private void notifyDismissed() {
        if (dismissListener != null) {
            dismissListener.onComplete();
        }
    }

    /** The circle around the focused view, in the decor view's coordinates; none without one. */
    private void placeHole(View decor) {
        holeRadius = 0;
        // A focus view of size zero, for example one not yet laid out, leaves the radius at 0 and
        // so gives no hole.
        if (focusView == null || focusView.getWidth() == 0 || focusView.getHeight() == 0) return;
        int[] focusLocation = new int[2];
        int[] decorLocation = new int[2];
        focusView.getLocationInWindow(focusLocation);
        decor.getLocationInWindow(decorLocation);
        // Focus view at window (100, 300), 80 × 40 in size, decor at (0, 0): the centre is (140,
        // 320) and the radius is 40 + dp(8).
        holeX = focusLocation[0] - decorLocation[0] + focusView.getWidth() / 2f;
        holeY = focusLocation[1] - decorLocation[1] + focusView.getHeight() / 2f;
        holeRadius = Math.max(focusView.getWidth(), focusView.getHeight()) / 2f + dp(8);
    }

    /** The title goes below the circle when the circle is in the top half, else above it. */
    private void addTitle(View decor) {
        if (title == null) return;
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setGravity(Gravity.CENTER);
        int margin = dp(16);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        int height = decor.getHeight();
        if (holeRadius == 0) {
            params.gravity = Gravity.CENTER;
        } else if (holeY < height / 2f) {
            params.gravity = Gravity.TOP;
            // Top margin is the circle's bottom edge plus margin, so the title starts just below
            // the hole.
            params.topMargin = (int) (holeY + holeRadius) + margin;
        } else {
            params.gravity = Gravity.BOTTOM;
            // height - holeY + holeRadius is the distance from the circle's top edge to the bottom
            // of the screen: with height 2000, holeY 1500 and radius 60 it is 560 px, plus margin.
            params.bottomMargin = (int) (height - holeY + holeRadius) + margin;
        }
        addView(titleView, params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so the rectangle follows the current size.
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (holeRadius > 0) {
            dimPath.addCircle(holeX, holeY, holeRadius, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);
        // Children, including the title, are drawn after onDraw, so they appear above the dim
        // layer.
        super.onDraw(canvas);
    }

    private int dp(float value) {
        // Converts dp to pixels for the current density: at density 2.0, dp(8) is 16 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Collects the constructor's values; all are optional except the activity.
     */
    public static class Builder {

        private final Activity activity;
        private String title;
        private View focusView;
        private String showOnceId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** The view to leave uncovered; without one the whole screen is dimmed. */
        public Builder focusOn(View view) {
            this.focusView = view;
            return this;
        }

        /** Shows the view only the first time for this id. */
        public Builder showOnce(String id) {
            this.showOnceId = id;
            return this;
        }

        public ShowcaseView build() {
            return new ShowcaseView(this);
        }
    }
}
