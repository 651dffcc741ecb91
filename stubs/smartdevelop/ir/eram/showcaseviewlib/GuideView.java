// Stand-in for ShowCaseView's GuideView: a dimmed overlay with a title and text box beside a target view.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {
    private final View targetView;
    private final DismissType dismissType;
    private final GuideListener guideListener;
    private final LinearLayout box;
    private final float density;
    private boolean dismissed;

    private GuideView(Context context, View targetView, String title, String contentText,
                      DismissType dismissType, GuideListener guideListener) {
        super(context);
        this.targetView = targetView;
        this.dismissType = dismissType;
        this.guideListener = guideListener;
        density = context.getResources().getDisplayMetrics().density;
        // Dims the whole screen, the target included, unlike the library, which leaves the target
        // clear in a highlighted cut-out.
        setBackgroundColor(0xB3000000);

        int pad = (int) (12 * density);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(titleView);

        TextView contentView = new TextView(context);
        contentView.setText(contentText);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setTextSize(14);
        box.addView(contentView);

        addView(box, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GuideView.this.dismissType == DismissType.anywhere) {
                    dismiss();
                }
            }
        });
    }

    public void show() {
        Activity activity = findActivity(getContext());
        if (activity == null || getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        placeBox(decor);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is taken by the overlay; lifting the finger counts as the dismissing click.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    /**
     * Private in this stub, so the app cannot close the guide itself, unlike the library, where
     * dismiss is public.
     */
    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (guideListener != null) {
            guideListener.onDismiss(targetView);
        }
    }

    // Puts the box below the target when it fits, else above; near the top when the target has no layout yet.
    private void placeBox(ViewGroup decor) {
        int margin = (int) (16 * density);
        int decorWidth = decor.getWidth() > 0 ? decor.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int decorHeight = decor.getHeight() > 0 ? decor.getHeight() : getResources().getDisplayMetrics().heightPixels;
        int maxWidth = Math.max(0, decorWidth - 2 * margin);
        box.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int boxWidth = box.getMeasuredWidth();
        int boxHeight = box.getMeasuredHeight();

        int left = margin;
        int top = 3 * margin;
        if (targetView != null && targetView.getWidth() > 0 && targetView.getHeight() > 0) {
            int[] targetLoc = new int[2];
            int[] decorLoc = new int[2];
            targetView.getLocationOnScreen(targetLoc);
            decor.getLocationOnScreen(decorLoc);
            int targetLeft = targetLoc[0] - decorLoc[0];
            int targetTop = targetLoc[1] - decorLoc[1];
            int targetBottom = targetTop + targetView.getHeight();
            if (targetBottom + margin + boxHeight <= decorHeight) {
                top = targetBottom + margin;
            } else {
                top = Math.max(0, targetTop - margin - boxHeight);
            }
            int centre = targetLeft + targetView.getWidth() / 2;
            left = Math.max(margin, Math.min(centre - boxWidth / 2, decorWidth - margin - boxWidth));
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) box.getLayoutParams();
        params.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = margin;
        box.setLayoutParams(params);
    }

    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private String title;
        private String contentText;
        private DismissType dismissType = DismissType.anywhere;
        private GuideListener guideListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        // Only auto placement exists, so the value needs no storing.
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, targetView, title, contentText, dismissType, guideListener);
        }
    }
}
