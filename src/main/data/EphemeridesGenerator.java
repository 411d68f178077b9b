/*
 * Prints a SQL script to standard output: a CREATE TABLE, one INSERT per calendar day inside a
 * single transaction, and then a unique index on date. The range of years comes from the two
 * command-line arguments. Every row's longitudes come from one ChartCalculator, reused for the
 * whole run.
 */
import app.listeners.ChartCalculator;

/**
 * Writes, as SQL for sqlite3, the table ephemerides(date 'yyyyMMdd', soleil … pluton, noeud): one row a day
 * from 1 January of the first year to 31 December of the last, longitudes in degrees at 0h UT from
 * ChartCalculator.planetPositions, negative when retrograde. Run by ephemerides.sh.
 */
public class EphemeridesGenerator {
    public static void main(String[] args) {
        // Both arguments are required. A missing or non-numeric one throws before anything is
        // printed. If first is greater than last, only the table, an empty transaction and the
        // index are printed.
        int first = Integer.parseInt(args[0]), last = Integer.parseInt(args[1]);
        ChartCalculator calculator = new ChartCalculator(null);
        System.out.println("CREATE TABLE ephemerides(date TEXT, soleil REAL, lune REAL, mercure REAL, venus REAL, mars REAL,"
                + " jupiter REAL, saturne REAL, uranus REAL, neptune REAL, pluton REAL, noeud REAL);");
        System.out.println("BEGIN;");
        for (int year = first; year <= last; year++) {
            // This is the Gregorian rule: a year divisible by 400 is leap, a year divisible by 100
            // otherwise is not, and any other year divisible by 4 is.
            boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
            int[] lengths = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            for (int month = 1; month <= 12; month++) {
                for (int day = 1; day <= lengths[month - 1]; day++) {
                    double[] lon = calculator.planetPositions(day, month, year, 0, 0);
                    StringBuilder row = new StringBuilder(String.format("INSERT INTO ephemerides VALUES('%d%02d%02d'", year, month, day));
                    for (int i = 0; i <= 10; i++) {
                        // Locale.ROOT keeps the decimal separator a dot in every locale, so the
                        // REAL values stay valid SQL numbers.
                        row.append(String.format(java.util.Locale.ROOT, ",%.4f", lon[i]));
                    }
                    System.out.println(row.append(");"));
                }
            }
        }
        System.out.println("COMMIT;");
        // The index is created after COMMIT, so the inserts run without it. A repeated date makes
        // CREATE UNIQUE INDEX fail.
        System.out.println("CREATE UNIQUE INDEX ephemerides_date ON ephemerides(date);");
    }
}
