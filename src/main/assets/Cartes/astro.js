// Positions of the bodies for the active chart pages (Cartes, Cartes2): the same method as the
// app's ChartCalculator. Sun and Mercury ... Neptune by P. Schlyter's "How to compute planetary
// positions", the Moon by the main terms of Meeus' lunar theory (Astronomical Algorithms ch. 47),
// Pluto by the JPL Keplerian elements for 1800-2050, the mean node by Meeus.
// Bodies 0 Sun ... 9 Pluto, 10 mean node. Longitudes of date in degrees [0, 360).
var RAD = Math.PI / 180;

function norm(a) { return a - 360 * Math.floor(a / 360); }
function sind(a) { return Math.sin(a * RAD); }
function cosd(a) { return Math.cos(a * RAD); }

// Julian Day of a Gregorian date, hours in UT (decimal).
function julianDay(day, month, year, hours) {
  if (month <= 2) { year -= 1; month += 12; }
  var century = Math.trunc(year / 100);
  var correction = 2 - century + Math.trunc(century / 4);
  return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + correction - 1524.5 + hours / 24;
}

// Schlyter's elements of Mercury ... Neptune: N, i, w, a, e, M, each a value at day 0 and a rate.
var ELEMENTS = [
  [48.3313, 3.24587e-5, 7.0047, 5.00e-8, 29.1241, 1.01444e-5, 0.387098, 0, 0.205635, 5.59e-10, 168.6562, 4.0923344368],
  [76.6799, 2.46590e-5, 3.3946, 2.75e-8, 54.8910, 1.38374e-5, 0.723330, 0, 0.006773, -1.302e-9, 48.0052, 1.6021302244],
  [49.5574, 2.11081e-5, 1.8497, -1.78e-8, 286.5016, 2.92961e-5, 1.523688, 0, 0.093405, 2.516e-9, 18.6021, 0.5240207766],
  [100.4542, 2.76854e-5, 1.3030, -1.557e-7, 273.8777, 1.64505e-5, 5.20256, 0, 0.048498, 4.469e-9, 19.8950, 0.0830853001],
  [113.6634, 2.38980e-5, 2.4886, -1.081e-7, 339.3939, 2.97661e-5, 9.55475, 0, 0.055546, -9.499e-9, 316.9670, 0.0334442282],
  [74.0005, 1.3978e-5, 0.7733, 1.9e-8, 96.6612, 3.0565e-5, 19.18171, -1.55e-8, 0.047318, 7.45e-9, 142.5905, 0.011725806],
  [131.7806, 3.0173e-5, 1.7700, -2.55e-7, 272.8461, -6.027e-6, 30.05826, 3.313e-8, 0.008606, 2.15e-9, 260.2471, 0.005995147]];

// Meeus table 47.A: multiples of D, M, M', F and the sine coefficient (1e-6 degree).
var MOON = [
  [0,0,1,0,6288774],[2,0,-1,0,1274027],[2,0,0,0,658314],[0,0,2,0,213618],[0,1,0,0,-185116],[0,0,0,2,-114332],
  [2,0,-2,0,58793],[2,-1,-1,0,57066],[2,0,1,0,53322],[2,-1,0,0,45758],[0,1,-1,0,-40923],[1,0,0,0,-34720],
  [0,1,1,0,-30383],[2,0,0,-2,15327],[0,0,1,2,-12528],[0,0,1,-2,10980],[4,0,-1,0,10675],[0,0,3,0,10034],
  [4,0,-2,0,8548],[2,1,-1,0,-7888],[2,1,0,0,-6766],[1,0,-1,0,-5163],[1,1,0,0,4987],[2,-1,1,0,4036],
  [2,0,2,0,3994],[4,0,0,0,3861],[2,0,-3,0,3665],[0,1,-2,0,-2689],[2,0,-1,2,-2602],[2,-1,-2,0,2390],
  [1,0,1,0,-2348],[2,-2,0,0,2236],[0,1,2,0,-2120],[0,2,0,0,-2069],[2,-2,-1,0,2048],[2,0,1,-2,-1773],
  [2,0,0,2,-1595],[4,-1,-1,0,1215],[0,0,2,2,-1110],[3,0,-1,0,-892],[2,1,1,0,-810],[4,-1,-2,0,759],
  [0,2,-1,0,-713],[2,2,-1,0,-700],[2,1,-2,0,691],[2,-1,0,-2,596],[4,0,1,0,549],[0,0,4,0,537],
  [4,-1,0,0,520],[1,0,-2,0,-487],[2,1,0,-2,-399],[0,0,2,-2,-381],[1,1,1,0,351],[3,0,-2,0,-340],
  [4,0,-3,0,330],[2,-1,2,0,327],[0,2,1,0,-323],[1,1,-1,0,299],[2,0,3,0,294]];

// Ecliptic x, y, z of an orbit (angles in degrees), solving Kepler's equation.
function orbit(n, i, w, a, e, m) {
  var mr = norm(m) * RAD;
  var E = mr + e * Math.sin(mr) * (1 + e * Math.cos(mr));
  for (var k = 0; k < 10; k++) E -= (E - e * Math.sin(E) - mr) / (1 - e * Math.cos(E));
  var xv = a * (Math.cos(E) - e), yv = a * Math.sqrt(1 - e * e) * Math.sin(E);
  var r = Math.hypot(xv, yv), vw = Math.atan2(yv, xv) + w * RAD, nr = n * RAD, ir = i * RAD;
  return [r * (Math.cos(nr) * Math.cos(vw) - Math.sin(nr) * Math.sin(vw) * Math.cos(ir)),
          r * (Math.sin(nr) * Math.cos(vw) + Math.cos(nr) * Math.sin(vw) * Math.cos(ir)),
          r * Math.sin(vw) * Math.sin(ir)];
}

// Heliocentric x, y, z of body 2..8 at day d, with Schlyter's perturbations of Jupiter, Saturn, Uranus.
function planet(body, d) {
  var el = ELEMENTS[body - 2];
  var xyz = orbit(el[0] + el[1] * d, el[2] + el[3] * d, el[4] + el[5] * d, el[6] + el[7] * d, el[8] + el[9] * d, el[10] + el[11] * d);
  if (body < 5) return xyz;
  var mj = 19.8950 + 0.0830853001 * d, ms = 316.9670 + 0.0334442282 * d, mu = 142.5905 + 0.011725806 * d;
  var dl = 0, db = 0;
  if (body == 5) {
    dl = -0.332 * sind(2 * mj - 5 * ms - 67.6) - 0.056 * sind(2 * mj - 2 * ms + 21) + 0.042 * sind(3 * mj - 5 * ms + 21)
       - 0.036 * sind(mj - 2 * ms) + 0.022 * cosd(mj - ms) + 0.023 * sind(2 * mj - 3 * ms + 52) - 0.016 * sind(mj - 5 * ms - 69);
  } else if (body == 6) {
    dl = 0.812 * sind(2 * mj - 5 * ms - 67.6) - 0.229 * cosd(2 * mj - 4 * ms - 2) + 0.119 * sind(mj - 2 * ms - 3)
       + 0.046 * sind(2 * mj - 6 * ms - 69) + 0.014 * sind(mj - 3 * ms + 32);
    db = -0.020 * cosd(2 * mj - 4 * ms - 2) + 0.018 * sind(2 * mj - 6 * ms - 49);
  } else if (body == 7) {
    dl = 0.040 * sind(ms - 2 * mu + 6) + 0.035 * sind(ms - 3 * mu + 33) - 0.015 * sind(mj - mu + 20);
  }
  var r = Math.hypot(xyz[0], xyz[1], xyz[2]);
  var l = Math.atan2(xyz[1], xyz[0]) + dl * RAD, b = Math.atan2(xyz[2], Math.hypot(xyz[0], xyz[1])) + db * RAD;
  return [r * Math.cos(b) * Math.cos(l), r * Math.cos(b) * Math.sin(l), r * Math.sin(b)];
}

// Heliocentric x, y, z of Pluto (JPL elements, J2000, precessed to the equinox of date).
function pluto(d) {
  var t = (d - 1.5) / 36525, node = 110.30393684 - 0.01183482 * t, peri = 224.06891629 - 0.04062942 * t;
  var xyz = orbit(node, 17.14001206 + 0.00004818 * t, peri - node, 39.48211675 - 0.00031596 * t,
                  0.24882730 + 0.00005170 * t, 238.92903833 + 145.20780515 * t - peri);
  var p = 1.396971 * t * RAD;
  return [xyz[0] * Math.cos(p) - xyz[1] * Math.sin(p), xyz[0] * Math.sin(p) + xyz[1] * Math.cos(p), xyz[2]];
}

// Longitudes of bodies 0..10 at a Julian Day (UT).
function positions(jdUt) {
  var u = (2000 + (jdUt - 2451545) / 365.25 - 1820) / 100;
  var jd = jdUt + (-20 + 32 * u * u) / 86400;   // ΔT, Morrison and Stephenson
  var d = jd - 2451543.5, t = (jd - 2451545) / 36525;
  var lon = [];
  var es = 0.016709 - 1.151e-9 * d, ws = 282.9404 + 4.70935e-5 * d;
  var sun = orbit(0, 0, ws, 1, es, 356.0470 + 0.9856002585 * d);
  var nutation = -0.00478 * sind(125.04 - 1934.136 * t);
  lon[0] = norm(Math.atan2(sun[1], sun[0]) / RAD - 0.00569 + nutation);
  // Moon
  var lp = 218.3164477 + 481267.88123421 * t - 0.0015786 * t * t;
  var D = 297.8501921 + 445267.1114034 * t - 0.0018819 * t * t;
  var M = 357.5291092 + 35999.0502909 * t - 0.0001536 * t * t;
  var Mp = 134.9633964 + 477198.8675055 * t + 0.0087414 * t * t;
  var F = 93.2720950 + 483202.0175233 * t - 0.0036539 * t * t;
  var E = 1 - 0.002516 * t - 0.0000074 * t * t, sum = 0;
  for (var k = 0; k < MOON.length; k++) {
    var m = MOON[k];
    sum += m[4] * Math.pow(E, Math.abs(m[1])) * sind(m[0] * D + m[1] * M + m[2] * Mp + m[3] * F);
  }
  sum += 3958 * sind(119.75 + 131.849 * t) + 1962 * sind(lp - F) + 318 * sind(53.09 + 479264.290 * t);
  lon[1] = norm(lp + sum / 1e6 + nutation);
  // Mercury ... Pluto, with one step of light time
  for (var body = 2; body <= 9; body++) {
    var lightTime = 0, geo = null;
    for (var pass = 0; pass < 2; pass++) {
      var h = body == 9 ? pluto(d - lightTime) : planet(body, d - lightTime);
      geo = [h[0] + sun[0], h[1] + sun[1], h[2]];
      lightTime = 0.0057755183 * Math.hypot(geo[0], geo[1], geo[2]);
    }
    lon[body] = norm(Math.atan2(geo[1], geo[0]) / RAD + nutation);
  }
  lon[10] = norm(125.0445479 - 1934.1362891 * t + 0.0020754 * t * t + nutation);
  return lon;
}

// Progressed positions. perso is the bridge's getPerso() "name:gender:d:m:y:h:min:lat:lon:tz:dst"
// (UT = local + tz + dst). mode 1: secondary (a day for a year), 2: symbolic (a degree for a year
// added to the natal places), 3: converse (a day for a year, backwards).
function progressed(perso, mode, age) {
  var f = perso.split(':').map(function (s) { return parseFloat(s.replace(',', '.')); });
  var jd = julianDay(f[2], f[3], f[4], f[5] + f[6] / 60 + f[9] + f[10]);
  if (mode == 2) return positions(jd).map(function (l) { return norm(l + age); });
  return positions(mode == 3 ? jd - age : jd + age);
}

// Age in whole years on a date given as "d:m:yyyy", kept within the pages' range 1..99.
function ageOn(perso, date) {
  var f = perso.split(':'), c = date.split(':').map(Number);
  var age = c[2] - f[4] - ((c[1] < f[3] || (c[1] == f[3] && c[0] < f[2])) ? 1 : 0);
  return Math.min(99, Math.max(1, age));
}

if (typeof module !== 'undefined') module.exports = { julianDay: julianDay, positions: positions, progressed: progressed, ageOn: ageOn };
