#!/usr/bin/env bash
# dev loop: compile the app module, print error files (kotlin + javac)
cd "$(dirname "$0")/.."
mkdir -p app/target; rm -rf app/target/classes; mvn -B -o -DskipTests compile -pl app > app/target/compile.log 2>&1
grep -E "^\[ERROR\] /.*\.(kt|java)" app/target/compile.log | sed -E 's#.*main-sources/##; s#(\.kt|\.java).*#\1#' | sort | uniq -c | sort -rn
grep -q "BUILD SUCCESS" app/target/compile.log && echo BUILD SUCCESS
