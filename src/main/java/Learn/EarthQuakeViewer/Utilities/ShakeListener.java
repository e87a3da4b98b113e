package Learn.EarthQuakeViewer.Utilities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports each reading whose force, the size of the change of the
 * summed axes since the last reading, is at or above the force it was made with.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake(float force, long now);
	}

	private SensorManager _sensorManager;
	private OnShakeListener _shakeListener;
	private int _force;
	// The summed axes of the last reading; none before the first, whose force is then NaN and never
	// reported, as a force is the change between two readings.
	private float _lastSum = Float.NaN;

	public ShakeListener(Context context, int force) {
		_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		_force = force;
		resume();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		_shakeListener = listener;
	}

	public void resume() {
		_sensorManager.registerListener(this,
				_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		_sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float sum = event.values[0] + event.values[1] + event.values[2];
		float force = Math.abs(sum - _lastSum);
		_lastSum = sum;

		if (force >= _force && _shakeListener != null)
			_shakeListener.onShake(force, System.currentTimeMillis());
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
