/*
 * Builds a vertical menu of styled buttons, text labels and check images inside a RelativeLayout,
 * with every size scaled from the screen height through rel(). addFirstViews must run first: it
 * places a tiny anchor at the top center and a spacer, and each later view is stacked with a BELOW
 * rule against an ID taken from the end of the shared viewIDs list, while left and right variants
 * sit on either side of the anchor at index 0. injectButton appends one ID per plain view and two
 * for check types (button, then image), and remembers the last type so the next call can step back
 * over the image. The crView overloads later rewrite size, margins, text and visibility of views
 * already placed.
 */
package zenvedor.cardashboard2;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// Creates menu buttons based on Buttons and/or TextViews,
// in various sizes, and adds them to a RelativeLayout.

// Buttons can be centered or placed on the left/right,
// each positioned below the previous views.

// Check buttons carry an extra check image, so a
// multiselect menu can be built from them.

public class MyButton extends ContextWrapper {
    // ButtonType
    int TEXT;
    int NRM;
    int NRM_LEFT;
    int NRM_RIGHT;
    int NRM_SP1;
    int NRM_SP2;
    int BG_CHK;
    int BG_CHK_LEFT;
    int BG_CHK_RIGHT;
    int SM_NRM;
    int SM_NRM_LEFT;
    int SM_NRM_RIGHT;
    int SM_CHK;
    int SM_CHK_LEFT;
    int SM_CHK_RIGHT;
    int MED_CHK;
    int MED_CHK_LEFT;
    int MED_CHK_RIGHT;

    /**
     * Counter used only by the constructor to number the button types 0 to 17 in declaration
     * order; it ends at 18. The type fields are instance fields, but every instance assigns the
     * same values, so a type read from one instance matches another.
     */
    int constantIndex;
    /**
     * Read once at construction, so a later change of display size or rotation is not seen by this
     * instance; rel() scales every dimension by this value.
     */
    private int screenHeight;
    /**
     * True when width is at least the height, so a square screen counts as landscape and gets the
     * wider spacer in addFirstViews.
     */
    private boolean landscape;
    /**
     * Type from the previous injectButton call. It starts at 0, which equals TEXT, so the first
     * call never treats a check image as the last view.
     */
    private int buttonType;

    // An array of IDs contains all views.
    // It can be used by an external program by using the method getViewIDs()
    private ArrayList<Integer> viewIDs = new ArrayList<>();

    // Get the list of IDs.
    // Not called internally,
    // can be used externally to adjust an individual ID.
    public ArrayList<Integer> getViewIDs () {
        // Returns the live list itself, not a copy, so adding or removing entries from outside
        // shifts every index that injectButton and getLastViewId compute from the end of the list.
        return viewIDs;
    }


    // ID of the last view.
    public int getLastViewId () {
        // Throws IndexOutOfBoundsException on an empty list, because size() - 1 is then -1; call
        // it only after addFirstViews or injectButton has added a view.
        return viewIDs.get(viewIDs.size() - 1);
    }

    // ID of the view N from the last.
    // 0 = last, 1 = second to last, etc.
    public int getNfromLastViewId (int n) {
        // With three IDs [a, b, c], n = 0 gives c and n = 2 gives a; n = 3 or a negative n that
        // reaches past the end throws IndexOutOfBoundsException.
        return viewIDs.get(viewIDs.size() - 1 - n);
    }


    // Constructor
    public MyButton(Context base) {
        super (base);

        // Each post-increment hands out the current count and then raises it, so TEXT = 0, NRM =
        // 1, and so on up to MED_CHK_RIGHT = 17. Reordering these lines renumbers the types, but
        // comparisons stay correct because all of them go through these same fields.
        constantIndex = 0;
        TEXT = constantIndex++;
        NRM = constantIndex++;
        NRM_LEFT = constantIndex++;
        NRM_RIGHT = constantIndex++;
        NRM_SP1 = constantIndex++;
        NRM_SP2 = constantIndex++;
        BG_CHK = constantIndex++;
        BG_CHK_LEFT = constantIndex++;
        BG_CHK_RIGHT = constantIndex++;
        SM_NRM = constantIndex++;
        SM_NRM_LEFT = constantIndex++;
        SM_NRM_RIGHT = constantIndex++;
        SM_CHK = constantIndex++;
        SM_CHK_LEFT = constantIndex++;
        SM_CHK_RIGHT = constantIndex++;
        MED_CHK = constantIndex++;
        MED_CHK_LEFT = constantIndex++;
        MED_CHK_RIGHT = constantIndex++;

        // Pixel height of the current display metrics; it must be set before rel() is called, and
        // every view size in this class depends on it.
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        landscape =  getResources().getDisplayMetrics().widthPixels >=
                screenHeight;
    }

    /**
     * Seeds viewIDs with two entries and must be called before injectButton, which reads index 0
     * and indexes from the end of the list. Index 0 becomes the horizontal anchor that the left
     * and right button types hug; index 1 is the spacer the first stacked view sits below.
     */
    public void addFirstViews (RelativeLayout rl) {
        TextView tv = new TextView(this);    // Create an anchor for all a top row.
        RelativeLayout.LayoutParams tvLP =
                new RelativeLayout.LayoutParams(
                        (int)(rel(1)),
                        (int)(rel(1)));
        // Top and centered, this one-unit view marks the horizontal middle of the layout. START_OF
        // and END_OF rules for left and right buttons refer to it, so left buttons end at the
        // center line and right buttons begin there.
        tvLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setLayoutParams(tvLP);
        tv.setId(View.generateViewId());
        rl.addView(tv);
        viewIDs.add(tv.getId());    // Save the ID to the array list.

        // And one spacer at the top, with center anchor.
        tv = new TextView(this);
        // The width is 600 scaled units in landscape and 360 in portrait, only one unit tall. At a
        // screen height of 1080, rel(600) is about 945 px. The first injected view goes BELOW this
        // spacer, because it is the last ID in the list.
        tvLP = new RelativeLayout.LayoutParams(
                (int) rel(landscape? 600 : 360),
                (int) rel(1));
        tvLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setLayoutParams(tvLP);
        tv.setId(View.generateViewId());
        rl.addView(tv);
        viewIDs.add(tv.getId());
    }

    // Overload to allow a height spacer.
    public void addFirstViews (RelativeLayout rl, int topHeight) {
        // Same anchor as the one-argument version, so index 0 stays the center anchor; this
        // overload then adds two more views, leaving three IDs before the first button.
        TextView tv = new TextView(this);    // Create an anchor for all a top row.
        RelativeLayout.LayoutParams tvLP =
                new RelativeLayout.LayoutParams(
                        (int)(rel(1)),
                        (int)(rel(1)));
        tvLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setLayoutParams(tvLP);
        tv.setId(View.generateViewId());
        rl.addView(tv);
        viewIDs.add(tv.getId());    // Save the ID to the array list.

        // And one spacer at the top, with left position.
        tv = new TextView(this);
        // A one-unit-wide column whose height is topHeight scaled units, pinned to the top-left,
        // so it pushes everything stacked below it down by that amount without taking visible
        // width.
        tvLP = new RelativeLayout.LayoutParams(
                (int) rel(1),
                (int) rel(topHeight));
        tvLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tv.setLayoutParams(tvLP);
        tv.setId(View.generateViewId());
        rl.addView(tv);
        viewIDs.add(tv.getId());

        // And one spacer below the height spacer, with center anchor.
        tv = new TextView(this);
        tvLP = new RelativeLayout.LayoutParams(
                (int) rel((landscape? 600 : 360)),
                (int) rel(1));
        // Placed BELOW the height spacer (the last ID at this point), so the first injected button
        // starts under the topHeight gap rather than at the very top.
        tvLP.addRule(RelativeLayout.BELOW, getLastViewId());
        tvLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setLayoutParams(tvLP);
        tv.setId(View.generateViewId());
        rl.addView(tv);
        viewIDs.add(tv.getId());
    }

    // routine to add a button
    public void injectButton (RelativeLayout mainLayout,
                              String buttonLabel, int buttonType,
                              boolean... boolValue) {

        // Reassigned in each branch before use; its rules decide where the new view lands relative
        // to views already in viewIDs.
        RelativeLayout.LayoutParams relativeParams;
        // True when the previous call added a check button, which appended both the button and its
        // check image. The BELOW rules then use size - 2 instead of size - 1, so the new view
        // stacks under the button and not under the image, which is aligned inside the button's
        // bottom corner.
        boolean leftRight = false;
        // Stays false for plain types; for check types it picks which drawable the check image
        // loads.
        boolean checkSelect = false;

        // The previous button was a check button, which also added a check image view.
        if ((this.buttonType == BG_CHK) ||
                (this.buttonType == BG_CHK_LEFT) ||
                (this.buttonType == BG_CHK_RIGHT) ||
                (this.buttonType == SM_CHK) ||
                (this.buttonType == SM_CHK_LEFT) ||
                (this.buttonType == SM_CHK_RIGHT) ||
                (this.buttonType == MED_CHK) ||
                (this.buttonType == MED_CHK_LEFT) ||
                (this.buttonType == MED_CHK_RIGHT)) leftRight = true;

        // The previous type must be tested above before it is overwritten here. For check types,
        // the boolean vararg must hold at least one value, or boolValue[0] throws
        // ArrayIndexOutOfBoundsException; extra values are ignored. An unknown type matches no
        // branch and adds nothing, but it still becomes the remembered type.
        this.buttonType = buttonType;

        // A check button requires a boolean value.
        if ( (buttonType == BG_CHK) ||
                (buttonType == BG_CHK_LEFT) ||
                (buttonType == BG_CHK_RIGHT) ||
                (buttonType == SM_CHK) ||
                (buttonType == SM_CHK_LEFT) ||
                (buttonType == SM_CHK_RIGHT) ||
               (buttonType == MED_CHK) ||
               (buttonType == MED_CHK_LEFT) ||
               (buttonType== MED_CHK_RIGHT)
        ) checkSelect = boolValue[0];

        // Centered text label, 330 scaled units wide and as tall as its text, with a larger bottom
        // margin than buttons so the next row starts a little lower.
        if (buttonType == TEXT) {
            TextView tv = new TextView(this);
            relativeParams = new RelativeLayout.LayoutParams(
                    (int) rel(330),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.topMargin = (int) rel(10);
            relativeParams.bottomMargin = (int) rel(15);
            // If the last call was a check button, size - 2 selects that button rather than its
            // image. For example, with list [anchor, spacer, chkButton, chkImage], size 4 minus 2
            // gives index 2.
            relativeParams.addRule(RelativeLayout.BELOW,
                    viewIDs.get( viewIDs.size() -
                            (leftRight? 2 : 1 ) ));
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // The font size passes through rel(), so text scales with the screen height the same
            // way as the view sizes; setText treats the size as raw pixels.
            setText(tv, rel(21), Color.parseColor("#117b96"), buttonLabel, Gravity.CENTER);

            tv.setLayoutParams(relativeParams);
            tv.setPadding(0, 0, 0, 0);
            tv.setId(View.generateViewId());
            mainLayout.addView(tv);
            // Every label shares the tag "text", unlike buttons, which are tagged with their own
            // label.
            tv.setTag("text");
            viewIDs.add(tv.getId());
        }

        else if ((buttonType == NRM) ||
                  (buttonType == NRM_LEFT) ||
                  (buttonType == NRM_RIGHT)) {
            // Plain button 215 units wide with centered text. LEFT and RIGHT variants are meant as
            // a pair on one row, LEFT first and RIGHT immediately after.
            Button bt = new Button(this);
            relativeParams = new RelativeLayout.LayoutParams(
                    (int) rel(215),
                    (int) rel(35));
            relativeParams.topMargin = (int) rel(10);

            // Normal center button.
            if (buttonType == NRM) {
                // Centered variant: only the BELOW rule sets its row, so it starts a new row under
                // the last view.
                relativeParams.addRule(RelativeLayout.BELOW,
                        viewIDs.get(viewIDs.size() - (leftRight? 2 : 1 )));
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            // Left, totally relative to first button, regardless of how many.
            else if (buttonType == NRM_LEFT) {
                relativeParams.addRule(RelativeLayout.BELOW,
                        viewIDs.get(viewIDs.size() - (leftRight? 2 : 1)));
                // START_OF the center anchor at index 0 puts the button's end edge at the middle
                // of the screen, whatever rows already exist. The right margin keeps a gap of 5
                // scaled units from the center.
                relativeParams.addRule(RelativeLayout.START_OF, viewIDs.get(0));
                relativeParams.rightMargin = (int) rel(5);
            }
            // Right, totally relative to first button, regardless of how many.
            else if (buttonType == NRM_RIGHT) {
                // The RIGHT button must share the LEFT button's row, so it goes BELOW the same
                // view the LEFT one did. After a plain LEFT, that view is one step further back
                // (size - 2). After a check-type LEFT, which added a button and an image, it is
                // size - 3.
                relativeParams.addRule(RelativeLayout.BELOW,
                        viewIDs.get(viewIDs.size() - (leftRight? 3 : 2)));
                relativeParams.addRule(RelativeLayout.END_OF, viewIDs.get(0));
                relativeParams.leftMargin = (int) rel(5);
             }

            setText(bt, rel(18), Color.parseColor("#117b96"), buttonLabel, Gravity.CENTER);

            bt.setLayoutParams(relativeParams);

            // Rounded background with 8-unit corners in white at partial alpha (0xCC in the ARGB
            // string); it replaces the platform button background, so default press styling is not
            // applied.
            GradientDrawable shape1 = new GradientDrawable();
            shape1.setCornerRadius(rel(8));
            shape1.setColor(Color.parseColor("#CCFFFFFF"));
            bt.setBackground(shape1);

            bt.setPadding(0, 0, 0, 0);
            bt.setId(View.generateViewId());
            mainLayout.addView(bt);
            // The tag is the raw label, without the leading space some types add to the displayed
            // text, so lookups by tag use the label as passed in.
            bt.setTag(buttonLabel);
            viewIDs.add(bt.getId());
        }

        else if (buttonType == NRM_SP1) {
            // Wider centered button (300 units) with start-aligned text and a leading space as an
            // inset; NRM_SP2 below builds the same layout.
            Button bt = new Button(this);
            relativeParams = new RelativeLayout.LayoutParams(
                    (int) rel(300),
                    (int) rel(35));
            relativeParams.topMargin = (int) rel(10);
            relativeParams.addRule(RelativeLayout.BELOW,
                     viewIDs.get(viewIDs.size() - (leftRight? 2 : 1)));
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // Gravity.START | CENTER_VERTICAL left-aligns the text and centers it vertically; the
            // prepended space stands in for the left padding that setPadding zeroes below.
            setText(bt, rel(18), Color.parseColor("#117b96"), " " + buttonLabel, Gravity.START | Gravity.CENTER_VERTICAL);

            bt.setLayoutParams(relativeParams);

            GradientDrawable shape1 = new GradientDrawable();
            shape1.setCornerRadius(rel(8));
            shape1.setColor(Color.parseColor("#CCFFFFFF"));
            bt.setBackground(shape1);

            bt.setPadding(0, 0, 0, 0);
            bt.setId(View.generateViewId());
            mainLayout.addView(bt);
            bt.setTag(buttonLabel);
            viewIDs.add(bt.getId());
        }

        else if (buttonType == NRM_SP2) {
            // Same 300-unit centered button with start-aligned text as NRM_SP1; it takes no left
            // or right variant.
            Button bt = new Button(this);
            relativeParams = new RelativeLayout.LayoutParams(
                    (int) rel(300),
                    (int) rel(35));
            relativeParams.topMargin = (int) rel(10);
            relativeParams.addRule(RelativeLayout.BELOW,
                    viewIDs.get(viewIDs.size() - (leftRight? 2 : 1)));
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            setText(bt, rel(18), Color.parseColor("#117b96"), " " + buttonLabel, Gravity.START | Gravity.CENTER_VERTICAL);

            bt.setLayoutParams(relativeParams);

            GradientDrawable shape1 = new GradientDrawable();
            shape1.setCornerRadius(rel(8));
            shape1.setColor(Color.parseColor("#CCFFFFFF"));
            bt.setBackground(shape1);

            bt.setPadding(0, 0, 0, 0);
            bt.setId(View.generateViewId());
            mainLayout.addView(bt);
            bt.setTag(buttonLabel);
            viewIDs.add(bt.getId());
        }

        else if ((buttonType == BG_CHK) ||
                (buttonType == BG_CHK_LEFT) ||
                (buttonType == BG_CHK_RIGHT)) {
            // Large check button, 275 units wide. It adds two views, the button and then a check
            // image, so the next call steps back over the image through leftRight.
            Button bt = new Button(this);
            relativeParams = new RelativeLayout.LayoutParams(
                    (int) rel(275),
                    (int) rel(35));
            relativeParams.topMargin = (int) rel(10);

            // Normal center button.
            if (buttonType == BG_CHK) {
                relativeParams.addRule(RelativeLayout.BELOW,
                         viewIDs.get(viewIDs.size() - (leftRight? 2 : 1)));
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            // Left, totally relative to first button, regardless of how many.
            else if (buttonType == BG_CHK_LEFT) {
                relativeParams.addRule(RelativeLayout.BELOW,
                         viewIDs.get(viewIDs.size() - (leftRight? 2 : 1)));
                relativeParams.addRule(RelativeLayout.START_OF, viewIDs.get(0));
                relativeParams.rightMargin = (int) rel(5);
            }
            // Right, totally relative to first button, regardless of how many.
            else if (buttonType == BG_CHK_RIGHT) {
                relativeParams.addRule(RelativeLayout.BELOW,
                         viewIDs.get(viewIDs.size() - (leftRight? 3 : 2)));
                relativeParams.addRule(RelativeLayout.END_OF, viewIDs.get(0));
                relativeParams.leftMargin = (int) rel(5);
             }

            setText(bt, rel(18), Color.parseColor("#117b96"), " " + buttonLabel, Gravity.START | Gravity.CENTER_VERTICAL);

            bt.setLayoutParams(relativeParams);

            GradientDrawable shape1 = new GradientDrawable();
            shape1.setCornerRadius(rel(8));
            shape1.setColor(Color.parseColor("#CCFFFFFF"));
            bt.setBackground(shape1);

            bt.setPadding(0, 0, 0, 0);
            bt.setId(View.generateViewId());
            mainLayout.addView(bt);
            bt.setTag(buttonLabel);
            viewIDs.add(bt.getId());

            // The check image is added after its button so that it draws above it, and so that its
            // ID is last in the list. That ordering is what the leftRight offset in the next call
            // relies on.
            ImageView iv = new ImageView(this);
            relativeParams = new RelativeLayout.LayoutParams(
                    (int) rel(65.230995f),
                    (int) rel(41));
            // Aligned to the button's bottom and end edges; the negative margins below move it 3
            // units lower and 11 units past the end, so it overhangs the button's bottom-right
            // corner.
            relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, bt.getId());
            relativeParams.addRule(RelativeLayout.ALIGN_END, bt.getId());
            relativeParams.bottomMargin = (int) rel(-3);
            relativeParams.rightMargin = (int) rel(-11);
            iv.setLayoutParams(relativeParams);
            // fit() makes Picasso resize the drawable to the view's measured bounds, so the image
            // size is set by the layout params above. checkSelect decides the initial checked or
            // unchecked picture.
            Picasso.get().load(checkSelect? R.drawable.checkyes : R.drawable.checkno).fit().into(iv);
            iv.setPadding(0, 0, 0, 0);
            iv.setId(View.generateViewId());
            mainLayout.addView(iv);
            // The image tag is the button's label plus "_check", which ties each image to its
            // button by tag.
            iv.setTag(buttonLabel + "_check");
            viewIDs.add(iv.getId());

        }

        else if ((buttonType == SM_NRM) ||
                (buttonType == SM_NRM_LEFT) ||
                (buttonType == SM_NRM_RIGHT)) {
            // Small plain button, 130 units wide, with centered text and no check image, so it
            // adds one ID. Two small buttons fit side by side around the center anchor.
            Button bt = new Button(this);
            relativeParams = new RelativeLayout.LayoutParams(
                    (int) rel(130),
                    (int) rel(35));
            relativeParams.topMargin = (int) rel(10);

            // Normal center button.
            if (buttonType == SM_NRM) {
                relativeParams.addRule(RelativeLayout.BELOW,
                         viewIDs.get(viewIDs.size() - (leftRight? 2 : 1)));
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            // Left, totally relative to first button, regardless of how many.
            else if (buttonType == SM_NRM_LEFT) {
                relativeParams.addRule(RelativeLayout.BELOW,
                         viewIDs.get(viewIDs.size() - (leftRight? 2 : 1)));
                relativeParams.addRule(RelativeLayout.START_OF, viewIDs.get(0));
                relativeParams.rightMargin = (int) rel(5);
            }
            // Right, totally relative to first button, regardless of how many.
            else if (buttonType == SM_NRM_RIGHT) {
                relativeParams.addRule(RelativeLayout.BELOW,
                         viewIDs.get(viewIDs.size() - (leftRight? 3 : 2)));
                relativeParams.addRule(RelativeLayout.END_OF, viewIDs.get(0));
                relativeParams.leftMargin = (int) rel(5);
             }

            setText(bt, rel(18), Color.parseColor("#117b96"), buttonLabel, Gravity.CENTER);

            bt.setLayoutParams(relativeParams);

            GradientDrawable shape1 = new GradientDrawable();
            shape1.setCornerRadius(rel(8));
            shape1.setColor(Color.parseColor("#CCFFFFFF"));
            bt.setBackground(shape1);

            bt.setPadding(0, 0, 0, 0);
            bt.setId(View.generateViewId());
            mainLayout.addView(bt);
            bt.setTag(buttonLabel);
            viewIDs.add(bt.getId());
        }

        else if ((buttonType == SM_CHK) ||
                (buttonType == SM_CHK_LEFT) ||
                (buttonType == SM_CHK_RIGHT)) {
            // Small check button, 130 units wide, built like the large check button but narrower.
            // The same 65-unit image overhangs its end corner, and it adds two IDs.
            Button bt = new Button(this);
            relativeParams = new RelativeLayout.LayoutParams(
                    (int) rel(130),
                    (int) rel(35));
            relativeParams.topMargin = (int) rel(10);

            // Normal center button.
            if (buttonType == SM_CHK) {
                relativeParams.addRule(RelativeLayout.BELOW,
                         viewIDs.get(viewIDs.size() - (leftRight? 2 : 1)));
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            // Left, totally relative to first button, regardless of how many.
            else if (buttonType == SM_CHK_LEFT) {
                relativeParams.addRule(RelativeLayout.BELOW,
                         viewIDs.get(viewIDs.size() - (leftRight? 2 : 1)));
                relativeParams.addRule(RelativeLayout.START_OF, viewIDs.get(0));
                relativeParams.rightMargin = (int) rel(5);
            }
            // Right, totally relative to first button, regardless of how many.
            else if (buttonType == SM_CHK_RIGHT) {
                relativeParams.addRule(RelativeLayout.BELOW,
                        viewIDs.get(viewIDs.size() - (leftRight? 3 : 2)));
                relativeParams.addRule(RelativeLayout.END_OF, viewIDs.get(0));
                relativeParams.leftMargin = (int) rel(5);
             }

            setText(bt, rel(18), Color.parseColor("#117b96"), " " + buttonLabel, Gravity.START | Gravity.CENTER_VERTICAL);

            bt.setLayoutParams(relativeParams);

            GradientDrawable shape1 = new GradientDrawable();
            shape1.setCornerRadius(rel(8));
            shape1.setColor(Color.parseColor("#CCFFFFFF"));
            bt.setBackground(shape1);

            bt.setPadding(0, 0, 0, 0);
            bt.setId(View.generateViewId());
            mainLayout.addView(bt);
            bt.setTag(buttonLabel);
            viewIDs.add(bt.getId());

            // The image keeps the same absolute size as on the wider buttons, so on this narrower
            // button it covers a larger share of the width.
            ImageView iv = new ImageView(this);
            relativeParams = new RelativeLayout.LayoutParams(
                    (int) rel(65.230995f),
                    (int) rel(41));
            relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, bt.getId());
            relativeParams.addRule(RelativeLayout.ALIGN_END, bt.getId());
            relativeParams.bottomMargin = (int) rel(-3);
            relativeParams.rightMargin = (int) rel(-11);
            iv.setLayoutParams(relativeParams);
            Picasso.get().load(checkSelect? R.drawable.checkyes : R.drawable.checkno).fit().into(iv);
            iv.setPadding(0, 0, 0, 0);
            iv.setId(View.generateViewId());
            mainLayout.addView(iv);
            iv.setTag(buttonLabel + "_check");
            viewIDs.add(iv.getId());

        }

        else if (( buttonType == MED_CHK) ||
                ( buttonType == MED_CHK_LEFT) ||
                ( buttonType == MED_CHK_RIGHT)) {
            // Medium check button, 180 units wide; placement, image and two-ID bookkeeping match
            // the other check types.
            Button bt = new Button(this);
            relativeParams = new RelativeLayout.LayoutParams(
                    (int) rel(180),
                    (int) rel(35));
            relativeParams.topMargin = (int) rel(10);
            // Normal center button.
            if (buttonType == MED_CHK) {
                relativeParams.addRule(RelativeLayout.BELOW,
                         viewIDs.get(viewIDs.size() - (leftRight? 2 : 1)));
                relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            // Left, totally relative to first button, regardless of how many.
            else if (buttonType == MED_CHK_LEFT) {
                relativeParams.addRule(RelativeLayout.BELOW,
                         viewIDs.get(viewIDs.size() - (leftRight? 2 : 1)));
                relativeParams.addRule(RelativeLayout.START_OF, viewIDs.get(0));
                relativeParams.rightMargin = (int) rel(5);
            }
            // Right, totally relative to first button, regardless of how many.
            else if (buttonType == MED_CHK_RIGHT) {
                relativeParams.addRule(RelativeLayout.BELOW,
                         viewIDs.get(viewIDs.size() - (leftRight? 3 : 2)));
                relativeParams.addRule(RelativeLayout.END_OF, viewIDs.get(0));
                relativeParams.leftMargin = (int) rel(5);
             }

            setText(bt, rel(18), Color.parseColor("#117b96"), " " + buttonLabel, Gravity.START | Gravity.CENTER_VERTICAL);

            bt.setLayoutParams(relativeParams);

            GradientDrawable shape1 = new GradientDrawable();
            shape1.setCornerRadius(rel(8));
            shape1.setColor(Color.parseColor("#CCFFFFFF"));
            bt.setBackground(shape1);

            bt.setPadding(0, 0, 0, 0);
            bt.setId(View.generateViewId());
            mainLayout.addView(bt);
            bt.setTag(buttonLabel);
            viewIDs.add(bt.getId());

            // Added last so that it stays the final ID in viewIDs, as the leftRight logic in the
            // next injectButton call expects.
            ImageView iv = new ImageView(this);
            relativeParams = new RelativeLayout.LayoutParams(
                    (int) rel(65.230995f),
                    (int) rel(41));
            relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, bt.getId());
            relativeParams.addRule(RelativeLayout.ALIGN_END, bt.getId());
            relativeParams.bottomMargin = (int) rel(-3);
            relativeParams.rightMargin = (int) rel(-11);
            iv.setLayoutParams(relativeParams);
            Picasso.get().load(checkSelect? R.drawable.checkyes : R.drawable.checkno).fit().into(iv);
            iv.setPadding(0, 0, 0, 0);
            iv.setId(View.generateViewId());
            mainLayout.addView(iv);
            iv.setTag(buttonLabel + "_check");
            viewIDs.add(iv.getId());

        }


    }

    // Routines to resize and reposition existing views.
    public void crView (Button bt,
                        String str,
                        float txtsize,
                        int color,
                        int gravity,
                        float width, float height,
                        float leftpad, float toppad,
                        float rightpad, float bottompad,
                        boolean visibleView) {

        // Resizes and restyles a button already in a RelativeLayout. Text size and the four
        // margins go through rel(), but width and height are cast straight to pixels, so callers
        // pass final pixel values, or constants such as WRAP_CONTENT, for those two.
        setText(bt, rel(txtsize), color, str, gravity);
        RelativeLayout.LayoutParams tvLP =
                (RelativeLayout.LayoutParams) bt.getLayoutParams();
        // The cast in the line above throws ClassCastException unless the button's parent is a
        // RelativeLayout; (int) truncates the width, so 97.9 becomes 97.
        tvLP.width = (int)width;
        tvLP.height = (int)height;
        tvLP.topMargin = (int)rel(toppad);
        tvLP.leftMargin = (int)rel(leftpad);
        tvLP.rightMargin = (int)rel(rightpad);
        tvLP.bottomMargin = (int)rel(bottompad);

        bt.setLayoutParams(tvLP);

        // Passing false hides the view but keeps its space in the layout; passing true leaves the
        // current visibility unchanged rather than making the view visible.
        if (!visibleView)
            bt.setVisibility(View.INVISIBLE);
    }

    /**
     * Same geometry update as the version above without touching the text. A Button argument picks
     * this overload over the TextView one because Button is the more specific type.
     */
    public void crView (Button bt, float width, float height,
                        float leftpad, float toppad,
                        float rightpad, float bottompad,
                        boolean visibleView) {

        RelativeLayout.LayoutParams tvLP =
                (RelativeLayout.LayoutParams) bt.getLayoutParams();
        tvLP.width = (int) width;
        tvLP.height = (int) height;
        tvLP.topMargin = (int) rel(toppad);
        tvLP.leftMargin = (int) rel(leftpad);
        tvLP.rightMargin = (int) rel(rightpad);
        tvLP.bottomMargin = (int) rel(bottompad);

        bt.setLayoutParams(tvLP);

        if (!visibleView)
            bt.setVisibility(View.INVISIBLE);
    }

    /**
     * The general View version, reached by views that match no more specific overload; width and
     * height are raw pixels and margins are scaled.
     */
    public void crView (View vw, float width, float height,
                        float leftpad, float toppad,
                        float rightpad, float bottompad,
                        boolean visibleView) {

        RelativeLayout.LayoutParams tvLP =
                (RelativeLayout.LayoutParams) vw.getLayoutParams();
        tvLP.width = (int)width;
        tvLP.height = (int)height;
        tvLP.topMargin = (int)rel(toppad);
        tvLP.leftMargin = (int)rel(leftpad);
        tvLP.rightMargin = (int)rel(rightpad);
        tvLP.bottomMargin = (int)rel(bottompad);

        vw.setLayoutParams(tvLP);

        if (!visibleView)
            vw.setVisibility(View.INVISIBLE);
    }

    /**
     * TextView version that always centers the text; its font size in scaled units is converted by
     * rel() before setText.
     */
    public void crView (TextView tv, String str, float fSize, int color,
                        float width, float height,
                        float leftpad, float toppad,
                        float rightpad, float bottompad,
                        boolean visibleView) {

        setText(tv, rel(fSize), color, str, Gravity.CENTER);
        RelativeLayout.LayoutParams tvLP =
                (RelativeLayout.LayoutParams) tv.getLayoutParams();
        tvLP.width = (int)width;
        tvLP.height = (int)height;
        tvLP.topMargin = (int)rel(toppad);
        tvLP.leftMargin = (int)rel(leftpad);
        tvLP.rightMargin = (int)rel(rightpad);
        tvLP.bottomMargin = (int)rel(bottompad);

        tv.setLayoutParams(tvLP);

        if (!visibleView)
            tv.setVisibility(View.INVISIBLE);
    }

    /**
     * Like the version above, but with caller-chosen gravity, and the text is applied after the
     * layout params instead of before.
     */
    public void crView (TextView tv, String str, float fSize, int color, int gravity,
                        float width, float height,
                        float leftpad, float toppad,
                        float rightpad, float bottompad,
                        boolean visibleView) {

        RelativeLayout.LayoutParams tvLP =
                (RelativeLayout.LayoutParams) tv.getLayoutParams();
        tvLP.width = (int)width;
        tvLP.height = (int)height;
        tvLP.topMargin = (int)rel(toppad);
        tvLP.leftMargin = (int)rel(leftpad);
        tvLP.rightMargin = (int)rel(rightpad);
        tvLP.bottomMargin = (int)rel(bottompad);

        tv.setLayoutParams(tvLP);

        if (!visibleView)
            tv.setVisibility(View.INVISIBLE);

        setText(tv, rel(fSize), color, str, gravity);
    }

    /**
     * Geometry-only update for a TextView, sharing the same rule of raw width and height with
     * scaled margins.
     */
    public void crView (TextView tv, float width, float height,
                        float leftpad, float toppad,
                        float rightpad, float bottompad,
                        boolean visibleView) {

        RelativeLayout.LayoutParams tvLP =
                (RelativeLayout.LayoutParams) tv.getLayoutParams();
        tvLP.width = (int)width;
        tvLP.height = (int)height;
        tvLP.topMargin = (int)rel(toppad);
        tvLP.leftMargin = (int)rel(leftpad);
        tvLP.rightMargin = (int)rel(rightpad);
        tvLP.bottomMargin = (int)rel(bottompad);

        tv.setLayoutParams(tvLP);

        if (!visibleView)
            tv.setVisibility(View.INVISIBLE);
    }

    /**
     * Geometry-only update for an image in a RelativeLayout; the cast throws if its parent uses
     * another kind of layout params.
     */
    public void crView (ImageView iv, float width, float height,
                        float leftpad, float toppad,
                        float rightpad, float bottompad,
                        boolean visibleView) {

        RelativeLayout.LayoutParams ivLP =
                (RelativeLayout.LayoutParams) iv.getLayoutParams();
        ivLP.width = (int)width;
        ivLP.height = (int)height;
        ivLP.topMargin = (int)rel(toppad);
        ivLP.leftMargin = (int)rel(leftpad);
        ivLP.rightMargin = (int)rel(rightpad);
        ivLP.bottomMargin = (int)rel(bottompad);

        iv.setLayoutParams(ivLP);

        if (!visibleView)
            iv.setVisibility(View.INVISIBLE);
    }

    /**
     * For an image whose parent is a LinearLayout: it casts to LinearLayout.LayoutParams and
     * otherwise applies the same raw size, scaled margins and visibility rule.
     */
    public void crView (ImageView iv, float width, float height,
                        float leftpad, float toppad,
                        float rightpad, float bottompad,
                        boolean visibleView, boolean linearLayout) {

        LinearLayout.LayoutParams ivLP =
                (LinearLayout.LayoutParams) iv.getLayoutParams();
        ivLP.width = (int)width;
        ivLP.height = (int)height;
        ivLP.topMargin = (int)rel(toppad);
        ivLP.leftMargin = (int)rel(leftpad);
        ivLP.rightMargin = (int)rel(rightpad);
        ivLP.bottomMargin = (int)rel(bottompad);

        iv.setLayoutParams(ivLP);

        if (!visibleView)
            iv.setVisibility(View.INVISIBLE);
    }

    void setText (TextView tv, float fSize, int color, String str, int gravity) {
        // Every styled view gets the regular sans-serif typeface, created again on each call.
        Typeface tfmp = Typeface.create("sans-serif", Typeface.NORMAL);
        // The size is taken as raw pixels, not sp, so the system font-scale setting does not
        // change it; callers pass a value already run through rel().
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
        tv.setText(str);
        tv.setTextColor(color);
        tv.setGravity(gravity);
        tv.setTypeface(tfmp);
    }

    // Scale a size relative to the screen height.
    float rel (float sizeDim) {
        // Sizes are given in units where 0.001458333 of the screen height is one unit. At a height
        // of 1080 one unit is 1.575 px, so rel(35) gives 55.125 and callers cast it to 55. At 1920
        // one unit is about 2.8 px and rel(35) comes to just under 98, which truncates to 97.
        return ((sizeDim * .001458333f) * screenHeight);
    }

}
