/*
 * Mutable holder for one chart's values, all public and written by other code: name and place
 * strings, date, time and offset numbers, phase counters, fixed-size arrays and an AspectTable.
 * The arrays come in three lengths (13, 10 and 12), and the constructor resets each one to zero.
 */
package app.listeners;

public final class ChartData {
	public String lastName = "";
	public String firstName = "";
	public String sex = "";
	public String country = "";
	public String city = "";

	public int moonPhase = 0;
	public int daysAfterNewMoon = 0;
	public int mercuryPhase = 0;
	public int year = 0;
	public int venusPhase = 0;
	/**
	 * month and minute have no initializer, but as int fields they still start at 0.
	 */
	public int day = 0, hour = 0, month, minute;
	public double siderealTime = 0;
	public double longitude = 0, latitude = 0, dstOffset = 0, utcOffset = 0;
	/**
	 * Thirteen slots, indices 0 to 12, matching the loop bound in the constructor.
	 */
	public final double[] positions = new double[13];
	public final double[] declinations = new double[10];
	public final double[] rightAscensions = new double[10];
	public final int[] housePositions = new int[13];
	public final int[] planetSigns = new int[13];
	public final int[] cuspSigns = new int[12];
	public final int[] planetsInHouse = new int[12];
	public final int[] planetsInSign = new int[12];
	public final int[] retrograde = new int[13];
	/**
	 * Not final, unlike the other arrays, so the whole cusp array can be replaced after
	 * construction.
	 */
	public double[] cusps = new double[12];
	public final int[] hierarchy = new int[10];

	public final int[] synodicInHousesCountBySign = new int[2];

	public final AspectTable aspects = new AspectTable();
	public boolean unknownTime = false;

	public ChartData() {
		// remise à zéro des tableaux (les tableaux de 12 s'arrêtent à l'indice 11)
		for (int i = 0; i <= 12; i++) {
			positions[i] = 0.0;
			// This guard covers the 10-slot declination and right-ascension arrays, where indices
			// 10 to 12 would be out of bounds.
			if (i <= 9) {
				declinations[i] = 0.0;
				rightAscensions[i] = 0.0;
			}
			planetSigns[i] = 0;
			housePositions[i] = 0;
			retrograde[i] = 0;
			// This guard protects the 12-slot cusps and counts, where index 12 would throw
			// ArrayIndexOutOfBoundsException.
			if (i <= 11) {
				cusps[i] = 0.0;
				planetsInHouse[i] = 0;
				planetsInSign[i] = 0;
			}
		}
	}
}
