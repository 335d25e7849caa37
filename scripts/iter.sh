#!/usr/bin/env bash
# dev loop: compile the app module, print error files (kotlin + javac)
cd "$(dirname "$0")/.."
mvn -B -o -DskipTests compile -pl app > /tmp/app.log 2>&1
grep -E "^\[ERROR\] /.*\.(kt|java)" /tmp/app.log | sed -E 's#.*main-sources/##; s#(\.kt|\.java).*#\1#' | sort | uniq -c | sort -rn
grep -q "BUILD SUCCESS" /tmp/app.log && echo BUILD SUCCESS
