package com.galletro.android.wearable.glossydigitalclock;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Computes the Moon's phase and age for a stored Calendar. The age is static, so the latest
 * phase() call from any instance sets it.
 */
public class MoonPhase {

	public static final double KEPLER_EPSILON = 0.000001;
	public static final int FIRST_DAY = 2;
	public static final int LAST_DAY = 3;
	public static final int DAY_LAST = 365;
	public static final double MY_PI = Math.PI;

	public static final long RC_MIN_BCE_TO_1_CE = 1721424L;
	public static final int YEAR = 0;
	public static final int MONTH = 1;
	public static final double MY_TWO_PI = 2 * MY_PI;
	public static final double EPOCH = 2444238.5;
	public static final double ECCENT_EARTH_ORBIT = .016718;
	public static final double SUN_ELONG_EPOCH = 278.833540;
	public static final double SUN_ELONG_PERIGEE = 282.596403;
	public static final double MOON_MEAN_LONGITUDE_EPOCH = 64.975464;
	public static final double MOON_MEAN_LONGITUDE_PERIGREE = 349.383063;

	public static final double SYNMONTH = 29.53058868; // Synodic month (new Moon to new Moon)
	private double _JD;
	private double _phase;
	private Calendar _curCal;
	/**
	 * Written only by phase(). Stays 0 until phase() has run at least once.
	 */
	private static double _moonAgeAsDays;

	public MoonPhase(Calendar c) {
		super();
		_curCal = c;
	}

	/*     FIXANGLE  --  Range reduce angle in degrees.  */

	public static double FIXANGLE(double a) {
		// Floor, not truncation, keeps the result in [0, 360) for negative input too: -30 becomes
		// 330.
		return a - 360.0 * (Math.floor(a / 360.0));
	}

	/*     TORAD  --  Convert degrees to radians  */

	public static double TORAD(double d) {
		return d * (MY_PI / 180.0);
	}


	/*     TODEG  --  Convert radians to degrees  */

	public static double TODEG(double d) {
		return d * (180.0 / MY_PI);
	}

	/*     KEPLER  --  Solve the equation of Kepler.	 */

	public static double kepler(double m) {
		double e, dm, ee;

		// The input is in degrees. Its radian value is both the target mean anomaly and the first
		// guess.
		e = m = TORAD(m);
		// Newton iteration on E - e*sin(E) = M. It stops once the residual is at most 1e-6
		// radians.
		do {
			dm = e - (ECCENT_EARTH_ORBIT * Math.sin(e)) - m;
			e -= dm / (1.0 - (ECCENT_EARTH_ORBIT * Math.cos(e)));
		} while (Math.abs(dm) - KEPLER_EPSILON > 0.0);

		return e;
	}


	/*                CALENDRICAL CALCULATIONS                */

	public static final boolean orthodox_calendar = false;
	public static final int mvec[] =                     // Days from start of year to start of month
			{
					0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

	public static final int greg[] =                    // Gregorian calendar adopted
			// 1582 October 5
			{
					1582, 10, 5, 14
			};

	public static int days_of_february(int year) {
		int extra_day;
		extra_day = 28;
		// greg[MONTH] is 10, so the inner exclusion never holds. Every year up to 1582 uses the
		// every-fourth-year rule.
		if ((year <= greg[YEAR]) &&
				!((year == greg[YEAR]) && ((greg[MONTH] == 1) ||
						((greg[MONTH] == 2) && (greg[LAST_DAY] >= 28))))) {
			if ((year & 3) == 0) {
				extra_day = 29;
			}
		} else {
			if (((year & 3) == 0) && (((year % 100) != 0) || ((year % 400) == 0))) {
				extra_day = 29;
			}
		}
		// Year 4 always comes out as 28 days.
		if (year == 4) {
			extra_day = extra_day - 1;
		}
		return (extra_day);
	}

	public static int SGN(double x) {
		return ((x < 0.0) ? -1 : ((x > 0.0) ? 1 : 0));
	}

	public static double phase(double pdate) {
/*                 Calculation of the Sun's position	*/
		double Day;                             // Date within epoch
		double M;                               // Mean anomaly of the Sun
		double L;                               // Mean anomaly converted from perigee co-ordinates to epoch
		double Ec;                              // Eccentric anomaly, then true anomaly of the Sun
		double lambda;                          // Sun's geocentric ecliptic longitude

/*                 Calculation of the Moon's position	*/

		double ml;                              // Moon's mean longitude
		double mm;                              // Moon's mean anomaly
		double ev;                              // Evection
		double Ae;                              // Annual equation
		double A3;                              // Third correction term
		double mmP;                             // Moon's corrected anomaly
		double mEc;                             // Equation of the centre
		double A4;                              // Fourth correction term
		double lP;                              // Moon's corrected longitude
		double V;                               // Variation
		double lPP;                             // Moon's present longitude
		double mpPhase;                         // Moon's phase
		double GeoMoonAge;


/*                 Calculation of the Sun's position	*/

		Day = pdate - EPOCH;                    // Date within epoch
		// 360 / 365.242191 is the Sun's mean motion in degrees per day.
		M = FIXANGLE(((360 / 365.242191) * Day)); // Mean anomaly of the Sun
		L = FIXANGLE(SUN_ELONG_EPOCH + M - SUN_ELONG_PERIGEE); // Convert from perigee co-ordinates to epoch
		Ec = kepler(L);                         // Solve equation of Kepler
		// Turns the eccentric anomaly (radians) into the true anomaly with tan(v/2) =
		// sqrt((1+e)/(1-e)) * tan(E/2).
		Ec = Math.sqrt((1 + ECCENT_EARTH_ORBIT) /
				(1 - ECCENT_EARTH_ORBIT)) * Math.tan(Ec / 2);
		Ec = 2 * TODEG(atan(Ec));               // True anomaly
		lambda = FIXANGLE(Ec + SUN_ELONG_PERIGEE); // Sun's geocentric ecliptic longitude

/*                 Calculation of the Moon's position	*/

		ml = FIXANGLE(13.1763966 * Day + MOON_MEAN_LONGITUDE_EPOCH);    // Moon's mean longitude
		mm = FIXANGLE(ml - 0.1114041 * Day - MOON_MEAN_LONGITUDE_PERIGREE);     // Moon's mean anomaly

		ev = 1.2739 * Math.sin(TORAD(2 * (ml - lambda) - mm));
		Ae = 0.1858 * Math.sin(TORAD(L));
		A3 = 0.37 * Math.sin(TORAD(L));
		mmP = mm + ev - Ae - A3;

		mEc = 6.2886 * Math.sin(TORAD(mmP));
		A4 = 0.214 * Math.sin(TORAD(2 * mmP));
		lP = ml + ev + mEc - Ae + A4;
		V = 0.6583 * Math.sin(TORAD(2 * (lP - lambda)));
		lPP = lP + V;
		GeoMoonAge = lPP - lambda; // Moon's age since New Moon

		// The result is 0 when the Moon lines up with the Sun and 100 when opposite, so with the
		// sign below it spans -100..100.
		mpPhase = (100 * ((1 - (Math.cos(TORAD(GeoMoonAge)))) / 2));           // Moon's geocentric phase
		if (0 < (FIXANGLE(GeoMoonAge) - 180)) {                          // Waning half of the cycle
			mpPhase = -mpPhase;
		}
		// The fraction of a full cycle times the synodic month gives the age. For example, 180
		// degrees gives about 14.77 days.
		_moonAgeAsDays = (SYNMONTH * (FIXANGLE(GeoMoonAge) / 360));

		return (mpPhase);
	}

	// Converts a calendar date and time to a Julian day number
	public static double calendarToJD(Calendar cal) {
		long year = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH);
		int mday = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		/* Adjust year and month */
		int m = mon + 1;
		long y = year;

		// January and February count as months 13 and 14 of the previous year, which puts any leap
		// day at the end of the counted year.
		if (m <= 2) {
			y = y - 1;
			m = m + 12;
		}

		int adjust = 0;
		/* Now convert to days */
		if (year >= 1582L) {
			// mon is zero-based, so 9 is October. The Gregorian correction applies from 1582
			// October 5 on.
			if (!((year == 1582L) && ((mon < 9) ||
					((mon == 9) && (mday < 5))))) {
				int bsha;

				bsha = (int) (y / 100L);
				// For y = 1999, bsha is 19 and adjust is 2 - 19 + 4 = -13.
				adjust = (2 - bsha) + (bsha / 4);

			}
		}
		// The fields are read in the calendar's own zone with no UT offset. For 2000-01-01 00:00
		// this gives r = 2453069, and the result is 2451544.5.
		long r = (long) (365.25 * (4716L + y)) + (int) (30.6001 * (m + 1)) + mday + adjust;
		double hrs = (double) (sec + (60 * (min + (60 * hour))));
		hrs = hrs / 86400;
		// Subtracting the .5 moves the day boundary from noon to midnight.
		return (r - 1524.5) + hrs;
	}

	public double getPhase() {
		_JD = calendarToJD(_curCal);
		_phase = phase(_JD);
		return _phase;
	}

	public int getPhaseIndex() {
		return computePhaseIndex(_curCal);
	}

	private static int computePhaseIndex(Calendar cal) {
		// Days before each month, minus one, indexed by 1-based month. January 1 maps to day 0.
		int diy[] = {-1, -1, 30, 58, 89, 119, 150, 180, 211, 242, 272, 303, 333};
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		double days = (double) (day);
		days += ((double) (hour / 24) + (double) (min / 1440) + (double) (sec / 86400));
		if (month < 0 || month > 12) {
			month = 0;
		}

		int day_in_year = (int) (days + diy[month]);

		if (month > 2 && isLeapYearP(year)) {
			day_in_year++;
		}
		int cent = (year / 100) + 1;
		int golden = (year % 19) + 1;
		int epact = (11 * golden + 20 + (8 * cent + 5) / 25 - 5 -
				(3 * cent / 4 - 12)) % 30;
		// Java's % keeps the sign of the dividend, so a negative epact is brought back into 1..30.
		if (epact <= 0) {
			epact += 30;
		}
		if ((epact == 25 && golden > 11) || epact == 24) {
			epact++;
		}
		// The maximum (176 / 22) is 8. The & 7 folds it to 0, so the index is always 0..7.
		int phase = (((((day_in_year + epact) * 6) + 11) % 177) / 22) & 7;

		return phase;
	}

	private static boolean isLeapYearP(int year) {
		return year % 4 == 0 && (year % 400 == 0 || year % 100 != 0);
	}

	public void updateCal(Calendar c) {
		_curCal = c;
		_JD = calendarToJD(_curCal);
		_phase = phase(_JD);
	}

	public String getMoonAgeAsDays() {
		// Whole units are truncated, not rounded: 14.5 days gives 14 days, 12 hours, 0 minutes.
		int aom_d = (int) (_moonAgeAsDays);
		int aom_h = (int) ((_moonAgeAsDays - Math.floor(_moonAgeAsDays)) * 24);
		int aom_m = ((int) ((_moonAgeAsDays - Math.floor(_moonAgeAsDays)) * 1440)) % 60;
		return "" + aom_d + (aom_d == 1 ? " day, " : " days, ") + aom_h + (aom_h == 1 ? " hour, " : " hours, ") + aom_m + (aom_m == 1 ? " minute" : " minutes");
	}

	public double getMoonAgeDay() {
		return _moonAgeAsDays;
	}

	// Arctangent approximation by range reduction and a rational polynomial.

	public static double atan(double d) {
		double x, y, z;
		int sp;
		boolean Complement, Negative;

		final double SQRT3 = 1.73205080756887729352;

		Complement = false;
		Negative = false;
		sp = 0;

		x = d;
		if (x < 0.0) {
			Negative = true;
			x = -x;
		}
		// atan(x) = pi/2 - atan(1/x) brings |x| down to at most 1.
		if (x > 1.0) {
			Complement = true;
			x = 1.0 / x;
		}
		// Each pass uses tan(a - 30deg) = (x*sqrt3 - 1)/(x + sqrt3) until x is at most 0.2618. The
		// loop below adds back 30 degrees (pi/6) per pass.
		while (x > 0.2617993877991494) {
			sp++;
			z = x + SQRT3;
			z = 1.0 / z;
			x = ((x * SQRT3) - 1.0) * z;
		}
		y = x * x;
		// A rational polynomial that holds only for the reduced range.
		z = y + 1.4087812;
		z = 0.55913709 / z;
		z = z + 0.60310579;
		z = (z - 0.05160454 * y) * x;
		while (sp > 0) {
			z = z + 0.5235987755982988;
			sp--;
		}

		if (Complement) {
			z = (MY_PI / 2.0) - z;
		}
		if (Negative) {
			z = -z;
		}

		return z;
	}



	/**
	 * Moves the same Calendar by diff hours and returns it, not a copy.
	 */
	private static Calendar adjustTimeZone(Calendar cal, int diff) {
		long currTime = cal.getTime().getTime();
		long correctTime = currTime + (diff * 1000 * 60 * 60);
		cal.setTime(new Date(correctTime));
		return cal;
	}

	public int getCurrentTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		// Raw offset without daylight saving, truncated to whole hours: +5:30 gives 5.
		return (tz.getRawOffset() / (1000 * 60 * 60)); //in hours
	}
}
