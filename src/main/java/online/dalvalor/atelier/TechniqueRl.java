/*
 * Works out a lunar revolution for one person and shows its technical data as an HTML page in a
 * WebView. onCreate either loads a stored revolution row by its id extra, or takes the place from
 * extras and searches the revolution date from a start date. It then computes the natal chart of a
 * user or a celebrity record and the revolution chart, places planets and cusps in both sets of
 * houses, and builds the French HTML string kept in html. A new revolution for a user is inserted
 * into the database; one for a celebrity only bumps a counter in shared preferences. The asset
 * page fetches html and the screen width through JsBridge, and the menu prints that page or opens
 * a chart view with both charts encoded as colon-separated strings.
 */
package online.dalvalor.atelier;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import app.almanac.AstroDateCalculator;
import app.almanac.FullLocationEntry;
import app.almanac.RlDatabaseHelper;
import app.listeners.ChartCalculator;
import app.listeners.ChartData;
import app.listeners.SwitchCallback;
import app.params.Notoriety;
import app.user.User;

import astro.wheel.DateCursor;

import androidx.appcompat.app.AppCompatActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fields are public and filled by onCreate; the bridge and the menu handlers read them afterwards.
 */
public class TechniqueRl extends AppCompatActivity {
	
/**
 * Default for missing numeric extras and the zero field of the chart strings sent to the zoom
 * view.
 */
public static final int ZERO = 0;

/**
 * birthDay, birthMonth and birthYear hold the start date of the revolution search, not the birth.
 * natalHouseOfCusp and natalHouseOfPlanet give, per revolution cusp or planet, the natal house
 * index 0 to 11.
 */
public int 
birthDay,
birthMonth,
birthYear,
natalType,
domificationType,
screenWidthDp,
natalHouseOfCusp[],
natalHouseOfPlanet[];

/**
 * chartId is positive for a loaded row, zero while a new revolution is computed, then the inserted
 * row id for a user or -1 for a celebrity.
 */
public long 
userId,
chartId;

/**
 * Set only when natalType is 1, while notoriety is set only for other types; the menu picks
 * between them by the same test.
 */
public User natalRecord;
public Notoriety notoriety;
public FullLocationEntry 
chartRecord ;

public String
planetNames[],
signNames[],
houseNames[],
aspectNames[],
html,
city,
country,
state,
dst,
stateCode,
countryCode;

/**
 * Both start as empty charts so place and date can be written into revolutionChart before any
 * calculation; both are later replaced by calculator charts.
 */
public ChartData 
natalChart,
revolutionChart;

/**
 * Final, so it must be assigned in the constructor.
 */
public final ActivityResultLauncher<Intent>
zoomLauncher;

public Application application;

public TechniqueRl(){
revolutionChart = new ChartData();
natalChart = new ChartData();
chartRecord = new FullLocationEntry();
final ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
// Registering while the activity is being constructed meets the rule that result launchers be
// registered before the activity starts; results go to SwitchCallback with 1.
zoomLauncher	=	registerForActivityResult(contract, new SwitchCallback(1));
}//TechniqueRl

@SuppressLint("SetJavaScriptEnabled")
@Override
public final void onCreate(Bundle savedInstanceState){
super.onCreate(savedInstanceState);
final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
// Width in density-independent pixels: 1080 px at density 3.0 gives 360, which later selects the
// narrow page.
screenWidthDp	= (int)(metrics.widthPixels / metrics.density);
setContentView(R.layout.technique_rl);
application	=	getApplication();
final Intent intent = getIntent();
planetNames	=	application.getResources().getStringArray(R.array.planetes);
signNames	=	application.getResources().getStringArray(R.array.signes);
houseNames	=	application.getResources().getStringArray(R.array.maisons);
aspectNames	=	application.getResources().getStringArray(R.array.aspects_planetes);
// A positive id_rl shows a stored revolution; zero or a missing extra starts a new search.
chartId		=	intent.getLongExtra("id_rl", ZERO);
natalType	=	intent.getIntExtra("type_natif", ZERO);
// House system for the natal chart only; the revolution chart below is computed with system 1.
domificationType	=	intent.getIntExtra("type_domification", 1);
if(chartId > ZERO){
final RlDatabaseHelper	dbHelper = new RlDatabaseHelper(this);
final SQLiteDatabase	database = dbHelper.getReadableDatabase();
final String			whereClause = "id = " + chartId;
final Cursor cursor = database.query("rl", new String[]{"id_user", "date_rl", "heure_rl", "pays", "etat","ville","dst", "code_pays", "code_etat", "latitude","longitude","dtu", "ete","id"}, whereClause, null, null, null, null);
if(cursor == null){
chartRecord = null;
}
else{
// An empty result leaves chartRecord null, which ends the activity below.
chartRecord = cursor.moveToFirst() ? new FullLocationEntry(cursor) : null;
cursor.close();
database.close();
dbHelper.close();
if(chartRecord != null){
// Dates are stored as YYYY-MM-DD, so 10 or more characters give year, month and day at split
// indices 0, 1 and 2; shorter values keep what the entry already had.
if(chartRecord.date.length() >= 10){
final String[] date	=	chartRecord.date.split("-");
chartRecord.year	= 	FullLocationEntry.parseIntOrZero(date[0]);
chartRecord.day		= 	FullLocationEntry.parseIntOrZero(date[2]);
chartRecord.month	= 	FullLocationEntry.parseIntOrZero(date[1]);
}
// Times are HH:MM:SS; a value under 8 characters is not parsed.
if(chartRecord.time.length() >= 8){
final String[] time	=	chartRecord.time.split(":");
chartRecord.hour	= 	FullLocationEntry.parseIntOrZero(time[0]);
chartRecord.minute	= 	FullLocationEntry.parseIntOrZero(time[1]);
chartRecord.second	= 	FullLocationEntry.parseIntOrZero(time[2]);
// A seconds value above 59 is reduced modulo 59, so 61 becomes 2.
if(chartRecord.second > 59)chartRecord.second	=chartRecord.second%59;
}
}
}
// No stored row with that id: there is no revolution to show.
if(chartRecord == null){
finish();
return;
}
// The stored date and time are used as they are; no date search runs later because chartId stays
// positive.
revolutionChart.latitude		=	chartRecord.latitude;
revolutionChart.longitude		=	chartRecord.longitude;
revolutionChart.utcOffset		=	chartRecord.utcOffset;
revolutionChart.dstOffset		=	chartRecord.summerOffset;
revolutionChart.year	=	chartRecord.year;
revolutionChart.month	=	chartRecord.month;
revolutionChart.day	=	chartRecord.day;
revolutionChart.hour	=	chartRecord.hour;
revolutionChart.minute	=	chartRecord.minute;
country	=	chartRecord.country;
state	=	chartRecord.state;
city	=	chartRecord.city;
dst		=	chartRecord.dstRule;
countryCode	=	chartRecord.countryCode;
stateCode	=	chartRecord.stateCode;
}
else{
// Also turns a negative id into zero, so the search and save paths below run.
chartId		=	ZERO;
// Offsets are hours, positive west of Greenwich as the GMT sum further down shows; a missing extra
// gives 0.
final double latitude	=	intent.getDoubleExtra("latitude_rl", ZERO);
final double longitude	=	intent.getDoubleExtra("longitude_rl", ZERO);
final double utcOffset	=	intent.getDoubleExtra("dtu_rl", ZERO);
final double summerOffset	=	intent.getDoubleExtra("ete_rl", ZERO);
// Start date of the search, passed to computeDate below.
birthDay	=	intent.getIntExtra("J", ZERO);
birthMonth	=	intent.getIntExtra("M", ZERO);
birthYear	=	intent.getIntExtra("A", ZERO);
intent.getIntExtra("HE", ZERO);
intent.getIntExtra("MI", ZERO);
country	=	intent.getStringExtra("pays_rl");
state	=	intent.getStringExtra("etat_rl");
city	=	intent.getStringExtra("ville_rl");
dst		=	intent.getStringExtra("dst_rl");
countryCode	=	intent.getStringExtra("code_pays");
stateCode	=	intent.getStringExtra("code_etat");
revolutionChart.latitude		=	latitude;
revolutionChart.longitude		=	longitude;
revolutionChart.utcOffset		=	utcOffset;
revolutionChart.dstOffset		=	summerOffset;
}
// Id of the user or celebrity record; 1 when the extra is missing.
userId	=	intent.getLongExtra("id_user", 1);
ChartCalculator	calculator	= new ChartCalculator(application);
// Extras are wanted for the natal chart only; the revolution calculator turns them off.
calculator.computePlanets	=	calculator.computeHouses = calculator.computeExtras = true;
// Breaking out of this labelled block skips all computing and leaves html null; the page still
// loads and the menu then returns false.
charts:{
if(natalType == 0x01){
natalRecord	=	User.findById(TechniqueRl.this, userId);
// Without a natal record nothing is computed, the page is shown empty
if(natalRecord == null)break charts;
calculator.calculate(
			natalRecord.birthDay,
			natalRecord.birthMonth,
			natalRecord.birthYear,
			natalRecord.birthHour,
			natalRecord.birthMinute,
			natalRecord.latitude,
			natalRecord.longitude,
			natalRecord.utcOffset,
			natalRecord.summerOffset,
			domificationType,
			natalRecord.unknownTime);
			// Only the name and sex are added to the chart object the calculator produced.
			natalChart	=	calculator.chart;
			// firstName and sex carry the first name and gender; the headings below read
			// the name from firstName.
			natalChart.firstName	=	natalRecord.firstName;
			natalChart.sex	=	natalRecord.gender;
}
else{
// Any natalType other than 1 reads a celebrity record by the same userId.
final Notoriety celebrity=	Notoriety.loadById(TechniqueRl.this, userId);
notoriety	=	celebrity;
calculator.calculate(
			celebrity.day,
			celebrity.month,
			celebrity.year,
			celebrity.hour,
			celebrity.minute,
			celebrity.latitude,
			celebrity.longitude,
			celebrity.utcOffset,
			celebrity.summerOffset,
			domificationType,
			celebrity.unknownTime);
			natalChart	=	calculator.chart;
			natalChart.firstName	=	celebrity.firstName;
			natalChart.sex=	celebrity.sex;
}
// Calcul de la date d'une R\u00e9volution lunaire
final AstroDateCalculator	dateCalculator	=	new AstroDateCalculator();
if(chartId == 0){
// The search takes the computed natal chart, so it must follow the natal calculation above.
dateCalculator.computeDate(natalChart, birthYear, birthMonth, birthDay);
// The search gives GMT; the chart is computed from the local time of the place, as natal charts are.
final Calendar local	=	Calendar.getInstance(TimeZone.getTimeZone("UTC"));
// Calendar months are 0-based, hence month - 1; a UTC calendar lets the subtraction roll over
// days, months and years.
local.set(dateCalculator.year, dateCalculator.month - 1, dateCalculator.day, dateCalculator.hour, dateCalculator.minute);
// Local time is GMT minus both offsets: at 12:00 GMT with offsets -1 and -1, subtracting -120
// minutes gives 14:00; at 23:30 GMT it gives 01:30 the next day.
local.add(Calendar.MINUTE, -(int) Math.round((revolutionChart.utcOffset + revolutionChart.dstOffset) * 60));
revolutionChart.day	=	local.get(Calendar.DAY_OF_MONTH);
revolutionChart.month	=	local.get(Calendar.MONTH) + 1;
revolutionChart.year	=	local.get(Calendar.YEAR);
revolutionChart.hour	=	local.get(Calendar.HOUR_OF_DAY);
revolutionChart.minute	=	local.get(Calendar.MINUTE);
}
// A separate calculator for the revolution, with houses in system 1 and the unknown-time flag
// false.
calculator = new ChartCalculator(application);
calculator.computePlanets	=	calculator.computeHouses	=	true;
calculator.computeExtras = false;
calculator.calculate(
revolutionChart.day,
revolutionChart.month,
revolutionChart.year,
revolutionChart.hour,
revolutionChart.minute,
revolutionChart.latitude,
revolutionChart.longitude,
revolutionChart.utcOffset, 
revolutionChart.dstOffset,
1,
false);
int i, j,gmtMinutes;
double r1, r2, r3, r4, r5;
// revolutionChart now refers to the calculator's chart; the ChartData filled above served only as
// arguments.
revolutionChart	=	calculator.chart;
// GMT time of day in minutes is the local time plus both offsets; at 16h local with offsets -1
// and -1 this gives 14h.
gmtMinutes	=	Math.floorMod(revolutionChart.hour * 60 + revolutionChart.minute + (int) Math.round((revolutionChart.dstOffset + revolutionChart.utcOffset) * 60), 1440);
// Planet tables hold 15 slots, of which indices 0 to 12 are filled; house tables hold 12.
final int [] revolutionHouseOfNatalPlanet	=	new int[0x0f];
final int [] revolutionHouseCounts	=	new int[0x0c];
natalHouseOfCusp	=	new int[0x0c];
final int [] natalHouseCounts	=	new int[0x0c];
natalHouseOfPlanet	=	new int[0x0f];
for(i=0;i<=11;i++){
natalHouseOfCusp[i]	=	0;
revolutionHouseOfNatalPlanet[i]		=	0;
revolutionHouseCounts[i]	=	0;
natalHouseCounts[i]	=	0;
natalHouseOfPlanet[i]	=	0;
}
// Natal planets placed in the houses of the revolution
for(i = 0; i <= 12;i++){
// Positions and cusps are ecliptic longitudes in degrees, as the division by 30 into signs below
// shows.
r1	=	natalChart.positions[i];
for(j=0;j<=11;j++){
r2	=	revolutionChart.cusps[j];
// The last house runs from the twelfth cusp back to the first, closing the circle.
if(j == 11){
r3	=	revolutionChart.cusps[0];
					}
else{
r3	=	revolutionChart.cusps[j+1];
}
// The house does not cross 0°, so the planet must lie between its two cusps.
if(r3 > r2){
							if ((r1 >= r2) && (r1 < r3)){
								revolutionHouseOfNatalPlanet[i]	=	j;
								revolutionHouseCounts[j]++;
							}
						}
else{
							// A house crossing 0°: with cusps at 330 and 20, a planet at 350 or 10
							// is inside; equal cusps match no house and leave the entry at 0.
							if (r3 < r2){
								if ((r1 >= r2)||(r1 < r3)){
									revolutionHouseOfNatalPlanet[i]	=	j;
									revolutionHouseCounts[j]++;
								}
							}
						}
}
}
// Revolution planets placed in the revolution houses and in the natal houses
for(i=0;i<=12;i++){
for(j=0;j<=11;j++){
natalHouseCounts[j]	=	0;
}
r1=	revolutionChart.positions[i];
// One pass over j tests the planet against revolution house j (r2 to r4) and natal house j (r3 to
// r5), with the same wrap rule as above.
for(j=0;j<=11;j++){
r2=	revolutionChart.cusps[j];
r3=	natalChart.cusps[j];
if(j == 11){
r4	=	revolutionChart.cusps[0];
r5	=	natalChart.cusps[0];
				}
else{
r4	=	revolutionChart.cusps[j+1];
r5	=	natalChart.cusps[j+1];
}
if(r4 > r2){
if ((r1 >= r2) && (r1 < r4)){
// housePositions is read by the planet list of the page.
revolutionChart.housePositions[i]	=	j;
revolutionChart.planetsInHouse[j]++;
}
}
else{
if (r4 < r2){
if ((r1 >= r2)||(r1 < r4)){
revolutionChart.housePositions[i]	=	j;
revolutionChart.planetsInHouse[j]++;
}
}
}
if(r5 > r3){
if((r1 >= r3) && (r1 < r5)){
// natalHouseOfPlanet is the natal house shown in brackets in the planet list.
natalHouseOfPlanet[i]	=	j;
natalHouseCounts[j]++;
}
}
else{
if(r5 < r3){
if((r1 >= r3) || (r1 < r5)){
natalHouseOfPlanet[i]	=	j;
natalHouseCounts[j]++;
}
}
}
}
}
for(i=0;i<=11;i++){
// Sign index of each cusp, 0 to 11 for cusps from 0 to 360: a cusp at 95° gives 3.
revolutionChart.cuspSigns[i]	=	(int)(revolutionChart.cusps[i]/30.00);
}
// Revolution cusps placed in the natal houses
for(i=0;i<=11;i++){
for(j=0;j<=11;j++){
r1	=	natalChart.cusps[j];
// Natal house j ends at the next cusp, wrapping from the twelfth to the first.
r2	=	natalChart.cusps[(j == 11) ? 0: j+1];
r3	=	revolutionChart.cusps[i];
// The first test covers houses not crossing 0°, the second those that do; a natal house with equal
// cusps matches nothing.
if((r1 < r2) && (r3 >= r1) && (r3 < r2)){
natalHouseOfCusp[i]	=	j;
}
else{
if((r1 > r2) && ((r3 >= r1)||(r3 < r2))){
natalHouseOfCusp[i]	=	j;
}
}
}
}
// Positions 0 to 10 get a sign; a negative quotient is made positive, so -45 gives sign 1.
for(i=0;i<=10;i++){
r1	=	revolutionChart.positions[i]/30.00;
j	=	(int)r1;
if(j < 0)j	=	-j;
revolutionChart.planetSigns[i]	= j;
revolutionChart.planetsInSign[j]++;
}
// Planet, sign and aspect letters are picked by index from the fixed strings below and put in
// spans of class astro.
final StringBuilder info = new StringBuilder("<h1>");
sbAppend(info, "Donn\u00E9es techniques de la", " R\u00E9volution lunaire");
sbAppend(info,"<br/>","de ",natalChart.firstName);
sbAppend(info,"</h1>");
final DateCursor dateCursor = new DateCursor()	;
dateCursor.setDate(natalChart.day, natalChart.month, natalChart.year);
// Zero-padded time such as 07H05'; Locale.ENGLISH keeps ASCII digits whatever the device language.
final String natalTime	=	String.format(
Locale.ENGLISH,
"%02dH%02d'",
natalChart.hour,
natalChart.minute);
sbAppend(info,"<h4 class='info_natif'><b>", natalChart.firstName, " n\u00E9(e) le ", dateCursor.formatDate());
sbAppend(info," \u00E0 ",natalTime,"</b></h4>");
// Mode 10 appends N or S, mode 11 appends E or O.
sbAppend(info,"<blockquote>Latitude : ",formatCoordinate(natalChart.latitude, 10));
sbAppend(info,"<br/>Longitude : ",formatCoordinate(natalChart.longitude, 11),"<br/>",timezoneHtml(1));
sbAppend(info,"</blockquote>");
dateCursor.setDate(revolutionChart.day, revolutionChart.month, revolutionChart.year);
// The GMT part comes from gmtMinutes: 1350 gives 22H30'.
final String revolutionTime	=	String.format(
Locale.ENGLISH,
"%02dH%02d' (heure locale) ou %02dH%02d' (GMT)",
revolutionChart.hour,
revolutionChart.minute,
gmtMinutes / 60,
gmtMinutes % 60);
sbAppend(info,"<b>R\u00E9volution en date du ",
		dateCursor.formatDate()," \u00E0 ",
		revolutionTime);
sbAppend(info,"</b>");
sbAppend(info,"<blockquote>Latitude : ",formatCoordinate(revolutionChart.latitude, 10));
sbAppend(info,"<br/>Longitude : ",formatCoordinate(revolutionChart.longitude, 11),"<br/>",timezoneHtml(2));
sbAppend(info,"</blockquote>");
sbAppend(info,"<h3>Positions des planetes</h3>","<ul>");
// Only the first ten positions are listed, though thirteen were placed in houses.
for(i=0;i<=9;i++){
r1	=	revolutionChart.positions[i];
// Degree within the sign: at 47.5° the sign index is 1 and the remainder 17.5 prints as 17°30'.
if (r1 < 0.00)	r1	=	-r1;
r2	=	r1/30.00;
j	=	(int)r2;
r3	=	30*j;
r1	=	r1 - r3;
sbAppend(info,"<li class='li1'><span class='astro'>","abcdefghijklm".charAt(i),
" ", formatCoordinate(r1, 3), " ");
sbAppend(info,"ABCDEFGHIJKL".charAt(j),"</span>"," ",houseNames[revolutionChart.housePositions[i]]);
sbAppend(info,"/",
houseNames[natalHouseOfPlanet[i]]," \u2192 ");
sbAppend(info,planetNames[i]," \u00E0 ",formatCoordinate(r1, 3),
" en ",signNames[j]," en maison ",
houseNames[revolutionChart.housePositions[i]]," (",
houseNames[natalHouseOfPlanet[i]]," natale)</li>");
}
sbAppend(info,"</ul>");
sbAppend(info,"<h3>Positions des maisons astrologiques</h3>","<ul>");
// Same split into sign and degree as for planets, without the sign flip.
for(i=0;i<=11;i++){
r1	=	revolutionChart.cusps[i];
r2	=	r1/30;
j	=	(int)r2;
r3	=	30*j;
r1	=	r1 - r3;
sbAppend(info, "<li class='li2'>Maison ",
houseNames[i], " ", "<span class='astro'>");
sbAppend(info,formatCoordinate(r1, 3),
"ABCDEFGHIJKL".charAt(j),
"</span> (", signNames[j],
") en maison ");
sbAppend(info,houseNames[natalHouseOfCusp[i]],
" natale)</li>");
}
sbAppend(info,"</ul>");
sbAppend(info,"<h3>","Principaux aspects des plan\u00E8tes",
" de la R\u00E9volution Lunaire</h3>","<ul>");
// Each unordered pair of the first ten revolution planets is tested once, 45 pairs.
for(i=0;i<9;i++){
for(j=i+1;j<=9;j++){
// 0 means no aspect; codes 1 to 11, minus one, index the aspect letter string and aspectNames.
final int val	=	aspectType(revolutionChart.positions[i], revolutionChart.positions[j]);
if(val > 0){
sbAppend(info,"<li class='li2'><span class='astro'>");
sbAppend(info,"abcdefghijklm".charAt(i),
" ", "rstuvwxyz{|}".charAt(val-1));
sbAppend(info," ","abcdefghijklm".charAt(j),"</span>");
sbAppend(info," (",planetNames[i]," ", aspectNames[val-1]);
sbAppend(info," ",planetNames[j]," [RL])</li>");
}
}
}
sbAppend(info,"</ul>","<h3>Principaux aspects des plan\u00E8tes avec le radix (carte de naissance)</h3>","<ul>");
// Order matters here, revolution planet against natal planet, so all 100 pairs are tried except
// revolution 0 with natal 0; other same-index pairs such as 1 with 1 are kept.
for(i=0;i<=9;i++){
for(j=0;j<=9;j++){
if((i!=0)||(j!=i)){
final int val = aspectType(revolutionChart.positions[i], natalChart.positions[j]);
if(val > 0){
// The angle shown is revolution minus natal, brought into range by one addition of 360: 10 minus
// 300 gives 70.
r1	=	revolutionChart.positions[i] - natalChart.positions[j];
if(r1 < 0.00)r1	=	r1	+	360.00;
sbAppend(info,"<li class='li2'><span class='astro'>");
sbAppend(info,"abcdefghijklm".charAt(i)," ", "rstuvwxyz{|}".charAt(val-1), " ",
"abcdefghijklm".charAt(j),"</span> (");
sbAppend(info,planetNames[i]," ", aspectNames[val-1]," ",
planetNames[j],")&nbsp;&nbsp; [\u03B1=", formatCoordinate(r1, 3),"]</li>");
}
}
}
}
sbAppend(info,"</ul>");
html	=	info.toString();
// Only a newly searched revolution is saved; a loaded one is only displayed.
if(chartId == 0){
chartRecord.day			=	revolutionChart.day;
chartRecord.month		=	revolutionChart.month;
chartRecord.year		=	revolutionChart.year;
chartRecord.hour		=	revolutionChart.hour;
chartRecord.minute		=	revolutionChart.minute;
chartRecord.latitude	=	revolutionChart.latitude;
chartRecord.longitude	=	revolutionChart.longitude;
chartRecord.utcOffset	=	revolutionChart.utcOffset;
chartRecord.summerOffset=	revolutionChart.dstOffset;
chartRecord.countryCode	=	countryCode;
chartRecord.stateCode	=	stateCode;
chartRecord.country		=	country;
chartRecord.state		=	state;
chartRecord.city		=	city;
chartRecord.dstRule		=	dst;
chartRecord.userId		=	userId;
// Only user revolutions are written to table rl, and the new row id becomes chartId.
if(natalType == 0x01){
final RlDatabaseHelper	dbHelper	=	new RlDatabaseHelper(this);
final SQLiteDatabase	database	=	dbHelper.getWritableDatabase();
final ContentValues values = new ContentValues()	;
values.put("id_user", chartRecord.userId);
// Written in the YYYY-MM-DD and HH:MM:SS forms that the load path parses.
chartRecord.date	=	String.format(Locale.FRANCE, "%d-%02d-%02d",
		chartRecord.year,
		chartRecord.month,
		chartRecord.day);
values.put("date_rl", chartRecord.date);
chartRecord.time	=	String.format(Locale.FRANCE, "%02d:%02d:%02d",
		chartRecord.hour,
		chartRecord.minute,
		chartRecord.second);
values.put("heure_rl",chartRecord.time);
values.put("max_days", 0);
values.put("pays", chartRecord.country);
values.put("etat", chartRecord.state);
values.put("ville", chartRecord.city);
values.put("code_pays", chartRecord.countryCode);
values.put("code_etat", chartRecord.stateCode);
values.put("dst", chartRecord.dstRule);
values.put("latitude", chartRecord.latitude);
values.put("longitude", chartRecord.longitude);
values.put("dtu", chartRecord.utcOffset);
values.put("ete",chartRecord.summerOffset);
// insert returns the new row id, or -1 when the insert fails.
chartRecord.id	=	database.insert("rl", null, values);
database.close();
dbHelper.close();
chartId	=	chartRecord.id;
}
else{
// Celebrity revolutions are not stored; -1 marks that, and the preference counter counts these
// calculations.
chartId	=	-1;
final SharedPreferences 	
preferences	=	getSharedPreferences("online.dalvalor.atelier.prefs", Context.MODE_PRIVATE);
int calcCount	=	preferences.getInt("test_rl",0);
final SharedPreferences.Editor editor	=	preferences.edit();
editor.putInt("test_rl", ++calcCount);
// apply writes the preference in the background without blocking.
editor.apply();
}
}
}
getFilesDir().getAbsolutePath();
final WebView renderView	=	
findViewById(R.id.web_tech);
renderView.clearCache(true);
renderView.clearHistory();
renderView.getSettings().setJavaScriptEnabled(true);
// Screens narrower than 730 dp get technique_rl1.html, wider ones technique_rl.html.
final String pageUrl =	"file:///android_asset/"	+	(
		screenWidthDp < 730 ? "technique_rl1.html"
		:	"technique_rl.html");
// Added before loadUrl so the page's scripts can call Android.getHtml and Android.getWidth as soon
// as they run.
renderView.addJavascriptInterface(new JsBridge(), "Android");
renderView.loadUrl(pageUrl);
renderView.setVisibility(View.VISIBLE);
// Start transparent and fade in over 1.5 seconds.
renderView.setAlpha(0.0f);
renderView.animate().alpha(1.0f).setDuration(1500).
setListener(new AnimationEndListener());
}//onCreate

// Appends each part in order
private static void sbAppend(StringBuilder sb, Object... parts) {
// StringBuilder.append(Object) writes chars and numbers as text and a null part as "null", so a
// missing first name prints that word.
for(Object part : parts){
sb.append(part);
}
}//sbAppend

/**
 * Mode 1 describes the natal chart, mode 2 the revolution; any other mode returns null. A zero or
 * negative offset indexes the east list by its opposite, so -1 gives "CET (UTC+1)"; a positive one
 * indexes the west list (UTC-11 first) by 11 minus it, below 1 counting as GMT. Fractions are
 * truncated, and offsets beyond -14 or above 11 fall
 * outside the lists and throw.
 */
public final String timezoneHtml(int mode) {
final String[] eastLabels = {"GMT (UTC+0)", "CET (UTC+1)", "ETT (UTC+2)", "MSK (UTC+3)", "SAMT (UTC+4)",
"YKT (UTC+5)", "OMST (UTC+6)", "KRAT (UTC+7)", "AWST (UTC+8)", "YAKT (UTC+9)",
"AEST (UTC+10)", "SRET (UTC+11)", "PETT (UTC+12)", "UTC + 13", "UTC + 14"};
final String[] westLabels = {"SST (Somoa Standard Time) - UTC - 11", "HST (Hawaii-Aleutian Standard Time) UTC - 10",
"AKST (Alaska Standard Time) - UTC-9", "PST - Pacific Standard Time (UTC-8)", "MST - Mountain Standard Time (UTC-7)",
"CST - Central Standard Time (UTC-6)", "EST - Eastern Standard Time (UTC-5)", "AST - Atlantic Standard Time (UTC-4)",
"UTC - 3", "UTC - 2", "CVT (Cap Vert Time) CVT - 1"};
if(mode == 1){
final StringBuilder sb = new StringBuilder("<ul class='comp'><li>Fuseau horaire: ");
if(natalChart.utcOffset <= 0){
// The summer offset is appended as a raw double, for example 1.0.
sbAppend(sb, eastLabels[(int)(- natalChart.utcOffset)],"</li><li>Heure d'\u00E9t\u00E9 : ",natalChart.dstOffset);
}
else{
sbAppend(sb,natalChart.utcOffset < 1 ? eastLabels[0] : westLabels[11 - (int)(natalChart.utcOffset)],
		"</li><li>", "Heure d'\u00E9t\u00E9 : ",natalChart.dstOffset);
}
sb.append("</li></ul>");
return sb.toString();
}
else if(mode == 2){
// Same layout as mode 1, built from the revolution chart offsets.
final StringBuilder sb	=	new StringBuilder("<ul class='comp'><li>Fuseau horaire: ");
if(revolutionChart.utcOffset <= 0){
sbAppend(sb, eastLabels[(int)(-revolutionChart.utcOffset)],
"</li>", "<li>Heure d'\u00E9t\u00E9 : ",revolutionChart.dstOffset);
}
else{
sbAppend(sb,revolutionChart.utcOffset < 1 ? eastLabels[0] : westLabels[11 - (int)(revolutionChart.utcOffset)],
"</li>", "<li>Heure d'\u00E9t\u00E9 : ", revolutionChart.dstOffset);
}
sb.append("</li></ul>");
return sb.toString();
}
return null;
}//timezoneHtml

@Override
public final void onBackPressed(){
// The intent that started this screen is reused as the result, with returnCode 20 added.
final Intent resultIntent = getIntent();
resultIntent.putExtra("returnCode", 20);
// On API 26 and above the URI grant flags are cleared from the returned intent.
if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
resultIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
resultIntent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
}
setResult(Activity.RESULT_OK, resultIntent);
finish();
// finish has already been requested; the default back handling follows.
super.onBackPressed();
}//onBackPressed

@Override
public final boolean onCreateOptionsMenu(Menu menu) {
getMenuInflater().inflate(R.menu.menu_rl, menu);
return true;
}//onCreateOptionsMenu

public final String formatCoordinate(double value, int mode) {

int intPart;
double whole,fraction;

final String [] northSouth = {"N", "S"};
final String [] eastWest = {"E", "O"};

int hemisphere = 0x00;

// The sign only picks the hemisphere letter; the numbers are printed for the absolute value.
if(value < 0.00){
value	=	-value;
hemisphere 		=	1;
}
intPart = (int)value;
whole	=	intPart;
fraction	=	value - whole;
// Minutes and seconds are truncated, not rounded: 48.8566 gives 48, 51 and 23, printed by mode 10
// as 48°51’23”(N).
int minutes = (int)(fraction * 60.00);
whole = minutes;
fraction = fraction - (whole /60.00);
int seconds = (int)(fraction * 3600.00);
if(mode == 10){
	return String.format(
	Locale.ENGLISH,
	"%02d\u00b0" +
	"%02d\u2019" +
	"%02d\u201d(%s)",
	intPart, minutes,seconds,
	northSouth[hemisphere]);
}
if(mode == 11){
	return String.format(
			Locale.ENGLISH,
			"%02d\u00B0" +
			"%02d\u2019"+
			"%02d\u201d(%s)",
			intPart, minutes, 
			seconds,eastWest[hemisphere]);
}
// Mode 2 prints HH:MM:SS and mode 3 degrees and minutes; any other mode prints degrees, minutes
// and seconds with no letter.
if(mode == 2){
return String.format(
Locale.ENGLISH,
"%02d:%02d:%02d",
intPart, minutes,seconds);
}
if(mode == 3){
return String.format(
Locale.ENGLISH,
"%02d\u00b0%02d'",
intPart, minutes);
}
return String.format(
Locale.ENGLISH,
"%02d\u00b0" +
"%02d\u2019" +
"%02d\u201d",intPart,minutes,seconds);
}//formatCoordinate

public final int aspectType(double p1, double p2) {
// The difference is made non-negative by adding 360: 10 against 130 gives 240, which falls in 237
// to 243 and returns 4.
double diff	=	p1-p2;
while (diff < 0)diff = diff + 360;
// Codes 1 and 6 allow 4° either side of 0 and 180, codes 3 and 4 allow 3° around 90 and 120, code
// 2 allows 1° around 60; these bounds are inclusive, and each angle is also tested at 360 minus
// it.
if((diff <= 4.0)||(diff >= 356.0)){
return 1;
}
if(((diff >= 59.0)&&(diff <= 61.0))||((diff  >= 299.0) && (diff <= 301))){
return 2;
}
if((diff >= 176.00)&&(diff <= 184.00)){
return 6;
}
if (((diff >= 87.0)&&(diff <= 93.0))||((diff  >= 267.0) && (diff <= 273))) {
return 3;
}
if(((diff >= 117.0)&&(diff <= 123.0))||((diff >= 237.0) && (diff <= 243))){
return 4;
}
// The remaining codes use strict bounds: 1° around 30, 45, 135, 72 and 144, and 2° around 150,
// each mirrored at 360 minus the angle.
if(((diff > 29.0)&&(diff < 31))||
		((diff >  329.0) && (diff < 331))){
return 10;
}
if(((diff > 44)&&(diff < 46))||
((diff >   314) && (diff < 316))){
return 11;
}
if(((diff > 148)&&(diff < 152))||
((diff >   208) && (diff < 212))){
return 5;
}
if(((diff >   134) && (diff <  136))||
((diff >   224) && (diff < 226))){
return 9;
}
if(((diff >   71) && (diff <  73))||
((diff >   287) && (diff < 289))){
return 7;
}
if(((diff >   143) && (diff <  145))||
((diff >   215) && (diff < 217))){
return 8;
}
return 0;
}//aspectType


@Override
public final boolean onOptionsItemSelected(MenuItem item) {
// Nothing was computed (the subject was not found): there is nothing to print or draw.
if(html == null)return false;
// The print job name uses the first name of the record that natalType selected in onCreate.
int id = item.getItemId();
if(id == R.id.print){
final WebView webView = findViewById(R.id.web_tech);
final PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
final String
jobName	=	new StringBuilder("Chart of the lunar revolution of ").append(
natalType == 0x01 ? natalRecord.firstName : notoriety.firstName).toString();
webView.createPrintDocumentAdapter();
// From API 21 the adapter takes the job name as the document name.
final PrintDocumentAdapter 
printAdapter = 
(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 
webView.createPrintDocumentAdapter(jobName) :
webView.createPrintDocumentAdapter();
printManager
.print(jobName, printAdapter,
new android.print.PrintAttributes.Builder().build());
return true;
}
else if(	id	==	R.id.carte_rl){
final WebView webView = findViewById(R.id.web_tech);
Toast.makeText(getBaseContext(), "Carte de la R\u00E9volution Lunaire", Toast.LENGTH_SHORT).show();
final Intent zoomIntent = new Intent(this, ZoomRS.class);
String natalData		=	null;
if(natalType == 0x01){
final Locale loc				=	Locale.ENGLISH;
// Fields joined by colons: day, month, year, hour, minute, a zero, latitude and longitude to 4
// decimals, both offsets to 2 decimals, first name and sex; Locale.ENGLISH keeps a point as the
// decimal separator.
final Object [] params	=	{
natalRecord.birthDay,
natalRecord.birthMonth,
natalRecord.birthYear,
natalRecord.birthHour,
natalRecord.birthMinute,
ZERO,
natalRecord.latitude,
natalRecord.longitude,
natalRecord.utcOffset,
natalRecord.summerOffset,
natalRecord.firstName,
natalRecord.gender};
natalData	=	String.format(loc,
"%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s", params);
}
else{
final Locale
loc				=	Locale.ENGLISH;
final Object [] params	=	{
notoriety.day,
notoriety.month,
notoriety.year,
notoriety.hour,
notoriety.minute,
ZERO,
notoriety.latitude,
notoriety.longitude,
notoriety.utcOffset,
notoriety.summerOffset,
notoriety.firstName,
notoriety.sex};
natalData	=	String.format(loc,
"%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s", params);
}
zoomIntent.putExtra("perso", natalData);
String revolutionData		=	null;
final Locale
loc				=	Locale.ENGLISH;
// Same field order as the natal string; name and sex come from the computed revolution chart.
final Object [] params	=	{
revolutionChart.day,		//0
revolutionChart.month,		//1
revolutionChart.year,		//2
revolutionChart.hour,		//3
revolutionChart.minute,		//4
ZERO,							//5
revolutionChart.latitude,		//6
revolutionChart.longitude,			//7
revolutionChart.utcOffset,		//8
revolutionChart.dstOffset,		//9
revolutionChart.firstName,		//10
revolutionChart.sex};	//11
revolutionData	=	String.format(loc, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s", params);
zoomIntent.putExtra("perso_rs", revolutionData);
zoomIntent.putExtra("title", "Carte du Ciel");
// Fixed values 1 and 2 travel with the natal type and house system taken from the starting intent.
zoomIntent.putExtra("type_carte", 0x01);
zoomIntent.putExtra("type_rev", 0x02);
zoomIntent.putExtra("type_natif",natalType);
zoomIntent.putExtra("type_domification",domificationType);
// The result comes back through the launcher registered in the constructor.
zoomLauncher.launch(zoomIntent);
return true;
}
else{
return false;
}
}//onOptionsItemSelected

/**
 * Its methods are callable from page JavaScript under the name Android, on a WebView thread rather
 * than the UI thread, and only read fields set in onCreate.
 */
public final class JsBridge{
@JavascriptInterface
public String getHtml(){
return 	html;
}//getHtml
@JavascriptInterface
public int getWidth(){
return screenWidthDp;
}//getWidth
}//JsBridge

}//TechniqueRl
