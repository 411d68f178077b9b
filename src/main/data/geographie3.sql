-- geographie3.sqlite: a small stand-in for the app's world atlas (read by app.calc.GeoRepository).
-- A few countries (lg 1 = French names), France with some départements, a country with states (the
-- United States) and one without (Japan), their main cities, and the time rules of those cities.
-- Built by geographie3.sh.
PRAGMA user_version = 1;
CREATE TABLE pays (nom TEXT, lg INTEGER, code TEXT, etat INTEGER);
CREATE TABLE etats (pays TEXT, lg INTEGER, code TEXT, etat TEXT);
-- latitude and longitude are text: GeoRepository reads them with getString, which gives a REAL
-- only 6 significant digits.
CREATE TABLE atlas (code_pays TEXT, code_etat TEXT, ville TEXT, latitude TEXT, longitude TEXT, dst TEXT);
-- dst: for a key (cle), the rules no >= 1 in table order; a date "yyyyMMddHH" (local time) falls in
-- [date1, date2). type F gives the UTC offset (dtu), any other type the summer offset (ete).
-- dif is "+HHMMSS" or "LON" (local mean time, -longitude / 15), with UT = local + dif. A date1
-- "****KKKKNNN" goes on with the rules of key KKKK from number NNN.
CREATE TABLE dst (cle TEXT, no INTEGER, date1 TEXT, date2 TEXT, type TEXT, dif TEXT);

INSERT INTO pays VALUES ('France', 1, 'FR', 1), ('États-Unis', 1, 'US', 1), ('Japon', 1, 'JP', 0);
INSERT INTO etats VALUES
 ('FR', 1, '13', 'Bouches-du-Rhône'), ('FR', 1, '33', 'Gironde'), ('FR', 1, '69', 'Rhône'), ('FR', 1, '75', 'Paris'),
 ('US', 1, 'CA', 'Californie'), ('US', 1, 'NY', 'New York');
INSERT INTO atlas VALUES
 ('FR', '75', 'Paris', '48.8566', '2.3522', 'FRA1'),
 ('FR', '69', 'Lyon', '45.7640', '4.8357', 'FRA1'),
 ('FR', '13', 'Marseille', '43.2965', '5.3698', 'FRA1'),
 ('FR', '33', 'Bordeaux', '44.8378', '-0.5792', 'FRA1'),
 ('US', 'NY', 'New York', '40.7128', '-74.0060', 'NYC1'),
 ('US', 'CA', 'Los Angeles', '34.0522', '-118.2437', 'LAX1'),
 ('US', 'CA', 'San Francisco', '37.7749', '-122.4194', 'LAX1'),
 ('JP', '', 'Tokyo', '35.6762', '139.6503', 'JPN1'),
 ('JP', '', 'Osaka', '34.6937', '135.5023', 'JPN1');

-- France: local mean time, Paris mean time from 1891, UTC from 1911, UTC+1 from 1940; summer time
-- 1976-2037 (1976-1980 as decreed, then the last Sunday of March to the last Sunday of September,
-- of October from 1996).
INSERT INTO dst VALUES
 ('FRA1', 1, '1000010100', '1891031500', 'F', 'LON'),
 ('FRA1', 2, '1891031500', '1911031100', 'F', '-000921'),
 ('FRA1', 3, '1911031100', '1940061423', 'F', '+000000'),
 ('FRA1', 4, '1940061423', '9999123124', 'F', '-010000'),
 ('FRA1', 5, '1976032801', '1976092601', 'E', '-010000'),
 ('FRA1', 6, '1977040302', '1977092503', 'E', '-010000'),
 ('FRA1', 7, '1978040202', '1978100103', 'E', '-010000'),
 ('FRA1', 8, '1979040102', '1979093003', 'E', '-010000'),
 ('FRA1', 9, '1980040602', '1980092803', 'E', '-010000');
WITH RECURSIVE y(n) AS (SELECT 1981 UNION ALL SELECT n + 1 FROM y WHERE n < 2037)
INSERT INTO dst SELECT 'FRA1', n - 1971, strftime('%Y%m%d', n || '-03-31', '-6 days', 'weekday 0') || '02',
 strftime('%Y%m%d', n || (CASE WHEN n < 1996 THEN '-09-30' ELSE '-10-31' END), '-6 days', 'weekday 0') || '03',
 'E', '-010000' FROM y ORDER BY n;
INSERT INTO dst VALUES ('FRA1', 99, '1000010100', '9999123124', 'E', '+000000');

-- United States: local mean time until the standard zones of 18 November 1883, then the zone, and
-- the federal summer time (redirect to USA1).
INSERT INTO dst VALUES
 ('NYC1', 1, '1000010100', '1883111812', 'F', 'LON'),
 ('NYC1', 2, '1883111812', '9999123124', 'F', '+050000'),
 ('NYC1', 3, '****USA1001', '', '', ''),
 ('LAX1', 1, '1000010100', '1883111812', 'F', 'LON'),
 ('LAX1', 2, '1883111812', '9999123124', 'F', '+080000'),
 ('LAX1', 3, '****USA1001', '', '', '');
-- Federal summer time 1976-2037: last Sunday of April to last Sunday of October, first Sunday of
-- April from 1987, second Sunday of March to first Sunday of November from 2007.
WITH RECURSIVE y(n) AS (SELECT 1976 UNION ALL SELECT n + 1 FROM y WHERE n < 2037)
INSERT INTO dst SELECT 'USA1', n - 1975,
 strftime('%Y%m%d', CASE WHEN n < 1987 THEN date(n || '-04-30', '-6 days', 'weekday 0')
  WHEN n < 2007 THEN date(n || '-04-01', 'weekday 0') ELSE date(n || '-03-08', 'weekday 0') END) || '02',
 strftime('%Y%m%d', CASE WHEN n < 2007 THEN date(n || '-10-31', '-6 days', 'weekday 0')
  ELSE date(n || '-11-01', 'weekday 0') END) || '02',
 'E', '-010000' FROM y ORDER BY n;
INSERT INTO dst VALUES ('USA1', 99, '1000010100', '9999123124', 'E', '+000000');

-- Japan: local mean time, then UTC+9 from 1888, no summer time.
INSERT INTO dst VALUES
 ('JPN1', 1, '1000010100', '1888010100', 'F', 'LON'),
 ('JPN1', 2, '1888010100', '9999123124', 'F', '-090000'),
 ('JPN1', 3, '1000010100', '9999123124', 'E', '+000000');
