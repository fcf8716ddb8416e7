#!/usr/bin/env bash
# Recomputes the list of source files kept out of the build: compile everything not listed,
# add each file named in an [ERROR] line, repeat until the compile is clean.
#   $1 = starting list (default: empty = all of src/main/java), writes build-tools/sources.exclude
set -euo pipefail
cd "$(dirname "$0")/.."
LIST=$(mktemp); [ -n "${1:-}" ] && cp "$1" "$LIST"
for round in $(seq 1 12); do
  mvn -B -o -q compile -Daapt.phase=none -Dkapt.phase=none -Dsrc.exclude="$LIST" > target/rounds.log 2>&1 && break
  grep -oE '^\[ERROR\] file://[^:]+' target/rounds.log | sed 's#.*/src/main/java/##; s#.*/filtered-src/main/java/##' | sort -u > target/round-errs.txt
  n=$(grep -c . target/round-errs.txt || true)
  echo "round $round: $n files with errors"
  [ "$n" -gt 0 ] || { echo "build failed without file errors"; tail -20 target/rounds.log; exit 1; }
  cat target/round-errs.txt >> "$LIST"
done
{ echo "# Files of src/main/java kept out of the build (read by filter-sources.groovy); made by"
  echo "# build-tools/exclusion-rounds.sh. Each file here does not compile yet, or needs one that does not."
  grep -v '^#' "$LIST" | sort -u; } > build-tools/sources.exclude
echo "excluded: $(grep -vc '^#' build-tools/sources.exclude)"
