/*
 * Exercises GeoRepository's offset lookup, which takes a place key, a ten-digit
 * year-month-day-hour string and a longitude. It fills fixedOffset and variableOffset in hours,
 * negative east of Greenwich as the expected values show. One repository is shared per test
 * instance, and each computeOffset call overwrites both fields.
 */
package app.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoRepositoryTest {

    private final GeoRepository geo = new GeoRepository(RuntimeEnvironment.getApplication(), 1);

    @Test
    public void fixedRuleAndSummerRuleOfTheDate() {
        geo.computeOffset("FRA1", "1990063014", 2.3522);
        assertEquals(-1.0, geo.fixedOffset, 1e-9);
        assertEquals(-1.0, geo.variableOffset, 1e-9);
        geo.computeOffset("FRA1", "1990093003", 2.3522);    // the end of summer time is excluded
        assertEquals(0.0, geo.variableOffset, 1e-9);
    }

    @Test
    public void ruleByLongitude() {
        geo.computeOffset("FRA1", "1880010112", 4.8357);
        // Local mean time from longitude: 4.8357 / 15 ≈ 0.3224 h, negative because the place is
        // east.
        assertEquals(-4.8357 / 15, geo.fixedOffset, 1e-9);
    }

    @Test
    public void redirectRowGoesOnWithTheRulesOfAnotherKey() {
        // The key's row sends the lookup on to another key, whose rules then give 8 h fixed and -1
        // h for summer.
        geo.computeOffset("LAX1", "2007031512", -118.2437);
        assertEquals(8.0, geo.fixedOffset, 1e-9);
        assertEquals(-1.0, geo.variableOffset, 1e-9);
    }

    @Test
    public void placeWithoutCitiesGivesAnEmptyList() {
        // A place without cities must yield an empty list rather than null.
        assertTrue(GeoRepository.listCities(RuntimeEnvironment.getApplication(), "JP", "13").isEmpty());
        assertEquals("FR", geo.findCountryCode("France"));
        assertEquals(1, geo.etat);
    }
}
