#!/bin/sh
# Builds src/main/assets/notorietes4.db from src/main/data/notorietes4.sql. Run from the project's
# root; needs sqlite3.
set -e
rm -f src/main/assets/notorietes4.db
sqlite3 src/main/assets/notorietes4.db < src/main/data/notorietes4.sql
