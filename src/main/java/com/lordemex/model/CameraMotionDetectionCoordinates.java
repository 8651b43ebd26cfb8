/*
 * Holds four rectangles that mark motion detection areas of a camera, and converts each between an
 * android Rect and a comma-separated text form of left, top, width and height. The text
 * constructor and String setters parse through stringToRect, the String getters format through
 * rectToString, and clearRect and setRect pick a rectangle by a one-based index.
 */
package com.lordemex.model;

import android.graphics.Rect;

public class CameraMotionDetectionCoordinates {

    public static final String SEPARATOR = ",";

    private Rect mRectangle1;
    private Rect mRectangle2;
    private Rect mRectangle3;
    private Rect mRectangle4;

    /**
     * Starts with four empty rectangles with all edges zero, so each String getter yields
     * "0,0,0,0".
     */
    public CameraMotionDetectionCoordinates() {
    	this.mRectangle1 = new Rect();
    	this.mRectangle2 = new Rect();
    	this.mRectangle3 = new Rect();
    	this.mRectangle4 = new Rect();
    }
    
    /**
     * Stores the given Rect objects themselves, so later changes made through the caller's
     * references show up here.
     */
    public CameraMotionDetectionCoordinates(Rect rect1, Rect rect2, Rect rect3, Rect rect4) {
    	this.mRectangle1 = rect1;
    	this.mRectangle2 = rect2;
    	this.mRectangle3 = rect3;
    	this.mRectangle4 = rect4;
    }
    
    public CameraMotionDetectionCoordinates(String rect1, String rect2, String rect3, String rect4) {
        this.mRectangle1 = stringToRect(rect1);
        this.mRectangle2 = stringToRect(rect2);
        this.mRectangle3 = stringToRect(rect3);
        this.mRectangle4 = stringToRect(rect4);
    }

    /**
     * Reads the third and fourth numbers as width and height and adds them to left and top:
     * "10,20,30,40" gives left 10, top 20, right 40, bottom 60. Needs at least four integer parts;
     * fewer parts throw ArrayIndexOutOfBoundsException and non-numeric parts throw
     * NumberFormatException.
     */
    private Rect stringToRect(String value) {
        String[] r = value.split(SEPARATOR);
        int left = Integer.parseInt(r[0]);
        int top = Integer.parseInt(r[1]);
        int right = left + Integer.parseInt(r[2]);
        int bottom = top + Integer.parseInt(r[3]);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Inverse of stringToRect: it writes width and height rather than right and bottom, so the
     * Rect 10,20,40,60 becomes "10,20,30,40" again.
     */
    private String rectToString(Rect rect) {
        StringBuilder sb = new StringBuilder();
        sb.append(rect.left).append(SEPARATOR);
        sb.append(rect.top).append(SEPARATOR);
        sb.append(rect.width()).append(SEPARATOR);
        sb.append(rect.height());
        return sb.toString();
    }

    public Rect getRectangle1() {
        return mRectangle1;
    }

    public String getRectangle1String() {
        return rectToString(mRectangle1);
    }

    public void setRectangle1(Rect rectangle) {
        this.mRectangle1 = rectangle;
    }

    public void setRecrangle1(String rectangle) {
        this.mRectangle1 = stringToRect(rectangle);
    }

    public Rect getRectangle2() {
        return mRectangle2;
    }

    public String getRectangle2String() {
        return rectToString(mRectangle2);
    }

    public void setRectangle2(String rectangle) {
        this.mRectangle2 = stringToRect(rectangle);
    }

    public void setRecrangle2(Rect rectangle) {
        this.mRectangle2 = rectangle;
    }

    public Rect getRectangle3() {
        return mRectangle3;
    }

    public String getRectangle3String() {
        return rectToString(mRectangle3);
    }

    public void setRectangle3(String rectangle) {
        this.mRectangle3 = stringToRect(rectangle);
    }

    public void setRectangle3(Rect rectangle) {
        this.mRectangle3 = rectangle;
    }

    public Rect getRectangle4() {
        return mRectangle4;
    }

    public String getRectangle4String() {
        return rectToString(mRectangle4);
    }

    public void setRectangle4(String rectangle) {
        this.mRectangle4 = stringToRect(rectangle);
    }

    public void setRectangle4(Rect rectangle) {
        this.mRectangle4 = rectangle;
    }
    
    /**
     * The index is one-based; any value outside 1 to 4 matches no case and leaves all rectangles
     * unchanged.
     */
    public void clearRect(int rectIdx) {
    	switch (rectIdx) {
    	case 1:
    		setRectangle1(new Rect());
    		break;
    	case 2:
    		setRecrangle2(new Rect());
    		break;
    	case 3:
    		setRectangle3(new Rect());
    		break;
    	case 4:
    		setRectangle4(new Rect());
    		break;
    	}
    }
    
    public void setRect(int rectIdx, Rect rect) {
    	switch (rectIdx) {
    	case 1:
    		setRectangle1(rect);
    		break;
    	case 2:
    		setRecrangle2(rect);
    		break;
    	case 3:
    		setRectangle3(rect);
    		break;
    	case 4:
    		setRectangle4(rect);
    		break;
    	}
    }
}
