#!/usr/bin/env bash
# Runs one of the project's programs from the built classes: ./run.sh <main class> [args...]
# It runs in the current folder, so programs that open relative paths find them there.
home="$(cd "$(dirname "$0")" && pwd)"
[ -f "$home/target/classpath.txt" ] && [ -d "$home/target/classes" ] || mvn -B -q -f "$home/pom.xml" compile >&2 || exit 1
exec java --patch-module jdk.unsupported="$home/target/patch" --add-opens java.base/java.lang=ALL-UNNAMED \
	-cp "$home/target/classes:$(cat "$home/target/classpath.txt")" "$@"
