package app.listeners;

/**
 * Mutable holder for one chart's values. The 13-slot arrays use indices 0 to 12 and the 12-slot
 * ones use 0 to 11.
 */
public final class ChartData {
	public String s_reserve = "";
	public String s_temps = "";
	public String s_date = "";
	public String s_pays = "";
	public String s_ville = "";

	public int jour_reserve = 0;
	public int mois_reserve = 0;
	public int annee_reserve = 0;
	public int orbe = 0;
	public int zone_horaire = 0;
	public int the_maison = 0, base_maison = 0, the_planet, the_degre;
	public double longitude_reserve = 0;
	public double soleil_degres = 0, soleil_transit = 0, point_a = 0, point_b = 0;
	public final double[] degre = new double[13];
	public final double[] transit = new double[13];
	public final double[] radix = new double[13];
	public final int[] maisons = new int[13];
	public final int[] signes = new int[13];
	public final int[] calendrier = new int[12];
	public final int[] numberAspects = new int[13];
	public final int[] planetsInSigns = new int[13];
	public final int[] placementZodiacaux = new int[13];
	public double[] placementSynodiques = new double[12];
	public final int[] aspct = new int[11];

	public final int[] synodicInHousesCountBySign = new int[2];

	public final Calculator calculator = new Calculator();
	public boolean annee_biss = false;

	public ChartData() {
		// remise à zéro des tableaux (les tableaux de 12 s'arrêtent à l'indice 11)
		for (int i = 0; i <= 12; i++) {
			degre[i] = 0.0;
			transit[i] = 0.0;
			radix[i] = 0.0;
			signes[i] = 0;
			maisons[i] = 0;
			placementZodiacaux[i] = 0;
			// This guard protects the 12-slot placementSynodiques, where index 12 would throw
			// ArrayIndexOutOfBoundsException.
			if (i <= 11) {
				placementSynodiques[i] = 0.0;
				numberAspects[i] = 0;
				planetsInSigns[i] = 0;
			}
		}
	}
}
