#!/usr/bin/env bash
# Starts the app under Robolectric, its host here (src/test/java/com/obmeno/tv/host/AppHost.java):
# builds if needed, starts the stub backend on 127.0.0.1 and a free port, points the app at it with
# -Dobmeno.backend, boots the manifest's Application and launcher activity (or, with --start NAME, a
# named screen with a session in place), types the D-pad keys given, and writes each screen it
# reaches as a PNG and a view tree to $SCREENS (default ./screens).
# usage: scripts/run-app.sh [--start NAME] [--settle MS] [-Dname=value ...] [KEY ...]
#   keys: UP DOWN LEFT RIGHT OK BACK, KEYCODE_*; -D settings go to the app's JVM (e.g. -Dcamera.image=FILE)
set -euo pipefail
cd "$(dirname "$0")/.."
START=""; SETTLE=20000; KEYS=(); PROPS=()
while [ $# -gt 0 ]; do
  case "$1" in
    --start) START="$2"; shift 2 ;;
    --settle) SETTLE="$2"; shift 2 ;;
    -D*) PROPS+=("$1"); shift ;;
    *) KEYS+=("$1"); shift ;;
  esac
done
SCREENS="${SCREENS:-$PWD/screens}"
rm -rf "$SCREENS"; mkdir -p "$SCREENS"
mvn -B -q install -N
mvn -B -q test -pl libs,app -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dscreens.dir="$SCREENS" -Dhost.start="$START" -Dhost.settle="$SETTLE" -Dhost.keys="${KEYS[*]:-}" ${PROPS[@]+"${PROPS[@]}"}
ls "$SCREENS"
