// Positions computed by the active chart pages (src/main/assets/Cartes/astro.js), checked against
// published values: Meeus, Astronomical Algorithms, examples 25.a (Sun), 47.a (Moon) and 33.a
// (Venus), in TD, here taken one minute earlier in UT; the great conjunction of Jupiter and Saturn
// at 0°29' Aquarius on 2020 Dec 21 near 18h UT. Run: node --test src/test/js/
const test = require('node:test');
const assert = require('node:assert');
const astro = require('../../main/assets/Cartes/astro.js');

function near(actual, expected, tolerance) {
  assert.ok(Math.abs(actual - expected) <= tolerance, actual + ' is not ' + expected + ' ± ' + tolerance);
}

test('bodies match published positions', () => {
  near(astro.positions(astro.julianDay(12, 10, 1992, 23 + 59 / 60))[0], 199.90895, 0.02);
  near(astro.positions(astro.julianDay(11, 4, 1992, 23 + 59 / 60))[1], 133.16727, 0.05);
  near(astro.positions(astro.julianDay(19, 12, 1992, 23 + 59 / 60))[3], 313.08102, 0.05);
  const conjunction = astro.positions(astro.julianDay(21, 12, 2020, 18));
  near(conjunction[5], 300.48, 0.05);
  near(conjunction[6], 300.48, 0.05);
});

test('progressions: a day a year forwards, a degree a year, a day a year backwards', () => {
  // Born 1 January 2000 at 13h local, one hour east of Greenwich (UT = local + tz + dst).
  const perso = 'Paul:M:1:1:2000:13:0:48,850000:2,350000:-1,000000:0,000000';
  const birth = astro.julianDay(1, 1, 2000, 12);
  assert.deepStrictEqual(astro.progressed(perso, 1, 30), astro.positions(birth + 30));
  assert.deepStrictEqual(astro.progressed(perso, 3, 30), astro.positions(birth - 30));
  near(astro.progressed(perso, 2, 30)[0], astro.positions(birth)[0] + 30, 1e-9);
});

test('the age on a date stays within 1..99', () => {
  const perso = 'Paul:M:15:6:2000:13:0:0:0:0:0';
  assert.strictEqual(astro.ageOn(perso, '14:6:2030'), 29);
  assert.strictEqual(astro.ageOn(perso, '15:6:2030'), 30);
  assert.strictEqual(astro.ageOn(perso, '1:1:2000'), 1);
  assert.strictEqual(astro.ageOn(perso, '1:1:2200'), 99);
});
