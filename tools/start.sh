#!/usr/bin/env bash
# The program's start (README): starts the backend stand-in, launches the app's launcher screen under
# Robolectric as Android's launcher would, signs in when given a user and password, writes a picture of
# the screen that opens to target/start/screen.png, prints its visible texts, and stops the stand-in.
# usage: bash tools/start.sh [username password]
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/stop.sh >/dev/null
trap 'bash stubs/server/stop.sh >/dev/null' EXIT
bash stubs/server/start.sh >/dev/null
mkdir -p target/start
rm -f target/start/screen.txt
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.user="${1:-}" -Dstart.password="${2:-}" \
  > target/start/run.log 2>&1 || { tail -n 40 target/start/run.log; exit 1; }
cat target/start/screen.txt
