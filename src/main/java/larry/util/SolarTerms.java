package larry.util;

/**
 * Months by the solar terms: month 1, and the year, start at 立春 (the sun at apparent longitude
 * 315°); each following 节 (every 30° further) starts the next month. The sun's longitude comes
 * from the main terms of the VSOP87 series for the Earth, taken at the end of the day in Beijing
 * time.
 */
public class SolarTerms {

	// VSOP87 Earth longitude series L0..L3 (amplitude in 1e-8 rad, phase, frequency per millennium)
	private static final double[][][] L = {
			{ { 175347046, 0, 0 }, { 3341656, 4.6692568, 6283.07585 }, { 34894, 4.6261, 12566.1517 },
					{ 3497, 2.7441, 5753.3849 }, { 3418, 2.8289, 3.5231 }, { 3136, 3.6277, 77713.7715 },
					{ 2676, 4.4181, 7860.4194 }, { 2343, 6.1352, 3930.2097 }, { 1324, 0.7425, 11506.7698 },
					{ 1273, 2.0371, 529.691 }, { 1199, 1.1096, 1577.3435 }, { 990, 5.233, 5884.927 },
					{ 902, 2.045, 26.298 }, { 857, 3.508, 398.149 }, { 780, 1.179, 5223.694 },
					{ 753, 2.533, 5507.553 }, { 505, 4.583, 18849.228 }, { 492, 4.205, 775.523 },
					{ 357, 2.92, 0.067 }, { 317, 5.849, 11790.629 }, { 284, 1.899, 796.298 },
					{ 271, 0.315, 10977.079 }, { 243, 0.345, 5486.778 }, { 206, 4.806, 2544.314 },
					{ 205, 1.869, 5573.143 }, { 202, 2.458, 6069.777 }, { 156, 0.833, 213.299 },
					{ 132, 3.411, 2942.463 }, { 126, 1.083, 20.775 }, { 115, 0.645, 0.98 },
					{ 103, 0.636, 4694.003 }, { 102, 0.976, 15720.839 }, { 102, 4.267, 7.114 },
					{ 99, 6.21, 2146.17 }, { 98, 0.68, 155.42 }, { 86, 5.98, 161000.69 },
					{ 85, 1.3, 6275.96 }, { 85, 3.67, 71430.7 }, { 80, 1.81, 17260.15 } },
			{ { 628331966747.0, 0, 0 }, { 206059, 2.678235, 6283.07585 }, { 4303, 2.6351, 12566.1517 },
					{ 425, 1.59, 3.523 }, { 119, 5.796, 26.298 }, { 109, 2.966, 1577.344 },
					{ 93, 2.59, 18849.23 }, { 72, 1.14, 529.69 }, { 68, 1.87, 398.15 },
					{ 67, 4.41, 5507.55 }, { 59, 2.89, 5223.69 }, { 56, 2.17, 155.42 } },
			{ { 52919, 0, 0 }, { 8720, 1.0721, 6283.0758 }, { 309, 0.867, 12566.152 } },
			{ { 289, 5.844, 6283.076 }, { 35, 0, 0 } } };

	/** @return {year, month} for the date (month and result month both 1-based) */
	public static int[] solarTermMonth(int year, int month, int day) {
		// the end of the day in Beijing (UTC+8) is 16:00 UT; the series runs on TT, about
		// 64 s ahead of UT in 2000 (ΔT, near -3 s in 1900)
		double jd = julianDay(year, month, day) + 16 / 24.0 + (64 + 0.66 * (year - 2000)) / 86400;
		double lng = sunLongitude(jd);
		int termMonth = (int) (((lng - 315 + 360) % 360) / 30) + 1;
		if (month <= 2 && termMonth >= 11) {
			year--;
		}
		return new int[] { year, termMonth };
	}

	/** Julian day at 0h UT of a Gregorian date */
	static double julianDay(int y, int m, int d) {
		if (m <= 2) {
			y--;
			m += 12;
		}
		int a = y / 100;
		int b = 2 - a + a / 4;
		return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5;
	}

	/** apparent geocentric ecliptic longitude of the sun in degrees, 0..360 */
	static double sunLongitude(double jde) {
		double tau = (jde - 2451545.0) / 365250;
		double sum = 0;
		for (int i = L.length - 1; i >= 0; i--) {
			double s = 0;
			for (double[] term : L[i]) {
				s += term[0] * Math.cos(term[1] + term[2] * tau);
			}
			sum = sum * tau + s;
		}
		double t = tau * 10;
		double omega = Math.toRadians(125.04452 - 1934.136261 * t);
		double sunL = Math.toRadians(280.4665 + 36000.7698 * t);
		double moonL = Math.toRadians(218.3165 + 481267.8813 * t);
		// nutation in longitude, then the FK5 correction and the aberration, in arcseconds
		double nutation = -17.2 * Math.sin(omega) - 1.32 * Math.sin(2 * sunL) - 0.23 * Math.sin(2 * moonL)
				+ 0.21 * Math.sin(2 * omega);
		double lng = Math.toDegrees(sum / 1e8) + 180 + (nutation - 0.09033 - 20.4898) / 3600;
		lng %= 360;
		return lng < 0 ? lng + 360 : lng;
	}
}
