/*
 * Holds the colours and sizes read by the progress ring and countdown views, with a default for
 * each. Setters take colour strings and store parsed ARGB ints, which the getters return. The two
 * gradient ends stay null until set, and the exit icon is decoded from a file at the moment its
 * setter is called.
 */
package com.valmeza.livingdetection.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Colours and sizes of the detection screen. Colours are given as strings such as "#RRGGBB".
 * The ring draws the progress gradient when both of its ends are given, else the progress colour.
 */
public class LivingViewStyle {
    private int textColor = Color.parseColor("#333333");
    private int backGroundColor = Color.WHITE;
    private int progressBgColor = Color.parseColor("#E0E0E0");
    private int progressColor = Color.parseColor("#1E88E5");
    /**
     * Null until set. CircularProgressView uses the gradient only when both ends are non-null, and
     * no setter puts one back to null.
     */
    private Integer progressStaGradient;
    private Integer progressEndGradient;
    /**
     * Stroke width of the progress ring, passed straight to Paint.setStrokeWidth and so measured
     * in pixels; the ring is inset by half of it.
     */
    private int circleBackWidth = 12;
    /**
     * CountdownView reads the four step-dot colours and the two separator colours: the visited
     * ones for seconds gone, the next-step ones for those to come.
     */
    private int visitedStepBorderDotColor = Color.parseColor("#1E88E5");
    private int visitedStepFillDotColor = Color.parseColor("#1E88E5");
    private int nextStepBorderDotColor = Color.parseColor("#9E9E9E");
    private int nextStepFillDotColor = Color.WHITE;
    private int visitedStepSeparatorColor = Color.parseColor("#1E88E5");
    private int nextStepSeparatorColor = Color.parseColor("#9E9E9E");
    private Bitmap exitIcon;

    public int getTextColor() {
        return textColor;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot read, and the field
     * then keeps its old value; the same holds for every colour setter below.
     */
    public void setTextColor(String color) {
        textColor = Color.parseColor(color);
    }

    public int getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(String color) {
        backGroundColor = Color.parseColor(color);
    }

    public int getProgressBgColor() {
        return progressBgColor;
    }

    public void setProgressBgColor(String color) {
        progressBgColor = Color.parseColor(color);
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(String color) {
        progressColor = Color.parseColor(color);
    }

    public Integer getProgressStaGradient() {
        return progressStaGradient;
    }

    public void setProgressStaGradient(String color) {
        progressStaGradient = Color.parseColor(color);
    }

    public Integer getProgressEndGradient() {
        return progressEndGradient;
    }

    public void setProgressEndGradient(String color) {
        progressEndGradient = Color.parseColor(color);
    }

    public int getCircleBackWidth() {
        return circleBackWidth;
    }

    /**
     * A null width throws NullPointerException when it is unboxed into the int field.
     */
    public void setCircleBackWidth(Integer width) {
        circleBackWidth = width;
    }

    public int getVisitedStepBorderDotColor() {
        return visitedStepBorderDotColor;
    }

    public void setVisitedStepBorderDotColor(String color) {
        visitedStepBorderDotColor = Color.parseColor(color);
    }

    public int getVisitedStepFillDotColor() {
        return visitedStepFillDotColor;
    }

    public void setVisitedStepFillDotColor(String color) {
        visitedStepFillDotColor = Color.parseColor(color);
    }

    public int getNextStepBorderDotColor() {
        return nextStepBorderDotColor;
    }

    public void setNextStepBorderDotColor(String color) {
        nextStepBorderDotColor = Color.parseColor(color);
    }

    public int getNextStepFillDotColor() {
        return nextStepFillDotColor;
    }

    public void setNextStepFillDotColor(String color) {
        nextStepFillDotColor = Color.parseColor(color);
    }

    public int getVisitedStepSeparatorColor() {
        return visitedStepSeparatorColor;
    }

    public void setVisitedStepSeparatorColor(String color) {
        visitedStepSeparatorColor = Color.parseColor(color);
    }

    public int getNextStepSeparatorColor() {
        return nextStepSeparatorColor;
    }

    public void setNextStepSeparatorColor(String color) {
        nextStepSeparatorColor = Color.parseColor(color);
    }

    /**
     * The exit button's image, or null when none was given or the file is no image.
     */
    public Bitmap getExitIcon() {
        return exitIcon;
    }

    /**
     * @param path the image file's path
     */
    public void setExitIcon(String path) {
        // Decodes at once, on the calling thread, so a later change to the file is not picked up;
        // a path that does not decode leaves exitIcon null.
        exitIcon = BitmapFactory.decodeFile(path);
    }

    /**
     * -1: the exit icon is only ever given as a file, never as a resource id.
     */
    public int getExitIconID() {
        return -1;
    }
}
