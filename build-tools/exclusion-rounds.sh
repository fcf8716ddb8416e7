#!/usr/bin/env bash
# Recomputes the list of source files kept out of the build: compile everything not listed,
# add each file named in an [ERROR] line, repeat until the compile is clean. The reasons ('#' lines)
# of the starting list stay with their files.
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
  grep -v -e '^#' -e '^$' "$LIST" | sort -u > "$LIST.paths"
  # Each reason (a '#' line of the starting list) stays above the first of its files still listed.
  awk 'NR == FNR { keep[$0]; next }
       /^# (Files of src\/main\/java|build-tools\/exclusion-rounds)/ { next }
       /^#/ { if (p) c = ""; p = 0; c = c $0 "\n"; next }
       { p = 1 }
       $0 in keep { printf "%s%s\n", c, $0; c = ""; delete keep[$0] }' "$LIST.paths" "$LIST"; } > build-tools/sources.exclude
echo "excluded: $(grep -vc '^#' build-tools/sources.exclude)"
