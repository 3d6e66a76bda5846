#!/usr/bin/env bash
# Stops the backend stand-in that stubs/server/start.sh started (its pid is in target/standin/server.pid).
# Does nothing when it is not running.
set -uo pipefail
cd "$(dirname "$0")/../.."
pidfile=target/standin/server.pid
[ -f "$pidfile" ] || exit 0
pid=$(cat "$pidfile")
# Only our own server: the pid may have been reused since.
if grep -qa 'standin.StandIn' "/proc/$pid/cmdline" 2>/dev/null; then
  kill "$pid" 2>/dev/null
  for _ in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
  kill -9 "$pid" 2>/dev/null
  echo "stand-in stopped (pid $pid)"
fi
rm -f "$pidfile"
exit 0
