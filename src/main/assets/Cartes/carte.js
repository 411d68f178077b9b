// Drawing of the active chart (pages Cartes and Cartes2) from the bridge "Android" of CarteActive.
// The page sets LAYOUT (1: the wheel with the Ascendant on the left, 2: Aries on the left and a
// table of the positions under the wheel) and calls Init() on load. CarteActive calls Transits(),
// UpdateTransit(), Progressions(1|2|3), UpdateProgressions(±1) and setResultat(0|1).
var GLYPHS = ['\u2609', '\u263D', '\u263F', '\u2640', '\u2642', '\u2643', '\u2644', '\u2645', '\u2646', '\u2647', '\u260A', '\u2297', '\u26B8'];
var NAMES = ['Soleil', 'Lune', 'Mercure', 'Vénus', 'Mars', 'Jupiter', 'Saturne', 'Uranus', 'Neptune', 'Pluton', 'Nœud', 'Part de fortune', 'Lune noire'];
var SIGNS = ['\u2648', '\u2649', '\u264A', '\u264B', '\u264C', '\u264D', '\u264E', '\u264F', '\u2650', '\u2651', '\u2652', '\u2653'];
var HARMONIOUS = [2, 4, 8, 9, 10];
var natal, cusps, retro, aspects, perso, outer = null, caption = '', selected = -1, progMode = 0, age = 0;

function nums(s) { return s ? s.split(':').map(function (x) { return parseFloat(x.replace(',', '.')); }) : []; }

function Init() {
  natal = nums(Android.getPosition());
  cusps = nums(Android.getMS());
  retro = Android.getRetro().split(':');
  aspects = Android.getAspects() ? Android.getAspects().split('|').map(function (a) { return a.split(':').map(Number); }) : [];
  perso = Android.getPerso();
  caption = Android.getPrenom();
  Draw();
  Android.message();
}

// Longitude of an aspect's point: bodies 0..12, 13 Ascendant, 14 Midheaven.
function pointAt(i) { return i == 13 ? cusps[0] : i == 14 ? cusps[9] : natal[i]; }

// Screen point of a longitude at radius r: the start longitude on the left, counter-clockwise.
function xy(lon, r, c, start) {
  var a = (lon - start) * Math.PI / 180;
  return [c - r * Math.cos(a), c + r * Math.sin(a)];
}

// Spreads glyph longitudes at least gap degrees apart, keeping their order.
function spread(list, gap) {
  var idx = list.map(function (l, i) { return i; }).sort(function (a, b) { return list[a] - list[b]; });
  var out = list.slice();
  for (var k = 1; k < idx.length; k++) {
    if (out[idx[k]] - out[idx[k - 1]] < gap) out[idx[k]] = out[idx[k - 1]] + gap;
  }
  return out;
}

function line(p, q, colour, dash) {
  return '<line x1="' + p[0] + '" y1="' + p[1] + '" x2="' + q[0] + '" y2="' + q[1] + '" stroke="' + colour + '"' + (dash ? ' stroke-dasharray="4,4"' : '') + '/>';
}

function text(p, s, size, colour, extra) {
  return '<text x="' + p[0] + '" y="' + p[1] + '" font-size="' + size + '" fill="' + colour + '" text-anchor="middle" dominant-baseline="central"' + (extra || '') + '>' + s + '</text>';
}

function circle(c, r) { return '<circle cx="' + c + '" cy="' + c + '" r="' + r + '" fill="none" stroke="#444"/>'; }

function bodies(list, r, size, colour, c, start, retroFlags, click) {
  var s = '', shown = spread(list, 7);
  for (var i = 0; i < list.length; i++) {
    s += line(xy(list[i], r + size, c, start), xy(shown[i], r + size / 2, c, start), '#999');
    var mark = retroFlags && retroFlags[i] == '1' ? '<tspan font-size="' + size / 2 + '">R</tspan>' : '';
    s += text(xy(shown[i], r, c, start), GLYPHS[i] + mark, size, colour, click ? ' onclick="Select(' + i + ')"' : '');
  }
  return s;
}

function Draw() {
  var size = Math.max(200, Math.min(Android.getWidth(), Android.getHeight() - 140) - 10), c = size / 2;
  var start = LAYOUT == 1 ? cusps[0] : 0;
  var rSign = c * 0.80, rOut = c * 0.92, rAsp = c * 0.50, s = '';
  s += circle(c, rOut) + circle(c, rSign) + circle(c, rAsp);
  for (var k = 0; k < 12; k++) {
    s += line(xy(30 * k, rSign, c, start), xy(30 * k, rOut, c, start), '#444');
    s += text(xy(30 * k + 15, (rSign + rOut) / 2, c, start), SIGNS[k], c * 0.09, k % 4 == 0 ? '#c00' : k % 4 == 1 ? '#080' : k % 4 == 2 ? '#cc0' : '#00c');
    s += line(xy(cusps[k], rAsp, c, start), xy(cusps[k], rSign, c, start), k % 3 == 0 ? '#c00' : '#888');
    s += text(xy(cusps[k] + (((cusps[(k + 1) % 12] - cusps[k]) % 360 + 360) % 360) / 2, rAsp + c * 0.05, c, start), k + 1, c * 0.05, '#888');
  }
  for (var a = 0; a < aspects.length; a++) {
    var asp = aspects[a];
    if (asp[2] == 1 || asp[2] == 12 || (selected >= 0 && asp[0] != selected && asp[1] != selected)) continue;
    s += line(xy(pointAt(asp[0]), rAsp, c, start), xy(pointAt(asp[1]), rAsp, c, start),
              HARMONIOUS.indexOf(asp[2]) >= 0 ? '#08c' : '#c00', asp[2] > 6);
  }
  s += bodies(natal, c * 0.66, c * 0.08, '#000', c, start, retro, true);
  if (outer) s += bodies(outer, rOut + c * 0.04, c * 0.06, '#a0a', c, start, null, false);
  document.getElementById('titre').innerHTML = caption;
  document.getElementById('carte').innerHTML = '<svg xmlns="http://www.w3.org/2000/svg" width="' + size + '" height="' + (size + c * 0.08) + '" viewBox="' + (-c * 0.04) + ' ' + (-c * 0.04) + ' ' + (size + c * 0.08) + ' ' + (size + c * 0.08) + '">' + s + '</svg>';
  var table = document.getElementById('positions');
  if (table) table.innerHTML = Table();
}

function degrees(l) {
  var d = Math.floor(l % 30), m = Math.floor((l - Math.floor(l)) * 60);
  return d + '°' + (m < 10 ? '0' : '') + m + "' " + SIGNS[Math.floor(l / 30) % 12];
}

function Table() {
  var s = '<tr><th></th><th>Natal</th>' + (outer ? '<th>' + (progMode ? 'Progressions' : 'Transits') + '</th>' : '') + '</tr>';
  for (var i = 0; i < natal.length; i++) {
    s += '<tr><td>' + GLYPHS[i] + ' ' + NAMES[i] + '</td><td>' + degrees(natal[i]) + (retro[i] == '1' ? ' R' : '') + '</td>'
       + (outer ? '<td>' + (i < outer.length ? degrees(outer[i]) : '') + '</td>' : '') + '</tr>';
  }
  return s;
}

function Select(i) { selected = selected == i ? -1 : i; Draw(); }

function Transits() { progMode = 0; UpdateTransit(); }

function UpdateTransit() {
  var d = Android.getCurrentDate().split(':').map(Number);
  outer = positions(julianDay(d[0], d[1], d[2], 12));
  caption = Android.getPrenom() + ' - transits du ' + d[0] + '/' + d[1] + '/' + d[2];
  Draw();
}

function Progressions(mode) {
  progMode = mode;
  age = ageOn(perso, Android.getCurrentDate());
  UpdateProgressions(0);
}

function UpdateProgressions(step) {
  age = Math.min(99, Math.max(1, age + step));
  Android.setProgAnnee(age);
  Android.InterdireBouton(age <= 1 ? 2 : age >= 99 ? 1 : 0);
  outer = progressed(perso, progMode, age);
  caption = Android.getPrenom() + ' - ' + ['progressions secondaires', 'directions symboliques', 'progressions converses'][progMode - 1] + ' à ' + age + (age == 1 ? ' an' : ' ans');
  Draw();
}

function setResultat(n) { document.body.className = n == 1 ? 'print' : ''; }
