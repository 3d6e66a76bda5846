/*
 * Stand-in for the ScratchView library (com.anupkumarpanwar.scratchview), which no registry serves.
 * Written from the app's calls only: a View, usable in layout XML, that covers what lies under it
 * with a plain grey layer. Dragging a finger clears round holes in the layer; after each stroke
 * that clears more, the listener hears the revealed share (0..1). reveal() removes the whole
 * layer, tells the listener once, and lets later touches pass to the views behind. The share is
 * counted on a coarse grid of cells, so it does not depend on reading pixels back. No custom XML
 * attributes, no overlay image, no resources.
 */
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View {

    public interface IRevealListener {
        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }

    private IRevealListener revealListener;
    private boolean revealed;

    private Bitmap layer;
    private Canvas layerCanvas;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float brushRadius;

    // Cleared cells of the grid, and their count.
    private boolean[][] cells;
    private int clearedCells;
    private float cellSize;
    private float lastX, lastY;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        brushRadius = 20 * density;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(16 * density);
    }

    public void setRevealListener(IRevealListener listener) {
        revealListener = listener;
    }

    public boolean isRevealed() {
        return revealed;
    }

    /** Removes the whole layer; the listener hears onRevealed the first time only. */
    public void reveal() {
        if (revealed) {
            return;
        }
        revealed = true;
        invalidate();
        if (revealListener != null) {
            revealListener.onRevealed(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        layerCanvas.drawColor(Color.LTGRAY);
        layerCanvas.drawText("Scratch here", w / 2f, h / 2f, labelPaint);
        cellSize = brushRadius / 2;
        cells = new boolean[(int) Math.ceil(w / cellSize)][(int) Math.ceil(h / cellSize)];
        clearedCells = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!revealed && layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed || layer == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        int before = clearedCells;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scratch(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Holes along the stroke, half a radius apart, so a fast drag leaves no gaps.
                float dx = x - lastX, dy = y - lastY;
                int steps = (int) (Math.sqrt(dx * dx + dy * dy) / (brushRadius / 2)) + 1;
                for (int i = 1; i <= steps; i++) {
                    scratch(lastX + dx * i / steps, lastY + dy * i / steps);
                }
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        if (clearedCells != before && revealListener != null) {
            int total = cells.length * cells[0].length;
            revealListener.onRevealPercentChangedListener(this, (float) clearedCells / total);
        }
        return true;
    }

    private void scratch(float x, float y) {
        layerCanvas.drawCircle(x, y, brushRadius, clearPaint);
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                float cx = (i + 0.5f) * cellSize - x;
                float cy = (j + 0.5f) * cellSize - y;
                if (!cells[i][j] && cx * cx + cy * cy <= brushRadius * brushRadius) {
                    cells[i][j] = true;
                    clearedCells++;
                }
            }
        }
    }
}
