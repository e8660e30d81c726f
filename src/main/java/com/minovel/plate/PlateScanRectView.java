/*
 * Draws the plate scan overlay: an outlined band across the middle of the view, with a translucent
 * mask over everything outside it.
 */
package com.minovel.plate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 车牌扫描框：屏幕中部的横向长条（识别区域为预览中心 264/1280 的宽度），框外半透明遮罩。
 */
public class PlateScanRectView extends View {

    private final Paint mask = new Paint();
    private final Paint frame = new Paint();
    /**
     * Stays zero until setScreenHeight is called; until then the view's own height sizes the band.
     */
    private int screenHeight;

    public PlateScanRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask.setColor(0x99000000);
        frame.setColor(Color.parseColor("#1E7CE8"));
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(4);
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Multiplying before dividing keeps integer precision: a screen height of 1920 gives 1920
        // * 264 / 1280 = 396 pixels of band.
        int band = (screenHeight > 0 ? screenHeight : h) * 264 / 1280;
        float left = w * 0.08f;
        float right = w * 0.92f;
        float top = (h - band) / 2f;
        float bottom = top + band;
        // Four mask rectangles surround the band without covering it, and then the frame is
        // stroked on its edge.
        canvas.drawRect(0, 0, w, top, mask);
        canvas.drawRect(0, bottom, w, h, mask);
        canvas.drawRect(0, top, left, bottom, mask);
        canvas.drawRect(right, top, w, bottom, mask);
        canvas.drawRect(left, top, right, bottom, frame);
    }
}
