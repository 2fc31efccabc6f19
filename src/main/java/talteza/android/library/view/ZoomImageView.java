/*
 * An image view that shrinks toward its centre while pressed, springs back and reports a click on
 * release, and can draw a small badge circle in its top-right corner. Styled attributes set the
 * view's shape in onMeasure: square, or a fixed width-to-height ratio with an optional height cut.
 * On the first pre-draw, once the size is known, it can replace its image with a generated bitmap:
 * a locale-chosen icon plus text on a coloured background with rounded corners. The icon can also
 * be scaled to the view's height in fill mode. Touch events post numbered messages to a Handler,
 * which steps the image matrix and uses isFinish so that a shrink and a restore never run
 * together.
 */
package talteza.android.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.talteza.android.library.R;

import java.util.Locale;

import talteza.android.library.utils.BitmapUtil;
import talteza.android.library.utils.DensityUtil;

public class ZoomImageView extends ImageView  {

    private int backgroundColor;
    private int textColor;
    private float textSize;
    private String text;
    private Drawable centerIcon;
    private int viewWidth;
    private int viewHeight;
    private Bitmap showIcon;
    private Paint mBadgePaint;
    private Paint mTextPaint;
    private float iconWidth;
    private float iconHeight;
    /**
     * -1 makes onMeasure force a square, a positive value sets the width-to-height ratio, and
     * values greater than 1 also place the text beside the icon instead of below it.
     */
    private int aspectRatio = -1;
    private float cutHeight = 0;
    /**
     * Held in dp and converted to pixels with DensityUtil.dip2px at each use.
     */
    private int textAndIconMargin;//dp
    private float mTxtWidth;
    private float mTxtHeight;
    private int mXCenter;
    private int mYCenter;

    /**
     * Must run before initVariable, because the paints take their colour and size from the fields
     * read here.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ZoomImageView,
                0,
                0);
        // A colour equal to the library's R.color.white counts as "no background": the composite
        // image is not built on first layout and drawColor is skipped, so the generated bitmap
        // stays transparent there.
        backgroundColor = a.getColor(R.styleable.ZoomImageView_ziv_backgroundColor, getResources().getColor(android.R.color.white));
        text = (String) a.getText(R.styleable.ZoomImageView_ziv_text);
        textColor = a.getColor(R.styleable.ZoomImageView_ziv_textColor, getResources().getColor(android.R.color.white));
        textSize = a.getDimension(R.styleable.ZoomImageView_ziv_textSize, getResources().getDimension(R.dimen.sp16));
        String locale = Locale.getDefault().toString();
        // Matches by containment rather than equality, so a default locale string with extra parts
        // after the country still selects the simplified-Chinese icon.
        if (!TextUtils.isEmpty(locale) && locale.contains("zh_CN")) {
            centerIcon= a.getDrawable(R.styleable.ZoomImageView_ziv_centerIcon);
        } else if (!TextUtils.isEmpty(locale) && locale.contains("zh_TW")) {
            //繁体
            centerIcon= a.getDrawable(R.styleable.ZoomImageView_ziv_centerIcon_tw);
        } else {
            //默认英文
            centerIcon= a.getDrawable(R.styleable.ZoomImageView_ziv_centerIcon_en);
        }
        // If the locale-specific attribute is absent, it falls back to the plain ziv_centerIcon.
        if(centerIcon==null){
            centerIcon= a.getDrawable(R.styleable.ZoomImageView_ziv_centerIcon);
        }
        aspectRatio = a.getInteger(R.styleable.ZoomImageView_ziv_aspect_ratio, -1);
        cutHeight = a.getDimension(R.styleable.ZoomImageView_ziv_cut_height, 0);
        modeLandscape = a.getBoolean(R.styleable.ZoomImageView_ziv_mode_landscape, false);
        scaleTypeFill=a.getBoolean(R.styleable.ZoomImageView_ziv_scale_type_fill, false);
        a.recycle();
    }

    /**
     * Text width and height are measured once, here, with the text and size from the attributes,
     * and are reused by every later initView.
     */
    private void initVariable() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(textSize);
        mTxtWidth = text == null ? 0 : mTextPaint.measureText(text);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // This is the full line height, for example ascent -14.8 and descent 3.9 give ceil(18.7) =
        // 19.
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // The icon must be a BitmapDrawable; initIconWidthAndHeight casts it.
        if (centerIcon != null)
            initIconWidthAndHeight();
        textAndIconMargin = 15;

        mBadgePaint=new Paint();
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);
        // badgeColor already holds its field-initializer value here, since field initializers run
        // before the constructor body.
        mBadgePaint.setColor(badgeColor);
    }
    private void initIconWidthAndHeight() {
        showIcon=((BitmapDrawable)centerIcon).getBitmap();
        iconWidth=showIcon.getWidth();
        iconHeight=showIcon.getHeight();

    }
    /**
     * Reads viewWidth and viewHeight, which the first pre-draw fills in; called earlier, it logs a
     * stack trace and returns without touching the image.
     */
    private void initView() {
        //宽和高，图标，文本设置
        if (viewWidth <= 0 || viewHeight <= 0) {
            try {
                throw new Exception("参数不能为负，或者请检查参数");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if(scaleTypeFill){
            // A bitmap recycled through recycle() cannot be scaled or shown, so the listener is
            // told and the image is left unchanged.
            if(showIcon.isRecycled()){
                if(mOnImageRecycleListener!=null){
                    mOnImageRecycleListener.onImageRecycle();
                }
                return;
            }
            if(iconHeight!=viewHeight){
                // Scales by height, for example view height 100 and icon height 200 give 0.5, so
                // the icon exactly fills the view's height.
                showIcon = BitmapUtil.zoom(showIcon,viewHeight/iconHeight);
            }
            setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            setImageBitmap(showIcon);
            setScaleType(ScaleType.MATRIX);
        }else{
            // Each rebuild starts from the drawable's own bitmap; a zoomed copy from an earlier
            // build has been recycled.
            initIconWidthAndHeight();
            // Zoom shrinks a large icon to half the view's short side; views taller than wide keep
            // the icon's own size.
            float zoom = 0.0f;
            if (viewWidth == viewHeight) {//正方形
                if (iconWidth > viewWidth/2) {
                    // For a 300x300 view and a 200-wide icon: 300/2 = 150 and 150/200 = 0.75, so
                    // the icon becomes 150 wide. viewHeight/2 is integer division.
                    zoom = viewHeight/2/iconWidth;
                    showIcon = BitmapUtil.zoom(((BitmapDrawable) centerIcon).getBitmap(), zoom);
                }
            } else if (viewWidth > viewHeight) {//长方形
                if (iconHeight > viewHeight/2) {
                    // For a 400x200 view and a 150-high icon: 100/150 ≈ 0.667, so the icon's
                    // height becomes 100.
                    zoom = viewHeight/2/iconHeight;
                    showIcon = BitmapUtil.zoom(((BitmapDrawable) centerIcon).getBitmap(), zoom);
                }
            }

            iconWidth = showIcon.getWidth();
            iconHeight = showIcon.getHeight();
            Bitmap result = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            mXCenter = viewWidth / 2;
            mYCenter = viewHeight / 2;
            float left = 0;
            float top = 0;
            float txtLeft = 0;
            float txtTop = 0;
            // Horizontal layout: the icon and then the text, centred as one group. With a 600x200
            // view, an 80x80 icon, a 30 px margin and 100 px of text: subW = 210, left = 195, top
            // = 60, txtLeft = 305.
            if (aspectRatio > 1) {
                float subW = iconWidth + DensityUtil.dip2px(getContext(), textAndIconMargin) + mTxtWidth;
                left = (mXCenter - subW / 2);
                top = (mYCenter - iconHeight / 2f);
                txtLeft = left + iconWidth + DensityUtil.dip2px(getContext(), textAndIconMargin);
                // drawText takes a baseline, so this puts the text's baseline a quarter of the
                // line height above the vertical centre.
                txtTop = mYCenter - mTxtHeight / 4;
            } else {
                // Vertical layout: the icon above the text with twice the margin between them.
                // With a 300x300 view, a 100-high icon, a 60 px gap and 40 px of text: subH = 200,
                // the icon spans 50 to 150, and the text baseline sits at 210.
                float subH = iconHeight + DensityUtil.dip2px(getContext(), 2 * textAndIconMargin) + mTxtHeight;
                left = (mXCenter - iconWidth / 2f);
                top = (mYCenter - subH / 2);
                txtLeft = (mXCenter - mTxtWidth / 2f);
                txtTop = top + iconHeight + DensityUtil.dip2px(getContext(), 2 * textAndIconMargin);
            }

            if (getResources().getColor(R.color.white) != backgroundColor)
                canvas.drawColor(backgroundColor);
            if (null != text)
                canvas.drawText(text, txtLeft, txtTop, mTextPaint);
            if (null != showIcon)
                canvas.drawBitmap(showIcon, left, top, null);

            // From here a zoomed showIcon is recycled and must not be drawn again. The drawable's
            // own bitmap is kept.
            if (showIcon != null && showIcon != ((BitmapDrawable) centerIcon).getBitmap()) {
                showIcon.recycle();
            }
            // Only the bitmap returned by getRCB is shown, so result is recycled once that bitmap
            // is set.
            Bitmap roundCornerBitmap = BitmapUtil.getRCB(result, 5.0f);
            setImageBitmap(roundCornerBitmap);
            // MATRIX scale type makes the view apply its image matrix, which the press animation
            // then scales.
            setScaleType(ScaleType.MATRIX);
            result.recycle();
        }

    }
    /**
     * Removes itself on its first callback and does nothing else.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };
    /**
     * Keeps the pre-draw work to a single run even if the listener fires again before it is
     * removed.
     */
    private boolean hasMeasured=false;
    @SuppressWarnings("deprecation")
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs=attrs;
        camera=new Camera();
        initAttrs(context,attrs);
        initVariable();
        // The constructor has no size yet, so the measured size is captured in the first pre-draw,
        // after layout.
        ViewTreeObserver vto=getRootView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(!hasMeasured){
                    hasMeasured=true;
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    viewHeight=getMeasuredHeight();
                    viewWidth=getMeasuredWidth();
                    // The composite is built only with a non-white background, non-empty text and
                    // an icon; otherwise the image set from the layout is shown as it is.
                    if(getResources().getColor(R.color.white)!=backgroundColor &&!TextUtils.isEmpty(text)&&centerIcon!=null){
                        initView();
                    }
                }
                return true;
            }
        });
    }
    /**
     * Rebuilds the composite with the new colour. Before the first pre-draw, initView sees zero
     * sizes and returns.
     */
    public void  setZoomImageViewBackgroundColorInvalidate(int c){
        this.backgroundColor=c;
        if (centerIcon != null)
            initView();
        invalidate();
    }
    /**
     * Only stores the colour; it shows after the next initView.
     */
    public void  setZoomImageViewBackgroundColor(int c){
        this.backgroundColor=c;
    }
    public int getZoomImageViewBackgroundColor(){
        return backgroundColor;
    }


    public static interface OnViewClick {
        void onClick(View view);
    }
    /**
     * When false, touch events are still consumed, but there is no animation and no click.
     */
    private boolean onAnimation = true;

    private Camera camera;
    private int rotateDegree = 10;

    /**
     * No attributes are read, so there is no text, no icon, a zero text size and no pre-draw
     * listener; no composite image is ever built.
     */
    public ZoomImageView(Context context) {
        super(context);
        camera = new Camera();
        initVariable();
    }
    private boolean isFirst = true;



    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isFirst) {
            isFirst = false;
            // vWidth and vHeight need the laid-out size, so they are taken at the first draw and
            // kept. A later resize does not update them.
            init();
        }
        if (isShowBadge) {
            // The badge sits 20 px in from the top-right corner, with badgeRadius as its radius.
            canvas.drawCircle(getWidth()-20, 20, badgeRadius, mBadgePaint);
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }

    private int vWidth;
    private int vHeight;

    /**
     * Content size without padding; it is the pivot for scaling and the bounds for the touch
     * checks.
     */
    public void init() {
        vWidth = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        vHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();

        Drawable d = getDrawable();

        if (d == null)
            return;
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            bd.setAntiAlias(true);
        } else if (d instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) d;
        }
    }
    /**
     * 设置是否开启动画
     */
    public void SetAnimationOnOff(boolean onOff) {
        onAnimation = onOff;
    }

    public void  setOnClickWithZIV(OnViewClick click){
        this.onclick=click;
    }
    private boolean isActionMove = false;
    private boolean isExecuteClick = false;
    boolean XbigY = false;
    float RolateX = 0;
    float RolateY = 0;
    OnViewClick onclick = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!onAnimation)
            return true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                
                // Offset of the touch from the content centre, for example vWidth 200 and x 150
                // give RolateX = -50; positive means left of or above the centre.
                RolateX = vWidth / 2 - x;
                RolateY = vHeight / 2 - y;
                XbigY = Math.abs(RolateX) > Math.abs(RolateY);

                isActionMove = false;
                isExecuteClick = false;
                handler.sendEmptyMessage(1);
                break;
            case MotionEvent.ACTION_MOVE:
                float x1 = event.getX();
                float y1 = event.getY();
                // Leaving the content bounds marks the gesture as moved, which stops the click on
                // release; moving back inside clears it again.
                if (x1 > vWidth || y1 > vHeight || x1 < 0 || y1 < 0) {
                    isActionMove = true;
                } else {
                    isActionMove = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.sendEmptyMessage(6);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch scales back without a click
                isActionMove = true;
                handler.sendEmptyMessage(6);
                break;
        }

        return true;
    }

    /**
     * The sign of each camera rotation follows the side that was touched. The pivot is the edge
     * opposite that side: a touch left of centre rotates about the right edge at mid-height, a
     * touch above rotates about the bottom edge, and so on. The X cases are checked before the Y
     * cases.
     */
    protected synchronized void BeginRolate(Matrix matrix, float degreex, float degreey) {
        int viewX = (int) (vWidth * .5f);
        int viewY = (int) (vHeight * .5f);
        camera.save();
        camera.rotateX(RolateY > 0 ? degreey : -degreey);
        camera.rotateY(RolateX < 0 ? degreex : -degreex);
        camera.getMatrix(matrix);
        camera.restore();
        if (RolateX > 0 && degreex != 0) {
            matrix.preTranslate(-vWidth, -viewY);
            matrix.postTranslate(vWidth, viewY);
        } else if (RolateY > 0 && degreey != 0) {
            matrix.preTranslate(-viewX, -vHeight);
            matrix.postTranslate(viewX, vHeight);
        } else if (RolateX < 0 && degreex != 0) {
            matrix.preTranslate(0, -viewY);
            matrix.postTranslate(0, viewY);
        } else if (RolateY < 0 && degreey != 0) {
            matrix.preTranslate(-viewX, 0);
            matrix.postTranslate(viewX, 0);
        }

        setImageMatrix(matrix);
    }
    
    private synchronized void BeginScale(Matrix matrix, float scale) {
        int viewX = (int) (vWidth * .5f);
        int viewY = (int) (vHeight * .5f);
        // postScale composes onto the matrix passed in, so the steps multiply around the content
        // centre.
        matrix.postScale(scale, scale, viewX, viewY);
        setImageMatrix(matrix);
    }

    private float minScale = .95f;
    private Handler handler = new Handler() {
        private Matrix matrix = new Matrix();
        private float scale;
        int count = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each message starts from the current image matrix, so the scale steps compound.
            matrix.set(getImageMatrix());
            switch (msg.what) {
                case 1:
                    // press: shrink in several steps
                    // A press during the release waits for it, so every release follows a shrink
                    if (!isFinish) {
                        handler.sendEmptyMessage(1);
                        return;
                    }
                    isFinish = false;
                    count = 0;
                    // Each step is the fourth root of minScale. Case 1 applies it once and case 2
                    // applies it four more times (count 0 to 3), so a press reaches minScale^1.25,
                    // for example 0.95 gives about 0.938.
                    scale = (float) Math.sqrt(Math.sqrt(minScale));
                    BeginScale(matrix, scale);

                    handler.sendEmptyMessage(2);
                    break;
                case 2:
                    BeginScale(matrix, scale);
                    if (count < 3)
                        handler.sendEmptyMessage(2);
                    else {
                        // isFinish turns true only after the last step, which lets a pending press
                        // or release go ahead.
                        isFinish = true;
                    }
                    count++;
                    break;
                case 6:
                    // release: fire click once, then scale back when the shrink has finished
                    if (!isActionMove && onclick != null && !isExecuteClick) {
                        onclick.onClick(ZoomImageView.this);
                        isExecuteClick = true;
                    }
                    if (!isFinish) {
                        handler.sendEmptyMessage(6);
                    } else {
                        isFinish = false;
                        count = 0;
                        // The same five steps with 1/minScale undo the shrink exactly, but only if
                        // minScale does not change between press and release.
                        scale = (float) Math.sqrt(Math.sqrt(1 / minScale));
                        BeginScale(matrix, scale);
                        handler.sendEmptyMessage(2);
                    }
                    break;
            }
        }
    };
    /**
     * True whenever no scale sequence is running; cases 1 and 6 clear it when they start one.
     */
    private boolean isFinish = true;


    public int getDegree() {
        return rotateDegree;
    }

    public void setDegree(int degree) {
        rotateDegree = degree;
    }

    public float getScale() {
        return minScale;
    }

    /**
     * Sets the press target scale used by the next press and release.
     */
    public void setScale(float scale) {
        minScale = scale;
    }
    
    /*
     * **************************BadgeView*********************
     */
    private boolean isShowBadge = false;
    private float badgeRadius = 10;
    /**
     * Read in the constructor by initVariable. setBadgeColor updates the paint afterwards.
     */
    private int badgeColor = getResources().getColor(R.color.zoom_image_view_badge);

    /**
     * 设置 Badge 的背景颜色
     */
    public void setBadgeColor(int color) {
        badgeColor = color;
        mBadgePaint.setColor(color);
        invalidate();
    }
    /**
     * 设置 Badge 的大小
     */
    public void setBadgeSize(int radius) {
        // No invalidate here, so the new radius shows at the next draw.
        badgeRadius = radius;
    }
    /**
     * 展示 Badge
     */
    public void showBadge() {
        // Returning early avoids a redraw when the state does not change; dismissBadge does the
        // same.
        if (isShowBadge)
            return;
        isShowBadge = true;
        invalidate();
    }
    /**
     * 不展示 Badge
     */
    public void dismissBadge() {
        if (!isShowBadge)
            return;
        isShowBadge = false;
        invalidate();
    }
    /*
     * **************************BadgeView*********************
     */
    private boolean modeLandscape = false;

    private boolean scaleTypeFill = false;//非0-1图片填充ImageView时，是否自动处理

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;
        // getDefaultSize with 0 takes the spec's size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        if (aspectRatio == -1) {
            // For example, with a width spec of 1080 the view becomes 1080x1080; landscape mode
            // uses the height instead.
            int length = modeLandscape ? measuredHeight : measuredWidth;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(length, MeasureSpec.EXACTLY);
            heightMeasureSpec = widthMeasureSpec;
        } else if (aspectRatio > 0) {
            if (modeLandscape) {// ImageView 宽不是高的时候,以height进行适配
                /** 适配高 **/
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(aspectRatio * measuredHeight, MeasureSpec.EXACTLY);
                // Landscape mode uses the height: height 300 and ratio 3 give width 900 and height
                // 300 minus cutHeight.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight - (int) cutHeight, MeasureSpec.EXACTLY);
            } else {// ImageView 宽不是高的倍数的时候,以width进行适配，通过cutHeight可以截去部分高度
                /** 适配宽 **/
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
                // For example, width 1080, ratio 2 and cutHeight 40 give height 540 - 40 = 500. A
                // ratio of 0 or below -1 leaves the specs unchanged.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth / aspectRatio - (int) cutHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    AttributeSet attrs;

    /**
     * 回收图片
     */
    public void recycle(){
        // After this, an initView in fill mode reports through mOnImageRecycleListener instead of
        // drawing.
        showIcon.recycle();
    }
    /**
     * Called from initView in fill mode when the icon bitmap has already been recycled.
     */
    public static interface OnImageRecycleListener {
        void onImageRecycle();
    }
    OnImageRecycleListener mOnImageRecycleListener;
    public void setOnImageRecycleListener(OnImageRecycleListener listener){
        this.mOnImageRecycleListener=listener;
    }
}
