-- notorietes4.db: a small stand-in for the app's list of famous people (read by app.params.Person,
-- app.params.Notoriety and ListeNotorietes). 37 categories (one per item of menu_notorietes) and a
-- few famous people with their public birth data. Dates "yyyy-mm-dd", times "HHmm" (local clock time),
-- heure_inconnue "1" when the time is unknown. dtu and ete are the offsets of that clock from UT in
-- hours, as app.calc.GeoRepository computes them (UT = local + dtu + ete; "LON" gives -longitude / 15).
-- An apostrophe in a name is stored as the entity &#146;. Built by notorietes4.sh.
PRAGMA user_version = 1;
CREATE TABLE qualites (id INTEGER PRIMARY KEY, francais TEXT);
CREATE TABLE notorietes (id INTEGER PRIMARY KEY, qualite_id INTEGER, nom TEXT, prenom TEXT, sexe TEXT,
 date_naissance TEXT, heure_naissance TEXT, heure_inconnue TEXT, pays TEXT, etat TEXT, ville TEXT,
 code_pays TEXT, code_etat TEXT, dst TEXT, latitude REAL, longitude REAL, dtu REAL, ete REAL);

INSERT INTO qualites (francais) VALUES
 ('Acteurs'), ('Actrices'), ('Architectes'), ('Astrologues'), ('Astronautes'), ('Aviateurs'),
 ('Chanteurs'), ('Chanteuses'), ('Chefs d''État'), ('Cinéastes'), ('Compositeurs'), ('Criminels'),
 ('Danseurs'), ('Écrivains'), ('Explorateurs'), ('Footballeurs'), ('Humoristes'), ('Inventeurs'),
 ('Journalistes'), ('Mannequins'), ('Mathématiciens'), ('Médecins'), ('Militaires'), ('Musiciens'),
 ('Peintres'), ('Personnages historiques'), ('Philosophes'), ('Photographes'), ('Physiciens'),
 ('Poètes'), ('Politiques'), ('Religieux'), ('Rois et reines'), ('Saints'), ('Scientifiques'),
 ('Sculpteurs'), ('Sportifs');

INSERT INTO notorietes (qualite_id, nom, prenom, sexe, date_naissance, heure_naissance, heure_inconnue,
 pays, etat, ville, code_pays, code_etat, dst, latitude, longitude, dtu, ete) VALUES
 ((SELECT id FROM qualites WHERE francais = 'Écrivains'), 'Hugo', 'Victor', 'H', '1802-02-26', '2230', '0',
  'France', 'Doubs', 'Besançon', 'FR', '25', 'FRA1', 47.2378, 6.0241, -0.4016, 0),
 ((SELECT id FROM qualites WHERE francais = 'Physiciens'), 'Einstein', 'Albert', 'H', '1879-03-14', '1130', '0',
  'Allemagne', '', 'Ulm', 'DE', '', 'DEU1', 48.4011, 9.9876, -0.6658, 0),
 ((SELECT id FROM qualites WHERE francais = 'Compositeurs'), 'Mozart', 'Wolfgang Amadeus', 'H', '1756-01-27', '2000', '0',
  'Autriche', '', 'Salzbourg', 'AT', '', 'AUT1', 47.8095, 13.0550, -0.8703, 0),
 ((SELECT id FROM qualites WHERE francais = 'Chanteuses'), 'Piaf', 'Édith', 'F', '1915-12-19', '0500', '0',
  'France', 'Paris', 'Paris', 'FR', '75', 'FRA1', 48.8566, 2.3522, 0, 0),
 ((SELECT id FROM qualites WHERE francais = 'Actrices'), 'Monroe', 'Marilyn', 'F', '1926-06-01', '0930', '0',
  'États-Unis', 'Californie', 'Los Angeles', 'US', 'CA', 'LAX1', 34.0522, -118.2437, 8, 0),
 ((SELECT id FROM qualites WHERE francais = 'Chefs d''État'), 'Kennedy', 'John Fitzgerald', 'H', '1917-05-29', '1500', '0',
  'États-Unis', 'Massachusetts', 'Brookline', 'US', 'MA', 'USA1', 42.3318, -71.1212, 5, 0),
 ((SELECT id FROM qualites WHERE francais = 'Saints'), 'd&#146;Arc', 'Jeanne', 'F', '1412-01-06', '0000', '1',
  'France', 'Vosges', 'Domrémy-la-Pucelle', 'FR', '88', 'FRA1', 48.4417, 5.6744, -0.3783, 0),
 ((SELECT id FROM qualites WHERE francais = 'Scientifiques'), 'Curie', 'Marie', 'F', '1867-11-07', '0000', '1',
  'Pologne', '', 'Varsovie', 'PL', '', 'POL1', 52.2297, 21.0122, -1.4008, 0);
