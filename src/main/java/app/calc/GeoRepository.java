/*
 * Reads a bundled SQLite geography database to list countries, states and towns, map names to
 * codes, load a town's coordinates and work out hour offsets for a date. Each instance method gets
 * a readable database from the shared helper, keeps it in the database field, queries one table
 * through SQLiteQueryBuilder and closes it. The two static list methods build and close their own
 * helper instead. Results are left in public fields: loadCity fills latitude, longitude and
 * dstRule, findCountryCode fills etat, and computeOffset fills fixedOffset and variableOffset,
 * while language picks which translated rows match.
 */
package app.calc;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;

public final class GeoRepository {

    public SQLiteDatabase database;
    public final GeoDbHelper helper;

    /**
     * Bound as the lg argument of the queries on etats and pays, so only rows in this language
     * match.
     */
    public int language=0;
    /**
     * The two offsets are hours written only by computeOffset and keep their previous values when
     * no rule matches; latitude and longitude come from loadCity.
     */
    public double variableOffset=0, fixedOffset=0, longitude=0, latitude=0;
    public String dstRule=null;    // "dst" code of the last loaded town
    /**
     * Holds the etat column of the last country found by findCountryCode, or 0 when the name was
     * not found.
     */
    public int etat=0;

    /**
     * Deletes the geographie, geographie1 and geographie2 database files when they exist;
     * geographie3.sqlite, which the helper opens, is left in place.
     */
    public final void deleteDatabaseFiles(){
        if( helper!=null){
            if( helper.appContext.getDatabasePath("geographie.sqlite").exists()) helper.appContext.deleteDatabase("geographie.sqlite");
            if( helper.appContext.getDatabasePath("geographie1.sqlite").exists()) helper.appContext.deleteDatabase("geographie1.sqlite");
            if( helper.appContext.getDatabasePath("geographie2.sqlite").exists()) helper.appContext.deleteDatabase("geographie2.sqlite");
        }
    }

    /**
     * For LON rules the longitude argument is used, not the field of the same name.
     */
    public final void computeOffset(String key, String date, double longitude) {
        // recherche si une rectification de l'heure s'applique à la date indiquée
        String where, keyLocal, no_;
        String[] champs = { "date1", "date2", "type", "dif" };
        Cursor cursor;
        double hours, val;
        final int ALL=1;
        if( key == null || key.length() == 0) return;
        if( date.length() < 10) return;     // date string must have at least 10 chars
        once:
        {
            // The dst table keys have 4 characters: "7" becomes "0007", and "12345" is cut to
            // "1234".
            if( key.length() > 0 && key.length() < 4)
                while( key.length() < 4) key = "0" + key; // add "0" chars at left
            key = key.substring( 0, 4);     // keep just the first 4 chars
            where = "cle=? AND no>=?";     // keep only relevant dst rules
            database = helper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables( "dst");
            // ALL is 1, so rules whose no is 0 or below are left out.
            cursor = qb.query( database, champs, where, new String[]{ key, String.valueOf( ALL)}, null, null, null);
            if( cursor.getCount() == 0) { cursor.close(); database.close(); break once; }     // check if no dst rules exist
            while( cursor.moveToNext()){    // browse the dst rules
                String date1 = cursor.getString( cursor.getColumnIndexOrThrow( "date1"));
                String date2 = cursor.getString( cursor.getColumnIndexOrThrow( "date2"));
                // A redirect row holds the target key in characters 4 to 7 and the first no in 8
                // to 10. The cursor is swapped for one over the target's rules, and the loop's
                // next moveToNext lands on its first row. An empty target cursor ends the loop.
                if( date1.contains( "****")){     // special code "****" is for redirect to another key
                    keyLocal = date1.substring( 4, 8);
                    no_ = date1.substring( 8, 11);
                    try{ val = Integer.parseInt( no_);}
                    catch( Exception e){ val = 0;}
                    where = "cle=? AND no>=?";
                    cursor.close();
                    cursor = qb.query( database, champs, where, new String[]{ keyLocal, String.valueOf( (int)val)}, null, null, null);
                    if( cursor.getCount() > 0) continue;
                }
                else{
                        // Dates are compared as strings, so date, date1 and date2 must share one
                        // fixed-width layout. The interval includes date1 and excludes date2.
                        if( date.compareTo( date1) >= 0 && date.compareTo( date2) < 0){
                            // si la date indiquée est dans l'intervalle, on récupère le "différentiel"
                            date1 = cursor.getString( cursor.getColumnIndexOrThrow( "dif"));
                            date2 = cursor.getString( cursor.getColumnIndexOrThrow( "type")); // F=fixed, otherwise variable
                            if( date1.contains( "LON")){    // "LON": offset computed from the longitude
                                // 15 degrees per hour east, UT = local + offset: longitude 30 gives -2.0.
                                val = -longitude / 15;
                            }
                            else{
                                where = date1.substring( 1, 3);
                                // dif is a sign followed by hh, mm and ss: "+013000" gives 1 +
                                // 30/60 = 1.5 hours and "-053000" gives -5.5. A non-numeric hour
                                // counts as 0, but non-numeric minutes or seconds throw.
                                try{ hours = Integer.parseInt( where); }
                                catch( Exception e){ hours = 0;}
                                hours += Double.parseDouble( date1.substring( 3, 5)) / 60d;
                                hours += Double.parseDouble( date1.substring( 5, 7)) / 3600d;
                                if( date1.substring( 0, 1).matches( "-")) hours = -hours;   // check the sign
                                val = hours;
                            }
                            // A fixed rule only records its value, and the scan goes on, so later
                            // rows can still set variableOffset. The first matching variable rule
                            // ends the scan.
                            if( date2.matches( "F")) fixedOffset = val;
                            else{
                                variableOffset = val;
                                break;
                            }
                        }
                    }
            }
            cursor.close();
            database.close();
        }
    }

    /**
     * Looks the town up by country code and name, adding the state code only when code is
     * non-empty. On a hit it stores the first row's values and returns true. On a miss it returns
     * false and leaves the fields unchanged.
     */
    public final boolean loadCity( String pays, String code, String ville){
        // get basic data for a town
        String where;
        String[] whereArgs;
        String[] champs = { "latitude", "longitude", "dst" };
        Cursor cursor;
        database = helper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        if( code.length() > 0){
            where = "code_pays=? AND code_etat=? AND ville=?";
            whereArgs = new String[]{ String.valueOf( pays), code, String.valueOf( ville)};
        }
        else{
            where = "code_pays=? AND ville=?";
            whereArgs = new String[]{ String.valueOf( pays), String.valueOf( ville)};
        }
        qb.setTables( "atlas");
        cursor = qb.query( database, champs, where, whereArgs, null, null, null);
        if( cursor.getCount() == 0) { cursor.close(); database.close(); return false; }
        cursor.moveToNext();
        // Coordinates are stored as text and parsed, so a non-numeric value throws
        // NumberFormatException.
        latitude = Double.parseDouble( cursor.getString( cursor.getColumnIndexOrThrow( "latitude")));
        longitude = Double.parseDouble( cursor.getString( cursor.getColumnIndexOrThrow( "longitude")));
        dstRule = cursor.getString( cursor.getColumnIndexOrThrow( "dst"));
        cursor.close();
        database.close();
        return true;
    }

    /**
     * Returns the state names of country code in the current language, in the order the query
     * yields them, or null when there are none.
     */
    public final ArrayList listStates(String code){
        // get states of a country using relevant language
        String where;
        // Only for FR does each entry start with its state code and a space: code "01" with name
        // "N" gives "01 N".
        final boolean WITH_CODE = code.compareTo( "FR") == 0;
        String[] champs = { "code", "etat" };
        Cursor cursor;
        where = "pays=? AND lg=?";
        database = helper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables( "etats");
        cursor = qb.query( database, champs, where, new String[]{ code, String.valueOf( language)}, null, null, null);
        int nb = cursor.getCount();
        if( nb == 0) return null;   // abnormal situation....
        ArrayList arrayList = new ArrayList( nb);
        int index = 0;
        while( cursor.moveToNext())
                arrayList.add( index++, WITH_CODE ? cursor.getString( cursor.getColumnIndexOrThrow( "code"))
                + " " + cursor.getString( cursor.getColumnIndexOrThrow( "etat"))
                : cursor.getString( cursor.getColumnIndexOrThrow( "etat")));
        cursor.close();
        database.close();
        return arrayList;
    }

    /**
     * lg becomes the language used by the instance lookups.
     */
    public GeoRepository( Context context, int lg){
        helper = new GeoDbHelper( context);
        language = lg;
    }

    /**
     * Static, so it works without an instance by opening and closing its own helper. It returns
     * the country names for language lg, or null when there are none.
     */
    public static String[] listCountries( Context context, int lg){

        // get list of countries using relevant language
        GeoDbHelper helper = new GeoDbHelper( context);
        SQLiteDatabase database;
        // The language number is written into the where text itself, so the query takes no bound
        // arguments.
        String where = "lg='" + lg + "'";
        String[] champs = { "nom" };
        Cursor cursor;
        database = helper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables( "pays");
        cursor = qb.query( database, champs, where, null, null, null, null);
        int nb = cursor.getCount();
        if( nb == 0) return null;   // abnormal situation....
        String[] array = new String[nb];
        int index = 0;
        while( cursor.moveToNext())
                array[index++] = cursor.getString( cursor.getColumnIndexOrThrow( "nom"));
        cursor.close();
        database.close();
        helper.close();
        return array;
    }

    /**
     * Returns the town names for a country and state code, an empty list when none match, and null
     * for a null country.
     */
    public static ArrayList listCities(Context context, String country, String code){
        // get list of towns of a country / state
        if( country == null) return null;   // abnormal situation
        GeoDbHelper helper = new GeoDbHelper( context);
        SQLiteDatabase database;
        String where;
        String[] champs = { "ville" };
        Cursor cursor;
        database = helper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        where = "`code_pays`=? AND `code_etat`=?";
        qb.setTables( "atlas");
        // String.valueOf turns a null code into the text "null".
        cursor = qb.query( database, champs, where, new String[]{ country, String.valueOf( code)}, null, null, null);
        int nb = cursor.getCount();
        // The cursor and the helper are closed on the empty path too.
        if( nb == 0) { cursor.close(); helper.close(); return new ArrayList(); }   // "abnormal" situation...
        ArrayList arrayList = new ArrayList( nb);
        int index = 0;
        while( cursor.moveToNext())
                arrayList.add( index++, cursor.getString( cursor.getColumnIndexOrThrow( "ville")));
        cursor.close();
        database.close();
        helper.close();
        return arrayList;
    }

    /**
     * Maps a country name in the current language to its code, or returns null. Only the first
     * matching row is read, and etat is reset first so that a miss leaves 0.
     */
    public final String findCountryCode( String pays){
        // get code for a country name
        final String[] ITEMS = { "code", "etat" };
        Cursor cursor;
        String where = "nom=? AND lg=?";
        database = helper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables( "pays");
        etat = 0;
        cursor = qb.query( database, ITEMS, where, new String[]{ String.valueOf( pays), String.valueOf( language)}, null, null, null);
        String pays_ = null;
        if( cursor.moveToFirst()) {     // get code
            pays_ = cursor.getString( cursor.getColumnIndexOrThrow( ITEMS[0]));
            etat = cursor.getInt( cursor.getColumnIndexOrThrow( ITEMS[1]));
        }
        cursor.close();
        database.close();
        return pays_;
    }

    /**
     * Maps a state name of country pays to its code in the current language, or returns null. The
     * etat parameter hides the field, which stays unchanged.
     */
    public final String findStateCode( String pays, String etat){
        // get key for a state
        String where;
        final String[] ITEMS = { "code"};
        Cursor cursor;
        where = "pays=? AND etat=? AND lg=?";
        database = helper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables( "etats");
        cursor = qb.query( database, ITEMS, where, new String[]{ String.valueOf( pays), String.valueOf( etat), String.valueOf( language)}, null, null, null);
        String etat_ = null;
        if( cursor.moveToFirst()) etat_ = cursor.getString( cursor.getColumnIndexOrThrow( ITEMS[0]));
        cursor.close();
        database.close();
        return etat_;
    }
}
