#!/usr/bin/env bash
# Starts the app in Robolectric with the stand-ins it needs from stubs/:
#   ./start.sh [RECORDS.json] [USER_ID]
# The analytics server first (at the address, app key and key of the manifest's settings), then the
# parent centre's server (data in run/parentcenter), then the app: the transaction records screen
# with RECORDS.json, and the learning log screen signed in as USER_ID.
set -euo pipefail
cd "$(dirname "$0")"
records="$(realpath "${1:-run/records.json}")"
user="${2:-demo-user}"
setting() { sed -n "s/.*android:name=\"$1\" android:value=\"\([^\"]*\)\".*/\1/p" src/main/AndroidManifest.xml; }
port="$(setting aiolos.base_url | sed 's/.*://')"
mkdir -p target
java stubs/servers/AiolosServer.java "$port" "$(setting aiolos.key)" "$(setting aiolos.app_key)" > target/aiolos-server.log 2>&1 &
servers=$!
java stubs/servers/ParentCenterServer.java run/parentcenter 8089 > target/parentcenter-server.log 2>&1 &
servers="$servers $!"
trap 'kill $servers 2>/dev/null' EXIT
for log in target/aiolos-server.log target/parentcenter-server.log; do
  for _ in $(seq 200); do [ -s "$log" ] && break; sleep 0.1; done
done
mvn -B -q -ntp test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false \
  -Drecords.json="$records" -Dparentcenter.user="$user"
echo "== Analytics server log:"; cat target/aiolos-server.log
