/*
 * Listens to the accelerometer between start and stop, and calls every registered OnShakeListener
 * when the total acceleration passes the threshold. After each shake it ignores readings for the
 * quiet time. The listener list is unsynchronized and is walked on each sensor event.
 */
package com.jalvalia.ju;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a shake of the device: an acceleration well above gravity, at most once per quiet time.
 */
public class ShakeDetector implements SensorEventListener
{
	public interface OnShakeListener
	{
		void onShake();
	}

	/** Acceleration, in m/s^2, that counts as a shake: 2.5 g. */
	private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;
	/** After a shake, further readings are ignored for this many milliseconds. */
	private static final long QUIET_TIME_MS = 500;

	private final SensorManager mSensorManager;
	private final List<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
	/**
	 * Starting at -QUIET_TIME_MS lets a shake at uptime 0 pass: 0 - (-500) = 500, which is not
	 * below 500.
	 */
	private long mLastShakeTime = -QUIET_TIME_MS;

	public ShakeDetector(Context context)
	{
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerOnShakeListener(OnShakeListener listener)
	{
		mListeners.add(listener);
	}

	/** Does nothing on a device without an accelerometer. */
	public void start()
	{
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
		{
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop()
	{
		// Unregisters this listener from every sensor it was registered for.
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Comparing squared magnitudes avoids a square root. Gravity is included, so a device at
		// rest reads about 9.81, squared about 96, well below the threshold's square of about 601.
		if (x * x + y * y + z * z < SHAKE_THRESHOLD * SHAKE_THRESHOLD)
		{
			return;
		}
		long now = SystemClock.uptimeMillis();
		// A second hit 300 ms after the last is dropped; one 500 ms or more later fires.
		if (now - mLastShakeTime < QUIET_TIME_MS)
		{
			return;
		}
		mLastShakeTime = now;
		for (OnShakeListener listener : mListeners)
		{
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
