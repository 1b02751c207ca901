/*
 * Smooths a stream of RSSI readings. update folds each reading into a running estimate and returns
 * it, and getData returns the latest estimate without changing any state.
 */
package com.evrilio.beacon.util;

/**
 * A one-dimensional Kalman filter over RSSI readings, with constant process and measurement
 * noise.
 */
public class KalmanFilter {
	private static final double PROCESS_NOISE = 0.008;
	private static final double MEASUREMENT_NOISE = 0.1;

	private double estimate;
	private double errorCovariance = 0;
	private boolean hasMeasurement = false;

	/**
	 * getData returns this value until the first update, which replaces it outright.
	 */
	public KalmanFilter(double initialValue) {
		estimate = initialValue;
	}

	/**
	 * The first measurement sets the estimate, with that measurement's noise as its error, since
	 * nothing is known before it; later ones are blended in by the Kalman gain.
	 */
	public double update(double measurement) {
		if (!hasMeasurement) {
			hasMeasurement = true;
			estimate = measurement;
			errorCovariance = MEASUREMENT_NOISE;
			return estimate;
		}
		// With measurement noise 0.1, the second reading's error is 0.108 and its gain is
		// 0.108/0.208, about 0.52. Readings of -70 then -60 therefore give about -64.8.
		errorCovariance += PROCESS_NOISE;
		double gain = errorCovariance / (errorCovariance + MEASUREMENT_NOISE);
		estimate += gain * (measurement - estimate);
		errorCovariance *= 1 - gain;
		return estimate;
	}

	public double getData() {
		return estimate;
	}
}
