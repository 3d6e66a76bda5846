#!/usr/bin/env bash
# The project's test command: builds the app and runs its Robolectric tests (README).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test "$@"
