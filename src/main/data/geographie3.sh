#!/bin/sh
# Builds src/main/assets/geographie3.sqlite from src/main/data/geographie3.sql. Run from the project's
# root; needs sqlite3.
set -e
rm -f src/main/assets/geographie3.sqlite
sqlite3 src/main/assets/geographie3.sqlite < src/main/data/geographie3.sql
