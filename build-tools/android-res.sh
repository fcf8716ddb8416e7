#!/usr/bin/env bash
# Android resource step for the Maven + Robolectric build (no Gradle/AGP). Phase generate-sources.
#   $1 = project basedir, $2 = build directory (target), $3 = android-all jar (for r-restore.py)
# Needs: unzip, python3, aapt + android-framework-res (apt-get install aapt android-framework-res unzip)
# Input: target/android/aars.txt ("<name>\t<path to .aar>", written by aar-classpath.groovy; the AAR
#        classes are already on the class paths through that script, so nothing is unzipped into target/classes)
# Does:
#   1. unpack res/, assets/, AndroidManifest.xml, R.txt of every AAR -> target/aars/<name>/ and make
#      res/ digestible by aapt v1 (aar-res-fix.py)
#   2. merged manifest: app manifest + every <activity> of the AAR manifests (attrs unknown to API 29 dropped)
#   3. aapt package: app res first, every AAR res as overlay -> resources.ap_ + R.java for the app
#      package and every library package that ships a non-empty R.txt
#   4. R completeness report, 5. target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=${1:-$(pwd)}
T=${2:-$BASE/target}
ANDROID_ALL=${3:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
HERE=$(cd "$(dirname "$0")" && pwd)
for tool in unzip python3 "$AAPT"; do
  command -v "$tool" >/dev/null || { echo "android-res.sh: $tool missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

AARS=$T/aars
GEN=$T/generated-sources/aapt
OUT=$T/android
LIST=$OUT/aars.txt
[ -f "$LIST" ] || { echo "android-res.sh: $LIST missing (aar-classpath.groovy runs in initialize)" >&2; exit 1; }
mkdir -p "$AARS" "$OUT"

# 1: unpack (only AARs that changed since the last run); fix res for aapt v1
NEW=()
while IFS=$'\t' read -r name aar; do
  [ -n "$name" ] || continue
  dir=$AARS/$name
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qq -o "$aar" 'res/*' 'assets/*' AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
    [ -d "$dir/res" ] && NEW+=("$dir/res")
    touch "$dir/.stamp"
  fi
done < "$LIST"
[ ${#NEW[@]} -gt 0 ] && python3 "$HERE/aar-res-fix.py" "$FRAMEWORK" "$OUT" "${NEW[@]}" > "$OUT/aar-res-fix.log" \
  && echo "android-res.sh: aar-res-fix: $(grep -c . "$OUT/aar-res-fix.log" || true) change(s), see $OUT/aar-res-fix.log"
# which unpacked dirs belong to the current dependency set (a version change leaves stale dirs behind)
CUR=()
while IFS=$'\t' read -r name aar; do [ -n "$name" ] && CUR+=("$AARS/$name"); done < "$LIST"

# 2: merged manifest
python3 "$HERE/merge-manifest.py" "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml" "$OUT/framework-resources.txt" "${CUR[@]}"

# 3: aapt
S_ARGS=()
[ -d "$BASE/src/main/res" ] && S_ARGS+=(-S "$BASE/src/main/res")
PKGS=()
for dir in "${CUR[@]}"; do
  [ -d "$dir/res" ] && S_ARGS+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(python3 -c 'import sys,xml.etree.ElementTree as E; print(E.parse(sys.argv[1]).getroot().get("package"))' "$dir/AndroidManifest.xml")")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
rm -rf "$OUT/assets"; mkdir -p "$OUT/assets"
for d in "${CUR[@]/%//assets}" "$BASE/src/main/assets"; do [ -d "$d" ] && cp -r "$d/." "$OUT/assets/"; done
ASSET_ARGS=()
[ -n "$(ls -A "$OUT/assets")" ] && ASSET_ARGS=(-A "$OUT/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$OUT/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${S_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

# 3b: styleable entries for framework attrs stripped by aar-res-fix.py go back into R (real API-35 ids)
[ -n "$ANDROID_ALL" ] && python3 "$HERE/r-restore.py" "$GEN" "$ANDROID_ALL" "$OUT" "${CUR[@]}"

# 4: every field an AAR's R.txt promises should exist in the generated R of its package
python3 - "$GEN" "${CUR[@]}" <<'PY'
import os, re, sys, xml.etree.ElementTree as E
gen, dirs = sys.argv[1], sys.argv[2:]
for d in dirs:
    rtxt = os.path.join(d, "R.txt")
    if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
        continue
    pkg = E.parse(os.path.join(d, "AndroidManifest.xml")).getroot().get("package")
    rjava = os.path.join(gen, pkg.replace(".", "/"), "R.java")
    have = set(re.findall(r"public static final int(?:\[\])? (\w+)", open(rjava).read())) if os.path.exists(rjava) else set()
    missing = [l.split()[2] for l in open(rtxt) if len(l.split()) > 2 and l.split()[2] not in have]
    if missing:
        print(f"android-res.sh: WARNING {pkg}.R lacks {len(missing)} field(s) from {os.path.basename(d)}/R.txt: {' '.join(missing[:6])}")
PY

# 5: Robolectric's build-system API (read from the test class path)
mkdir -p "$T/test-classes/com/android/tools"
PKG=$(python3 -c 'import sys,xml.etree.ElementTree as E; print(E.parse(sys.argv[1]).getroot().get("package"))' "$OUT/AndroidManifest.xml")
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOP
echo "android-res.sh: ${#CUR[@]} AARs, $(( ${#S_ARGS[@]} / 2 )) res dirs, R for $PKG + $(printf '%s\n' "${PKGS[@]}" | sort -u | grep -c .) library packages -> $OUT/resources.ap_"
