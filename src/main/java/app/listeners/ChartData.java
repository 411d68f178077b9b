package app.listeners;

/**
 * Mutable holder for one chart's values. The 13-slot arrays use indices 0 to 12 and the 12-slot
 * ones use 0 to 11.
 */
public final class ChartData {
	public String label = "";
	public String countryName = "";
	public String dateText = "";
	public String timeText = "";
	public String cityName = "";

	public int day = 0;
	public int month = 0;
	public int year = 0;
	public int aspectIndex = 0;
	public int zone = 0;
	public int houseCusp = 0, signIndex = 0, planetIndex, degreeIndex;
	public double longitude = 0;
	public double pointC = 0, pointD = 0, pointA = 0, pointB = 0;
	public final double[] positions = new double[13];
	public final double[] speeds = new double[10];
	public final double[] distances = new double[10];
	public final int[] housePositions = new int[13];
	public final int[] houseSigns = new int[13];
	public final int[] monthLengths = new int[12];
	public final int[] aspectCounts = new int[12];
	public final int[] signCounts = new int[12];
	public final int[] signDegrees = new int[13];
	public double[] ratios = new double[12];
	public final int[] transitCounts = new int[10];

	public final int[] synodicInHousesCountBySign = new int[2];

	public final AspectTable calculator = new AspectTable();
	public boolean isLeapYear = false;

	public ChartData() {
		// remise à zéro des tableaux (les tableaux de 12 s'arrêtent à l'indice 11)
		for (int i = 0; i <= 12; i++) {
			positions[i] = 0.0;
			if (i <= 9) {
				speeds[i] = 0.0;
				distances[i] = 0.0;
			}
			houseSigns[i] = 0;
			housePositions[i] = 0;
			signDegrees[i] = 0;
			// This guard protects the 12-slot ratios and counts, where index 12 would throw
			// ArrayIndexOutOfBoundsException.
			if (i <= 11) {
				ratios[i] = 0.0;
				aspectCounts[i] = 0;
				signCounts[i] = 0;
			}
		}
	}
}
