#!/usr/bin/env bash
# Starts the backend stand-in (stubs/server) in the background: HTTPS on 127.0.0.1:443, WSS on 127.0.0.1:8443.
# Makes its certificate when missing (target/standin/server.p12, truststore.p12, server.crt, for the hosts
# in stubs/server/hosts), fetches its jars into target/standin/lib on the first run, compiles it into
# target/standin/classes, starts it (pid in target/standin/server.pid, log in target/standin/server.log)
# and waits until both ports accept connections. Does nothing when it is already running.
# Binding 443 needs root (or CAP_NET_BIND_SERVICE).
set -euo pipefail
cd "$(dirname "$0")/../.."
src=stubs/server
out=target/standin
mkdir -p "$out"

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
quiet() { local log; log=$("$@" 2>&1) || { echo "$log" >&2; echo "start.sh: failed: $*" >&2; exit 1; }; }

if [ -f "$out/server.pid" ] && kill -0 "$(cat "$out/server.pid")" 2>/dev/null && up 443 && up 8443; then
  echo "stand-in already running (pid $(cat "$out/server.pid"))"
  exit 0
fi

# Hosts the app's code names that the hosts file (and so the certificate) lacks.
names=$(grep -v '^#' "$src/hosts" | tr ' \t' '\n\n')
missing=$( (grep -rhoE '[a-z0-9-]+\.example' src 2>/dev/null || true) | sort -u | grep -vx 'com.example' \
  | while read -r h; do grep -qxF -- "$h" <<<"$names" || echo "$h"; done)
[ -z "$missing" ] || echo "start.sh: warning: not in $src/hosts: $missing" >&2

# The certificate, remade when the hosts file is newer.
if [ ! -f "$out/server.p12" ] || [ ! -f "$out/truststore.p12" ] || [ "$src/hosts" -nt "$out/server.p12" ]; then
  rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt"
  san="dns:localhost,ip:127.0.0.1"
  for h in $(grep '\.example$' <<<"$names" | sort -u); do san="$san,dns:$h"; done
  quiet keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "SAN=$san" \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  quiet keytool -exportcert -alias standin -keystore "$out/server.p12" -storepass changeit -rfc -file "$out/server.crt"
  quiet keytool -importcert -noprompt -alias standin -file "$out/server.crt" -keystore "$out/truststore.p12" \
    -storetype PKCS12 -storepass changeit
  echo "stand-in certificate made: $out/server.p12, $out/truststore.p12"
fi

# The jars, once (offline when the local repository has them).
if [ ! -f "$out/lib/.complete" ]; then
  rm -rf "$out/lib"
  fetch="dependency:copy-dependencies -DoutputDirectory=$PWD/$out/lib -f $src/pom.xml"
  mvn -q -o $fetch >/dev/null 2>&1 || mvn -q $fetch
  touch "$out/lib/.complete"
fi

if up 443 || up 8443; then
  echo "start.sh: port 443 or 8443 is taken by another process; stop it first" >&2
  exit 1
fi

rm -rf "$out/classes"
javac -nowarn -encoding UTF-8 -d "$out/classes" -cp "$out/lib/*" "$src"/java/standin/*.java

nohup java -Djava.awt.headless=true -cp "$out/classes:$out/lib/*" standin.StandIn \
  "$src/data.json" "$out/server.p12" 443 8443 >"$out/server.log" 2>&1 </dev/null &
echo $! >"$out/server.pid"

for _ in $(seq 1 60); do
  if up 443 && up 8443; then
    echo "stand-in running (pid $(cat "$out/server.pid"), log $out/server.log)"
    exit 0
  fi
  kill -0 "$(cat "$out/server.pid")" 2>/dev/null || break
  sleep 0.5
done
echo "start.sh: the stand-in did not start; $out/server.log says:" >&2
tail -n 30 "$out/server.log" >&2
kill "$(cat "$out/server.pid")" 2>/dev/null || true
rm -f "$out/server.pid"
exit 1
