/*
 * Places one draggable, scalable image on a RelativeLayout and, when asked, adds a label button
 * with plus and minus buttons that resize it. Positions are fractions of the layout width w (for
 * x) and height h (for y), while both sizes are fractions of h only, so the image keeps its aspect
 * on any screen shape. A master image drags and scales a linked slave image along with it; slaves
 * get no touch handler and move only through their master. getX, getY and getSize read back the
 * current center and size in the same fractional units.
 */
package zenvedor.cardashboard2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

// This is quite complex class
// its for generating concrete View
// with display image, buttons, flexibility of scaling etc

public class Transformation {

    private Context ctx;
    private boolean isSlave;
    private boolean haveButtons;
    private boolean isMaster;
    private String buttonPos;
    /**
     * Layout width and height in pixels; every fraction is multiplied by one of these.
     */
    private float h;
    private float w;
    private float max, min;

    private String text;


    /**
     * Image size as fractions of h; initSizeY is also the baseline that size is divided by to get
     * the scale factor.
     */
    private float initSizeX;
    private float initSizeY;

    /**
     * Master's position in fractions, read once by scale to move this slave's pivot.
     */
    private float masterPosX;
    private float masterPosY;

    private RelativeLayout layout;
    private String picPng;

    private boolean move;
    private ImageView image;
    /**
     * Offset between the finger and the image translation at ACTION_DOWN, so the grabbed point
     * stays under the finger while dragging; the Slave pair does the same for the slave image.
     */
    private float dx, dy;
    private float dxSlave, dySlave;

    /**
     * Current size in fractions of h, changed in steps by the plus and minus buttons; stays 0 when
     * there are no buttons.
     */
    private float size;
    private float initPosX, initPosY;
    private Transformation slaveTransformation;
    private boolean first = true;

    private int picResId;
    /**
     * Pixels by which the image is wider than the layout, 0 otherwise.
     */
    private float diff = 0;

    /**
     * Collects the options for a Transformation. build() creates and adds the views at once, so
     * every option must be set before calling it.
     */
    public static class TransformationBuilder {

        private Context ctx;
        private boolean isSlave;
        private boolean haveButtons;
        private boolean isMaster;
        private String buttonPos;
        private float h;
        private float w;
        private float max, min;
        private String text;

        private float initPosX, initPosY, initSizeX, initSizeY;
        private float masterPosX, masterPosY;

        private int picResId;
        private String picPng;
        private Transformation slaveTransformation;
        private RelativeLayout layout;

        TransformationBuilder(Context ctx, RelativeLayout layout, float w, float h) {
            this.ctx = ctx;
            this.layout = layout;
            this.h = h;
            this.w = w;

        }

        public TransformationBuilder withPosition(float initPosX, float initPosY) {
            this.initPosX = initPosX;
            this.initPosY = initPosY;
            return this;
        }

        public TransformationBuilder withSize(float initSizeX, float initSizeY) {
            this.initSizeX = initSizeX;
            this.initSizeY = initSizeY;
            return this;
        }

        public TransformationBuilder isSlave(float masterPosX, float masterPosY) {
            this.masterPosX = masterPosX;
            this.masterPosY = masterPosY;
            isSlave = true;
            return this;
        }

        public TransformationBuilder withSlave(Transformation slaveTransformation) {
            this.slaveTransformation = slaveTransformation;
            isMaster = true;
            return this;
        }

        /**
         * Marks this as a master with no slave yet. setSlave must then be called before the image
         * is touched or resized, because both of those paths use slaveTransformation.
         */
        public TransformationBuilder withSlaveAfter() {
            isMaster = true;
            return this;
        }

        /**
         * buttonPos should be one of the five strings tested in generateView; text is the label
         * shown on the middle button.
         */
        public TransformationBuilder withButtons(String buttonPos, String text, float min, float max) {
            this.buttonPos = buttonPos;
            this.text = text;
            this.haveButtons = true;
            this.min = min; // min size
            this.max = max; // max size
            return this;
        }

        public TransformationBuilder withResId(int picResId) {
            this.picResId = picResId;
            return this;
        }

        public TransformationBuilder withPicPng(String picPng) {
            this.picPng = picPng;
            return this;
        }


        public Transformation build() {
            return new Transformation(this);
        }
    }

    private Transformation(TransformationBuilder builder) {
        this.isMaster = builder.isMaster;
        this.isSlave = builder.isSlave;
        this.haveButtons = builder.haveButtons;
        this.buttonPos = builder.buttonPos;
        this.picResId = builder.picResId;
        this.picPng = builder.picPng;
        this.text = builder.text;
        this.ctx = builder.ctx;
        this.min = builder.min;
        this.max = builder.max;

        this.initPosX = builder.initPosX;
        this.initPosY = builder.initPosY;

        this.initSizeX = builder.initSizeX;
        this.initSizeY = builder.initSizeY;

        this.masterPosX = builder.masterPosX;
        this.masterPosY = builder.masterPosY;

        this.h = builder.h;
        this.w = builder.w;

        this.slaveTransformation = builder.slaveTransformation;
        this.layout = builder.layout;

        generateView();
    }

    void clear(){
        if(image != null) image.setBackground(null);
        // Picasso sets the picture as the image content, not as the background.
        if(image != null) image.setImageDrawable(null);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void generateView() {

        image = new ImageView(ctx);
        // The image is initSizeX*h by initSizeY*h pixels. When it is wider than the layout, the
        // negative left margin and the +diff in the translation cancel out, so the center still
        // lands at initPosX*w. With w=1000, h=600, initSizeX=2 and initPosX=0.5: width 1200, diff
        // 200, margin -200, translation 200+500-600=100, left edge -100, center 500.
        RelativeLayout.LayoutParams parImg = new RelativeLayout.LayoutParams((int) (initSizeX * h), (int) (initSizeY * h));
        if (initSizeX * h > w) {
            diff = initSizeX * h - w;
            parImg.leftMargin = -(int) diff;
        }

        image.setLayoutParams(parImg);
        image.setTranslationX((int) (diff + initPosX * w - 0.5F * initSizeX * h));
        image.setTranslationY((int) (initPosY * h - 0.5F * initSizeY * h));

        // A non-zero resource id wins; otherwise picPng is loaded as a file from the app's assets.
        if (picResId != 0) {
            Picasso.get().load(picResId).fit().into(image);
        } else {
            Picasso.get().load("file:///android_asset/" + picPng).fit().into(image);
        }
        layout.addView(image);


        // Only non-slave images are draggable. The handler returns true so it keeps receiving the
        // MOVE and UP events of the gesture.
        if (!isSlave) image.setOnTouchListener((view, event) -> {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN: // click
                    move = true;
                    dx = event.getRawX() - image.getTranslationX();
                    dy = event.getRawY() - image.getTranslationY();
                    // A master also records the finger offset of its slave, which needs
                    // slaveTransformation to be set by now.
                    if (isMaster) {
                        dxSlave = event.getRawX() - slaveTransformation.getTranslationX();
                        dySlave = event.getRawY() - slaveTransformation.getTranslationY();
                    }
                    break;

                case MotionEvent.ACTION_MOVE: // movimiento
                    // Setea la posición del View para nuestro toque.
                    if (move) {
                        image.setTranslationX((event.getRawX() - dx));
                        image.setTranslationY((event.getRawY() - dy));
                        if (isMaster)
                            slaveTransformation.translate(event.getRawX() - dxSlave, event.getRawY() - dySlave);

                    }
                    break;

                case MotionEvent.ACTION_UP: // Release
                    move = false;
                    break;
            }

            return true;
        });

        if (haveButtons) { // buttons

            // Button sizes are design values scaled by toRelative and differ by orientation. With
            // h=1000 in landscape, the label is 220*1.45833 by 120*1.45833, about 320 by 174
            // pixels after truncation.
            boolean horViewPort = w > h; // horizontal = h < w

            Button buttonText = new Button(ctx);
            RelativeLayout.LayoutParams parBut = new RelativeLayout.LayoutParams((int) toRelative(horViewPort ? 220 : 120), (int) toRelative(horViewPort ? 120 : 70));
            // Any other buttonPos adds no rule and leaves the label at the layout's top left. The
            // down variants push it just below an up label: a margin of 123 against a height of
            // 120, or 72 against 70 in portrait.
            if (buttonPos.matches("left up")) parBut.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            else if (buttonPos.matches("left down")) {
                parBut.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                parBut.topMargin = (int) toRelative(horViewPort ? 123 : 72);
            } else if (buttonPos.matches("center")) parBut.addRule(RelativeLayout.CENTER_HORIZONTAL);
            else if (buttonPos.matches("right up")) parBut.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            else if (buttonPos.matches("right down")) {
                parBut.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                parBut.topMargin = (int) toRelative(horViewPort ? 123 : 72);
            }

            buttonText.setLayoutParams(parBut);

            setText(buttonText, toRelative(horViewPort ? 23 : 18), Color.BLACK, text, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            buttonText.setAllCaps(false);
            buttonText.setBackgroundResource(R.drawable.pos_size);
            buttonText.setId(View.generateViewId());

            layout.addView(buttonText);


            Button buttonPlus = new Button(ctx);
            RelativeLayout.LayoutParams parPlus = new RelativeLayout.LayoutParams((int) toRelative(horViewPort ? 70 : 35), (int) toRelative(horViewPort ? 70 : 35));
            // The plus button sits at the label's bottom right and minus at its bottom left, both
            // anchored by the generated id. START and END rules exist only from API 17, so LEFT
            // and RIGHT are always added too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                parPlus.addRule(RelativeLayout.ALIGN_END, buttonText.getId());
            parPlus.addRule(RelativeLayout.ALIGN_RIGHT, buttonText.getId());
            parPlus.addRule(RelativeLayout.ALIGN_BOTTOM, buttonText.getId());
            parPlus.rightMargin = (int) toRelative(horViewPort ? 30 : 20);
            parPlus.bottomMargin = (int) toRelative(horViewPort ? 5 : 3);

            buttonPlus.setLayoutParams(parPlus);
            buttonPlus.setBackgroundResource(R.drawable.zoom_plus);
            layout.addView(buttonPlus);

            Button buttonMinus = new Button(ctx);
            RelativeLayout.LayoutParams parMinus = new RelativeLayout.LayoutParams((int) toRelative(horViewPort ? 70 : 35), (int) toRelative(horViewPort ? 70 : 35));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                parMinus.addRule(RelativeLayout.ALIGN_START, buttonText.getId());
            parMinus.addRule(RelativeLayout.ALIGN_LEFT, buttonText.getId());
            parMinus.addRule(RelativeLayout.ALIGN_BOTTOM, buttonText.getId());
            parMinus.leftMargin = (int) toRelative(horViewPort ? 30 : 20);
            parMinus.bottomMargin = (int) toRelative(horViewPort ? 5 : 3);

            buttonMinus.setLayoutParams(parMinus);
            buttonMinus.setBackgroundResource(R.drawable.zoom_minus);
            layout.addView(buttonMinus);

            // Each press moves size by a twentieth of the range. The bound is checked before the
            // step, so size can pass max or min by up to one step: with min 0.1 and max 0.5 the
            // step is 0.02, and a press at 0.5 gives 0.52.
            size = initSizeY;
            float smallStep = (max - min) / 20;
            // do plusa/minusa
            buttonPlus.setOnTouchListener((view, event) -> {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickAnimation(view);
                    if (size <= max) size += smallStep;
                    if (image != null) {
                        // Scaling uses view scale, so the layout box and the values of getX and
                        // getY stay unchanged; the master passes the same factor to its slave.
                        float scale = size / initSizeY;
                        image.setScaleX(scale);
                        image.setScaleY(scale);
                        if (isMaster) slaveTransformation.scale(scale);
                    }


                }
                return true;
            });

            buttonMinus.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickAnimation(view);
                    if (size >= min) size -= smallStep;
                    if (image != null) {
                        float scale = size / initSizeY;
                        image.setScaleX(scale);
                        image.setScaleY(scale);
                        if (isMaster) slaveTransformation.scale(scale);
                    }
                }
                return true;
            });

        }

    }

    /**
     * On the first call, shifts the pivot from its default center by the pixel distance to the
     * master's initial center, so the slave grows and shrinks around that point. With masterPosX
     * 0.5, initPosX 0.4 and w 1000, the pivot moves 100 px right.
     */
    private void scale(float scale) {
        if (first) {
            image.setPivotX(image.getPivotX() + (masterPosX - initPosX) * w);
            image.setPivotY(image.getPivotY() + (masterPosY - initPosY) * h);
            first = false;
        }


        image.setScaleX(scale);
        image.setScaleY(scale);

    }

    /**
     * Sets an absolute translation, which the master computes from its stored finger offset.
     */
    private void translate(float x, float y) {

        image.setTranslationX(x);
        image.setTranslationY(y);

    }

    /**
     * Returns the center of the unscaled view box as a fraction of w, the same unit as initPosX;
     * getY does the same with h.
     */
    public float getX() {
        return (image.getX() + 0.5F * image.getWidth()) / w;
    }

    public float getY() {
        return (image.getY() + 0.5F * image.getHeight()) / h;
    }

    public float getTranslationX() {
        return image.getTranslationX();
    }

    public float getTranslationY() {
        return image.getTranslationY();
    }

    public float getSize() {
        return size;
    }

    public void setSlave(Transformation tr) {
        slaveTransformation = tr;
    }

    /**
     * Converts a design value to pixels in proportion to h; with h=1000 the factor is about 1.458.
     */
    private float toRelative(float a) {
        return a * 0.00145833F * h;
    }
    /**
     * The size is in pixels, because the unit is COMPLEX_UNIT_PX.
     */
    private void setText(TextView text, float size, int color, String label, int gravity)
    {
        Typeface font = Typeface.create("sans-serif", Typeface.NORMAL);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        text.setText(label);
        text.setTextColor(color);
        text.setGravity(gravity);
        text.setTypeface(font);
    }
    /**
     * Press feedback: an instant shrink to 75%, then a return to full size 50 ms later.
     */
    private void clickAnimation(View view) {
        view.clearAnimation();
        final AnimatorSet set = new AnimatorSet();

        final AnimatorSet aset1 = new AnimatorSet();
        final AnimatorSet aset2 = new AnimatorSet();

        aset1.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.75f), ObjectAnimator.ofFloat(view, "scaleY", 0.75f));
        aset1.setDuration(0);

        aset2.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1.0f), ObjectAnimator.ofFloat(view, "scaleY", 1.0f));
        aset2.setDuration(0);
        aset2.setStartDelay(50);


        set.playSequentially(aset1, aset2);
        set.start();
    }
}
