/*
 * A zoomable image view for coloring a line drawing. A tap flood-fills the touched region onto a
 * separate colored bitmap, using the source bitmap's outlines as borders. A long press picks a
 * color from the colored layer and shows an animated swatch. In DRAW or ERASE mode, touches go to
 * a PaintBoard for freehand strokes. The internal touch listener handles every event: it first
 * calls any listener set through setOnTouchListener, then chooses picking, drawing or filling from
 * the mode and the parent's zoom, drag and long-press flags. setPaintBoard and setActionButtons
 * must run before loadBitmap or any touch, because those paths call the board, its history manager
 * and the three buttons directly.
 */
package com.ixtafen.common.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;

import com.ixtafen.common.FloodFiller;
import com.ixtafen.common.ItemClickListener;
import com.ixtafen.common.R;
import com.ixtafen.paintboard.Brush;
import com.ixtafen.paintboard.HistoryManager;
import com.ixtafen.paintboard.PaintBoard;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import util.Logger;
import util.Lists;
import util.MathUtils;
import util.ShareUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

public class TintView extends TouchImageView implements FloodFiller.FillListener {
    /**
     * Final swatch radius: 48 density-independent pixels scaled by the system display density, so
     * 96 px at density 2.
     */
    private static final float maxRadius = 48 * Resources.getSystem().getDisplayMetrics().density;
    private static final int highlightColor = Color.parseColor("#88ffffff");
    // offsets probed around a boundary pixel to find a fillable neighbour
    private static final int[][] neighborOffsets = new int[][]{
            { 0,  1},
            { 0, -1},
            {-1,  0},
            { 1,  0},
            { 1,  1},
            { 1, -1},
            {-1,  1},
            {-1, -1},
    };

    /**
     * Receives the picked color, passed as the position argument, when a long press is released.
     */
    private ItemClickListener colorListener;
    /**
     * In COLOR, taps fill and a one-finger drag pans the image; the other modes hand strokes to
     * the board.
     */
    private Mode mode = Mode.COLOR;

    /**
     * True from the swatch animation's start until its end or cancel; while set, onDraw keeps
     * painting the swatch and a tap does not fill.
     */
    private boolean isAnimating;
    private float currentRadius;
    /**
     * Color under the finger during a pick; it is reset to 0 on each ACTION_DOWN, and a value of 0
     * or white makes performLongClick skip the swatch.
     */
    private int lastPickedColor;
    /**
     * Set by performLongClick when the swatch opens, so the next ACTION_UP commits lastPickedColor
     * as currentColor.
     */
    private boolean isLongPressed;
    /**
     * True while a stroke is being passed to the PaintBoard, so later moves of the same one-finger
     * gesture keep going there.
     */
    private boolean isDrawing;
    private Paint paint;
    private ValueAnimator animator;
    private Matrix inverseMatrix = new Matrix();
    private float[] touchPoint = new float[2];
    private PointF lastTouchPoint = new PointF();
    /**
     * When true, picking accepts any color except transparent and white; when false, only colors
     * in recentColors are picked, and regions of a boundary color cannot be filled.
     */
    private boolean anyColorAllowed = true;

    /**
     * Filled in the constructor from color resources; read only as the pick whitelist when
     * anyColorAllowed is false.
     */
    private Set<Integer> recentColors = Lists.newSet();

    /**
     * Rebuilt by each loadBitmap; it reads borders from the source bitmap and paints through the
     * shared canvas.
     */
    private FloodFiller fillHelper;
    /**
     * Wraps imageBitmap once setImageBitmap runs; shared with FloodFiller and used by saveBitmaps
     * to merge in the line art.
     */
    private Canvas canvas = new Canvas();
    /**
     * The colored layer: the target of fills and board strokes, and the bitmap that picks read
     * from.
     */
    private Bitmap imageBitmap;
    /**
     * The line art: its pixels decide borders and which taps hit an antialiased edge.
     */
    private Bitmap sourceBitmap;

    private HistoryManager historyManager;
    private int currentColor;
    /**
     * When false, a fill is skipped if the source pixel already has the target color; switching to
     * DRAW clears it.
     */
    private boolean alwaysFill = false;
    /**
     * Only observes events: its return value is ignored and the internal listener still runs.
     */
    private OnTouchListener userTouchListener;
    private PaintBoard paintBoard;
    private RectF tempRect=new RectF();

    private View undoButton;
    private View redoButton;
    private View clearButton;

    /**
     * Installs the internal listener through super, because this class's setOnTouchListener only
     * stores an observer. It also allows zoom up to 9 and builds one reusable swatch animator
     * whose listeners keep isAnimating and currentRadius current.
     */
    public TintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnTouchListener(internalTouchListener);
        setMaxZoom(9);
        animator = ValueAnimator.ofFloat(0, maxRadius);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                currentRadius = (float) animation.getAnimatedValue();

                invalidate();
            }
        });
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Only the lengths of gradient_color and color_set are used; they give how many numbered
        // arrays, gradient_color1..N and color_set1..M, are looked up by name below.
        TypedArray gradientColors = getResources().obtainTypedArray(R.array.gradient_color);
        int colorNum = gradientColors.length();
        gradientColors.recycle();
        TypedArray colorSets = getResources().obtainTypedArray(R.array.color_set);
        int colorSetNum = colorSets.length();
        colorSets.recycle();

        TypedArray defaultColors = getResources().obtainTypedArray(R.array.default_recent_used_colors);

        for(int i=0; i<defaultColors.length(); i++)
            recentColors.add(defaultColors.getColor(i,0));
        defaultColors.recycle();

        // color_set arrays are read only up to colorSetNum: with 5 gradient arrays and 3 color
        // sets, passes 4 and 5 add gradient colors only.
        for(int i = 1; i<=colorNum; i++){

            int id = getResources().getIdentifier("gradient_color"+i,"array",context.getPackageName());
            TypedArray typedArray = getResources().obtainTypedArray(id);
            for(int j=0;j<typedArray.length();j++){
                recentColors.add(typedArray.getColor(j,0));
            }
            typedArray.recycle();

            if(i <= colorSetNum) {
                id = getResources().getIdentifier("color_set"+i,"array",context.getPackageName());
                typedArray = getResources().obtainTypedArray(id);
                for(int j=0;j<typedArray.length();j++){
                    recentColors.add(typedArray.getColor(j,0));
                }
                typedArray.recycle();
            }
        }
    }

    /**
     * Routes each touch event between picking, the board and flood fill, and returns false so the
     * view's own onTouchEvent still handles zoom, drag and long click.
     */
    private OnTouchListener internalTouchListener = new OnTouchListener() {
        // Latches true once the parent reports zoom, drag or long press, and stays true until an
        // ACTION_UP reaches the fill branch.
        boolean isTransforming;
        float minScale;
        float maxScale;
        float brushSize;
        float scaledBrushSize;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (userTouchListener != null) {
                userTouchListener.onTouch(TintView.this, motionEvent);
            }
            // Snapshot taken before the update, so the change from false to true can be detected
            // just below.
            final boolean transformBegin = isTransforming;
            if (!transformBegin) {
                isTransforming = TintView.this.isZooming || TintView.this.isDragging || TintView.this.isLongPressing;
            }
            // A stroke already started when a zoom, drag or long press begins is removed from the
            // board, so the gesture leaves no partial line.
            if (isDrawing && isTransforming && !transformBegin) {
                paintBoard.clearStroke();
                Logger.debug("clearDrawLayer");

            }
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Reset so the first pick of a gesture always updates, even when the finger
                    // lands on the previous color.
                    lastPickedColor = 0;
                    pickColorAt(motionEvent.getX(), motionEvent.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // During a long press, drawing stops and the pick follows the finger;
                    // invalidate is needed only when no animation is running, since the animator
                    // already invalidates every frame.
                    if (isLongPressing) {
                        isDrawing = false;
                        pickColorAt(motionEvent.getX(), motionEvent.getY());
                        if (!isAnimating) {
                            invalidate();
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing a long press shrinks the swatch from maxRadius to 0 with an
                    // anticipating curve, then reports and adopts the picked color.
                    if (isLongPressed) {
                        animator.cancel();
                        animator.setInterpolator(new AnticipateInterpolator());
                        animator.setFloatValues(maxRadius, 0);
                        animator.start();
                        if (colorListener != null) {
                            colorListener.onItemClick(TintView.this, lastPickedColor);
                        }
                        currentColor = lastPickedColor;
                        isLongPressed = false;
                    }
                    break;
            }
            // Kept for every event, because onDraw centres the swatch here in view coordinates.
            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
            // && binds before ||, so both sides need DRAW or ERASE. The left side continues a
            // running one-pointer stroke; the right side starts one when no transform is latched
            // and the board has a brush.
            if (isDrawing && motionEvent.getPointerCount() == 1 && mode != Mode.COLOR ||
                    !isTransforming && paintBoard.getBrush() != null && mode!=Mode.COLOR) {
                isDrawing = true;

                // Zero means the scale limits have not been read yet; they are read once and
                // reused.
                if (minScale == 0) {
                    minScale = getMinScale();
                    maxScale = getMaxScale();
                }
                brushSize = Brush.getDefaultSize(paintBoard.getBrush());
                // The smallest size is the default size times minScale/maxScale: 20 * 1/9 gives
                // about 2.2. The board's size is derived from the squared current scale between
                // these two sizes.
                scaledBrushSize = brushSize * minScale / maxScale;
                float scaleTo = (float) MathUtils.interpolate(
                        getCurrentScale() * getCurrentScale(),
                        minScale, maxScale, brushSize, scaledBrushSize);

                paintBoard.setDrawingScaledSize(scaleTo);
                paintBoard.setDrawingColor(currentColor);
                // The board consumes the event, so the fill logic below is skipped.
                return paintBoard.onTouchEvent(motionEvent);
            }

            isDrawing = false;

            if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {

                // The do/while(false) lets each rejected case break out to the shared flag reset
                // after the loop.
                do {
                    // not allowed to fill
                    if (mode == Mode.DRAW || isTransforming || isAnimating) {
                        isLongPressed = false;
                        break;
                    }

                    // Taps that land outside the bitmap after mapping do nothing.
                    int[] pos = mapToBitmap(motionEvent.getX(), motionEvent.getY());
                    if (!isInBounds(pos)){
                        isLongPressed = false;
                        break;
                    }

                    // A tap on an outline pixel is moved to a nearby fillable pixel before
                    // filling.
                    int color = sourceBitmap.getPixel(pos[0], pos[1]);
                    if(FloodFiller.isBoundaryColor(color)){

                        correctLoop:
                        for (int i = 1; i < 5; i++){
                            for (int[] offset : neighborOffsets){
                                int testX = pos[0] + offset[0] *4 * i;
                                int testY = pos[1] + offset[1] *4 * i;

                                //check is in bounds
                                if(testX >= 0
                                        && testY >= 0
                                        && testX < sourceBitmap.getWidth()
                                        && testY < sourceBitmap.getHeight()) {
                                    int testColor = sourceBitmap.getPixel(testX, testY);
                                    // Semi-transparent edge: alpha strictly between 10 and 192,
                                    // not fully transparent, and never in ERASE mode.
                                    boolean hit = testColor != Color.TRANSPARENT &&
                                            Color.alpha(testColor) > 10 && Color.alpha(testColor) < 192 &&mode!=Mode.ERASE;
                                    if(!hit && !FloodFiller.isBoundaryColor(testColor)){
                                        Logger.debug("modify pos " + Arrays.toString(pos) + " " + Arrays.toString(new int[]{testX, testY}));
                                        pos[0] = testX;
                                        pos[1] = testY;
                                        color = testColor;
                                        break correctLoop;
                                    }
                                }

                            }
                        }
                    }

                    // Erasing is a fill with transparent.
                    int newColor = mode == Mode.ERASE? Color.TRANSPARENT : currentColor;

                    // 格式化 PNG 粗边
                    boolean hit = color != Color.TRANSPARENT &&
                            Color.alpha(color) > 10 && Color.alpha(color) < 192 && mode!=Mode.ERASE;
                    // Returns straight away, so the flag reset after the loop is not reached on
                    // this path.
                    if(hit)return false;

                    //防回填
                    if(newColor==imageBitmap.getPixel(pos[0],pos[1]))newColor=Color.WHITE;
                    // This compares the source color. With a white interior, tapping a region
                    // whose image pixel already holds the current color turns newColor white just
                    // above, so the tap ends here.
                    if (!alwaysFill && color == newColor){
                        isLongPressed = false;
                        break;
                    }

                    // filter some color
                    if(!anyColorAllowed && FloodFiller.isBoundaryColor(color)){
                        isLongPressed = false;
                        break;
                    }

                    // A new fill makes redo impossible, so redo is disabled and undo and clear are
                    // enabled.
                    fillAt(pos, newColor);
                    undoButton.setEnabled(true);
                    clearButton.setEnabled(true);
                    redoButton.setEnabled(false);
                } while (false);
                // Both latches are cleared after every ACTION_UP that reaches the fill branch.
                isTransforming = isLongPressed = false;
            }

            return false;
        }
    };

    /**
     * Inverts the current image matrix on each call and truncates the mapped point. At scale 2
     * with no translation, view point (30,41) maps to bitmap pixel (15,20).
     */
    private int[] mapToBitmap(float x, float y) {
        touchPoint[0] = x;
        touchPoint[1] = y;
        getImageMatrix().invert(inverseMatrix);
        inverseMatrix.mapPoints(touchPoint, touchPoint);

        return new int[] {(int) touchPoint[0], (int) touchPoint[1]};
    }

    /**
     * Maps a bitmap-space rect into view space in place and returns the same object. The left and
     * top values are truncated, while right and bottom are rounded up, so partly covered pixels
     * are included.
     */
    private Rect mapRectToView(Rect srcRect) {
        tempRect.set(srcRect);
        Matrix matrix=getImageMatrix();
        matrix.mapRect(tempRect,tempRect);
        srcRect.set(
                (int)tempRect.left,(int)tempRect.top,
                (int) Math.ceil(tempRect.right), (int) Math.ceil(tempRect.bottom)
        );
        return srcRect;
    }

    /**
     * Reads the colored layer, not the line art. The pick is left unchanged when the position is
     * out of bounds, the color is the same as before, or the color is not allowed.
     */
    private void pickColorAt(float x, float y) {
        int[] pos = mapToBitmap(x, y);
        if (!isInBounds(pos)) {
            return;
        }
        int selectedColor = imageBitmap.getPixel(pos[0], pos[1]);
        if (lastPickedColor == selectedColor) {
            return;
        }
        if(anyColorAllowed){
            if(selectedColor!= Color.TRANSPARENT &&selectedColor!= Color.WHITE){
                lastPickedColor = selectedColor;
                Logger.info("update lastColor #" + Integer.toHexString(lastPickedColor).toUpperCase());
            }
        }else if(recentColors.contains(selectedColor)){
            lastPickedColor = selectedColor;
            Logger.info("update lastColor #" + Integer.toHexString(lastPickedColor).toUpperCase());
        }
    }

    /**
     * Redo is offered only while the history still has steps to redo.
     */
    public void redo() {
        if (historyManager.canRedo()) {
            paintBoard.redo();
            undoButton.setEnabled(true);
            clearButton.setEnabled(true);
        }
        redoButton.setEnabled(historyManager.canRedo());
    }

    /**
     * Reloads the current line art over a new blank ARGB_8888 layer of the same size, without
     * rebasing history.
     */
    public void duplicateImage() {
        Bitmap newBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        loadBitmap(sourceBitmap, newBitmap, false);
    }

    /**
     * Writes the full image as PNG. The source bitmap is then drawn onto the image and both
     * bitmaps are recycled, so the view has no bitmaps afterwards. Preview height keeps the aspect
     * ratio: a 1000x800 image at width 250 gives 200. Returns false, with the bitmaps kept, when a
     * file cannot be opened.
     */
    public boolean saveBitmaps(File fullBitmapFile,File previewBitmapFile,int previewBitmapWidth){
        BufferedOutputStream fullBitmapStream=null,previewBitmapStream=null;
        try {
            fullBitmapStream=new BufferedOutputStream(new FileOutputStream(fullBitmapFile));
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fullBitmapStream);
            previewBitmapStream=new BufferedOutputStream(new FileOutputStream(previewBitmapFile));
            // The canvas wraps imageBitmap, so this puts the outlines onto the preview; the full
            // file was already written before this step.
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            sourceBitmap.recycle();
            sourceBitmap=null;
            Bitmap bitmap=Bitmap.createScaledBitmap(imageBitmap,previewBitmapWidth,imageBitmap.getHeight()*previewBitmapWidth/imageBitmap.getWidth(),false);
            imageBitmap.recycle();
            imageBitmap=null;
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, previewBitmapStream);
            bitmap.recycle();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }finally {
            // Both streams are closed whether or not writing failed, including null streams from
            // an open that never happened.
            ShareUtils.close(fullBitmapStream);
            ShareUtils.close(previewBitmapStream);
        }
    }
    /**
     * Undo is disabled once the history is empty; a successful undo always makes redo possible.
     */
    public void undo() {
        if (!historyManager.isEmpty()) {
            paintBoard.undo();
            redoButton.setEnabled(true);
        }
         undoButton.setEnabled(!historyManager.isEmpty());
    }

    @Override
    public void onFilled(Rect area) {
        paintBoard.recordRect(area);
        paintBoard.invalidate(mapRectToView(area));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is 5% wider than the swatch so it shows as a rim around the picked color.
        if (isAnimating || isLongPressing) {
            int[] pos = new int[]{(int) lastTouchPoint.x, (int) lastTouchPoint.y};

            paint.setColor(highlightColor);
            // draw highlight
            canvas.drawCircle(pos[0], pos[1], currentRadius * 1.05f, paint);

            paint.setColor(lastPickedColor);
            canvas.drawCircle(pos[0], pos[1], currentRadius, paint);
        }
    }

    @Override
    public boolean performLongClick() {
        // No swatch appears in ERASE mode, or when nothing has been picked (0) or the pick is
        // white.
        if(mode == Mode.ERASE || lastPickedColor == 0 || lastPickedColor == Color.WHITE)
            return super.performLongClick();

        animator.cancel();
        animator.setInterpolator(new OvershootInterpolator());
        animator.setFloatValues(0, maxRadius);
        animator.start();
        isLongPressed = true;
        return super.performLongClick();
    }

    /**
     * Choosing a brush always switches to DRAW first.
     */
    public void setBrush(Brush brush) {
        setMode(Mode.DRAW);
        paintBoard.setBrush(brush);
    }

    /**
     * The board gets the color's alpha as a fraction: alpha 0x80 gives 128/255, about 0.5. It is
     * updated only when the color changes and a board is set.
     */
    public void setColor(int color) {
        if (currentColor != color) {
            currentColor = color;
            if (paintBoard != null) {
                float alpha = (float) Color.alpha(color) / 255;
                paintBoard.setDrawingAlpha(alpha);

            }
            Logger.debug("TintView setColor: #" + Integer.toHexString(color).toUpperCase());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
        canvas.setBitmap(bitmap);
        paintBoard.setBitmap(bitmap);

    }

    /**
     * ERASE goes through setBrush, which first calls setMode(DRAW). From COLOR, that sets DRAW,
     * clears alwaysFill and disables one-finger drag; the brush is then set, and mode finally
     * becomes ERASE.
     */
    public void setMode(Mode newMode) {
        if (mode == newMode) {
            return;
        }

        if (newMode == Mode.ERASE) {
            setBrush(Brush.getLastBrush(getContext()));
        } else if (newMode == Mode.DRAW) {
            alwaysFill = false;
        }

        mode = newMode;
        setSingleFingerDragEnable(newMode==Mode.COLOR);
    }

    /**
     * Also keeps the board's matrix equal to this view's image matrix on every change.
     */
    public void setPaintBoard(PaintBoard board) {
        this.paintBoard = board;
        this.historyManager = paintBoard.getHistoryManager();
        board.setAddUndoListener(new PaintBoard.UndoListener() {
            @Override
            public void onUndoAdded() {
                undoButton.setEnabled(true);
                clearButton.setEnabled(true);
                redoButton.setEnabled(false);
            }
        });
        addMatrixListener(new MatrixHelper.MatrixListener(){

            @Override
            public void onMatrixChanged(Matrix matrix, boolean allowInterrupt) {
                board.setMatrix(matrix);
            }
        });
    }
    public void setActionButtons(View undoButton, View redoButton, View clearButton){
        this.undoButton = undoButton;
        this.redoButton=redoButton;
        this.clearButton=clearButton;
    }

    /**
     * setImageBitmap runs first so the canvas is bound before FloodFiller receives it. The history
     * budget is the larger of five times the source's bytes and the smaller of the remaining heap
     * and 40% of the memory class. With a 256 MB class, 100 MB used and a 4 MB source, that is
     * min(156, 102.4) against 20, so about 102.4 MB.
     */
    public void loadBitmap(Bitmap src, Bitmap dst, boolean canBack) {

        setImageBitmap(dst);
        if (canBack) {
            paintBoard.getHistoryManager().reset(HistoryManager.ResetType.REBASE);
        }

        fillHelper = new FloodFiller(src, this, canvas);
        sourceBitmap = src;

        super.setImageBitmap(src);
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        long mem = Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
        int max = activityManager.getMemoryClass() * 1024 * 1024;
        long size = Math.max(ShareUtils.byteCountOf(src)* 5L, (int) Math.min(max - mem, max * .4f));
        historyManager.setMaxByteCount(size);
        Logger.verbose("history setMaxBytes:" + size / 1024f / 1024f + "mb");
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        clearButton.setEnabled(false);

    }

    /**
     * Checks against the colored layer's size; fills then read the source at the same position,
     * and duplicateImage makes both bitmaps the same size.
     */
    private boolean isInBounds(@NonNull int[] pos) {
        return pos[0] >= 0
                && pos[0] < imageBitmap.getWidth()
                && pos[1] >= 0
                && pos[1] < imageBitmap.getHeight();
    }

    private void fillAt(@NonNull int[] pos, int newColor) {
        fillHelper.floodFill(newColor, pos);
    }

    /**
     * History counts as present after trimming, even when nothing is left to undo.
     */
    public boolean hasHistory() {
        return !historyManager.isEmpty() || historyManager.wasTrimmed();
    }

    public int getColor() {
        return currentColor;
    }

    public enum Mode {
        COLOR, DRAW, ERASE
    }

    public Mode getMode() {
        return mode;
    }

    public void setListener(ItemClickListener listener) {
        this.colorListener = listener;
    }

    /**
     * Needs setPaintBoard first, since the history manager comes from the board.
     */
    public void setOnSaveListener(HistoryManager.DirtyListener listener) {
        historyManager.setListener(listener);
    }

    /**
     * Overridden so callers only add an observer; the internal listener set in the constructor
     * stays installed.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.userTouchListener = listener;
    }


}
