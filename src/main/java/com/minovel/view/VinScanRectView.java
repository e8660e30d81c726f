/*
 * Draws the VIN scan overlay: a translucent mask around a stroked horizontal frame whose top and
 * bottom come from ConstantConfig's portrait fractions.
 */
package com.minovel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.minovel.utils.ConstantConfig;

/**
 * VIN 扫描框：框外半透明遮罩，框为横向长条，上下位置与竖屏识别区域比例一致。
 */
public class VinScanRectView extends View {

    private final Paint mask = new Paint();
    private final Paint frame = new Paint();

    public VinScanRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask.setColor(0x99000000);
        frame.setColor(Color.parseColor("#1E7CE8"));
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The side margins are 5% of the width, so a 1080 by 1920 view gets a frame from x 54 to
        // 1026 and from y 672 to 1248.
        float left = w * 0.05f;
        float right = w * 0.95f;
        float top = (float) (h * ConstantConfig.TOP_V_SCALE);
        float bottom = (float) (h * ConstantConfig.BUTTOM_V_SCALE);
        // The four mask rectangles cover the strips above, below, left and right of the frame and
        // leave the frame itself clear.
        canvas.drawRect(0, 0, w, top, mask);
        canvas.drawRect(0, bottom, w, h, mask);
        canvas.drawRect(0, top, left, bottom, mask);
        canvas.drawRect(right, top, w, bottom, mask);
        canvas.drawRect(left, top, right, bottom, frame);
    }
}
