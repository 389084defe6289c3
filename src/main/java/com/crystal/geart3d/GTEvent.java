/*
 * Holds one touch event for the engine: a type, a code and the current and previous pointer
 * positions. The setters fill it and the getters hand it out as plain ints and vectors.
 */
package com.crystal.geart3d;

import java.util.Vector;

/**
 * One input event for the native engine; GTGLSurfaceView serializes it for nativeOnEvent.
 */
public class GTEvent {
	public enum EVENT_TYPE {
		EVENT_TYPE_TOUCH
	}

	public enum EVENT_CODE {
		EVENT_CODE_TOUCH_DOWN, EVENT_CODE_TOUCH_MOVE, EVENT_CODE_TOUCH_UP, EVENT_CODE_TOUCH_CANCEL
	}

	public static class Pointf {
		public float x;
		public float y;
	}

	private EVENT_TYPE mType;
	private EVENT_CODE mCode;
	private int mPointCount;
	private Vector<Pointf> mPoints;
	private Vector<Pointf> mPointsPrevious;

	public void setType(EVENT_TYPE type) {
		mType = type;
	}

	public void setCode(EVENT_CODE code) {
		mCode = code;
	}

	/**
	 * The vectors are kept as given, not copied, and count is stored apart from their sizes.
	 */
	public void setPoints(int count, Vector<Pointf> points, Vector<Pointf> pointsPrevious) {
		mPointCount = count;
		mPoints = points;
		mPointsPrevious = pointsPrevious;
	}

	public int getType() {
		return mType.ordinal();
	}

	/**
	 * Codes go out as ordinals: down 0, move 1, up 2, cancel 3. Changing the enum order changes
	 * the numbers the engine sees.
	 */
	public int getCode() {
		return mCode.ordinal();
	}

	public int getPointCount() {
		return mPointCount;
	}

	public Vector<Pointf> getPoints() {
		return mPoints;
	}

	public Vector<Pointf> getPointsPrevious() {
		return mPointsPrevious;
	}
}
