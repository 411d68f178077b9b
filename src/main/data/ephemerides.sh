#!/bin/sh
# Builds src/main/assets/ephemerides.sqlite (1900-2100) with EphemeridesGenerator, which runs the app's own
# ChartCalculator on the project's class path. Run from the project's root; needs sqlite3.
set -e
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/data-cp.txt
cp="target/classes:$(cat target/data-cp.txt)"
mkdir -p target/data
javac -d target/data -cp "$cp" src/main/data/EphemeridesGenerator.java
rm -f src/main/assets/ephemerides.sqlite
java -cp "target/data:$cp" EphemeridesGenerator 1900 2100 | sqlite3 src/main/assets/ephemerides.sqlite
