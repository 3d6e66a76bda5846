#!/usr/bin/env bash
# The project's test command: starts the backend stand-in afresh (stubs/server), builds the app and runs its
# Robolectric tests (README), and stops the stand-in when done. Exits with mvn's status; Surefire prints the test counts.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/stop.sh >/dev/null
trap 'bash stubs/server/stop.sh >/dev/null' EXIT
bash stubs/server/start.sh
mvn -B -ntp test "$@"
