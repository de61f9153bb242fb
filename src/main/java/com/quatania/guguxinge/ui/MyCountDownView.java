/*
 * Wraps a third-party countdown widget so that optional text colors, given as color resource IDs,
 * are applied when it starts and when it stops. Each color is applied only after the base class
 * has run its own start or stop.
 */
package com.quatania.guguxinge.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.renvivex.widget.countdownview.CountDownView;

public class MyCountDownView extends CountDownView {

    /**
     * Resource ID applied in stop(); 0 means the color is left as the base class set it.
     */
    private int finalTextColor = 0;
    private int disableTextColor = 0;

    public MyCountDownView(Context context) {
        super(context);
    }

    public MyCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void start(){
        super.start();
        // A start color ID of 0 skips recoloring, so an unset setter changes nothing.
        if (disableTextColor!=0){
            setTextColor(getResources().getColor(disableTextColor));
        }
    }

    @Override
    public void stop(){
        super.stop();
        if (finalTextColor!=0){
            setTextColor(getResources().getColor(finalTextColor));
        }
    }

    public void setFinalTextColor(int finalTextColor) {
        this.finalTextColor = finalTextColor;
    }

    public void setDisableTextColor(int disableTextColor) {
        this.disableTextColor = disableTextColor;
    }
}
