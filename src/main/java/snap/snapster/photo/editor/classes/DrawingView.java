package snap.snapster.photo.editor.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import snap.snapster.photo.editor.TextActivity;

/**
 * A picture with a stroke layer over it and draggable stickers on top. Stickers dropped on
 * TextActivity's trash button are removed.
 */
public class DrawingView extends View {

    /** Stickers, drawn in order; their place is their bounds (empty bounds = not placed yet). */
    public List<Drawable> mIcons = new ArrayList<Drawable>();

    private final Paint drawPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path drawPath = new Path();
    private final Rect viewRect = new Rect();

    private Bitmap picture;
    private Bitmap strokeBitmap;
    private Canvas strokeCanvas;

    private float brushSize = 10, lastBrushSize = 10;

    // Touch state: the dragged sticker (or null when painting), the last point and the point
    // the current stroke segment starts from.
    private Drawable dragged;
    private boolean painting;
    private float lastX, lastY, startX, startY;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawPaint.setAntiAlias(true);
        drawPaint.setColor(Color.BLACK);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStrokeWidth(brushSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap old = strokeBitmap;
        strokeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);
        // Keep the strokes made before the resize.
        if (old != null) {
            strokeCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture != null) {
            viewRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(picture, null, viewRect, bitmapPaint);
        }
        if (strokeBitmap != null) {
            canvas.drawBitmap(strokeBitmap, 0, 0, bitmapPaint);
        }
        for (Drawable icon : mIcons) {
            icon.draw(canvas);
        }
    }

    /** Places each new icon (empty bounds) centred at its intrinsic size; others keep theirs. */
    public void init(Context context) {
        int vw = getWidth();
        int vh = getHeight();
        if (vw <= 0 || vh <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            vw = metrics.widthPixels;
            vh = metrics.heightPixels;
        }
        for (Drawable icon : mIcons) {
            if (!icon.getBounds().isEmpty()) {
                continue;
            }
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            // Drawables without a size (e.g. colours) get a quarter of the view.
            if (w <= 0) {
                w = Math.max(1, vw / 4);
            }
            if (h <= 0) {
                h = Math.max(1, vh / 4);
            }
            int left = (vw - w) / 2;
            int top = (vh - h) / 2;
            icon.setBounds(left, top, left + w, top + h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = iconAt(x, y);
                painting = false;
                lastX = x;
                lastY = y;
                if (dragged != null) {
                    setTrashVisibility(View.VISIBLE);
                    return true;
                }
                // Without a picture (TextActivity) other touches fall through to the activity.
                if (picture == null) {
                    return false;
                }
                painting = true;
                startX = x;
                startY = y;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    // Whole-pixel steps; the remainder stays in lastX/lastY.
                    int dx = Math.round(x - lastX);
                    int dy = Math.round(y - lastY);
                    Rect b = dragged.copyBounds();
                    b.offset(dx, dy);
                    dragged.setBounds(b);
                    lastX += dx;
                    lastY += dy;
                    invalidate();
                } else if (painting) {
                    // Smooth segment from the previous midpoint to the new one.
                    float midX = (lastX + x) / 2;
                    float midY = (lastY + y) / 2;
                    drawPath.reset();
                    drawPath.moveTo(startX, startY);
                    drawPath.quadTo(lastX, lastY, midX, midY);
                    drawStroke();
                    startX = midX;
                    startY = midY;
                    lastX = x;
                    lastY = y;
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (dragged != null) {
                    if (isOverTrash(event)) {
                        mIcons.remove(dragged);
                    }
                    endDrag();
                } else if (painting) {
                    // Finish the stroke; a tap without movement leaves a dot.
                    if (strokeCanvas != null) {
                        if (startX == x && startY == y) {
                            strokeCanvas.drawPoint(x, y, drawPaint);
                        } else {
                            drawPath.reset();
                            drawPath.moveTo(startX, startY);
                            drawPath.lineTo(x, y);
                            strokeCanvas.drawPath(drawPath, drawPaint);
                        }
                    }
                    drawPath.reset();
                    painting = false;
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    endDrag();
                }
                drawPath.reset();
                painting = false;
                return true;

            default:
                return true;
        }
    }

    private void drawStroke() {
        if (strokeCanvas != null) {
            strokeCanvas.drawPath(drawPath, drawPaint);
        }
        invalidate();
    }

    private void endDrag() {
        dragged = null;
        setTrashVisibility(View.GONE);
        invalidate();
    }

    /** The topmost icon under the point, or null. */
    private Drawable iconAt(float x, float y) {
        for (int i = mIcons.size() - 1; i >= 0; i--) {
            Drawable icon = mIcons.get(i);
            if (icon.getBounds().contains((int) x, (int) y)) {
                return icon;
            }
        }
        return null;
    }

    /** TextActivity's trash button, if it belongs to this screen. */
    private ImageButton trash() {
        ImageButton trash = TextActivity.btnTrash;
        if (trash == null) {
            return null;
        }
        // A trash button left by a TextActivity under another screen is not ours.
        if (trash.getWindowToken() != null && getWindowToken() != null
                && trash.getRootView() != getRootView()) {
            return null;
        }
        return trash;
    }

    private void setTrashVisibility(int visibility) {
        ImageButton trash = trash();
        if (trash != null) {
            trash.setVisibility(visibility);
        }
    }

    /** Whether the touch point, in screen coordinates, lies on the trash button. */
    private boolean isOverTrash(MotionEvent event) {
        ImageButton trash = trash();
        if (trash == null || trash.getWidth() <= 0 || trash.getHeight() <= 0) {
            return false;
        }
        int[] t = new int[2];
        trash.getLocationOnScreen(t);
        Rect r = new Rect(t[0], t[1], t[0] + trash.getWidth(), t[1] + trash.getHeight());
        return r.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /** The picture drawn under the strokes, scaled to the view; may be null. */
    public void setPicture(Bitmap bitmap) {
        picture = bitmap;
        invalidate();
    }

    /** Sets the stroke colour from a string such as "#FF0000". */
    public void setColor(String color) {
        drawPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /** Sets the stroke width in pixels. */
    public void setBrushSize(float size) {
        brushSize = size;
        drawPaint.setStrokeWidth(size);
    }

    public void setLastBrushSize(float size) {
        lastBrushSize = size;
    }

    public float getLastBrushSize() {
        return lastBrushSize;
    }

    /** In erase mode strokes clear the stroke layer and leave the picture. */
    public void setErase(boolean isErase) {
        drawPaint.setXfermode(isErase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    /** Removes all strokes. */
    public void clearScreen() {
        if (strokeCanvas != null) {
            strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        invalidate();
    }
}
