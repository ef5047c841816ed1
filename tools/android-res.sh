#!/bin/bash
# Compile Android resources with aapt (1) and prepare AAR classes for javac/Robolectric.
# usage: android-res.sh <basedir> <targetdir> [framework-res.apk]
set -euo pipefail
BASE=$1
TARGET=$2
FW=${3:-/usr/share/android-framework-res/framework-res.apk}
AAR=$TARGET/aar
GEN=$TARGET/generated-sources/r
CLASSES=$TARGET/classes
MANIFEST=$BASE/src/main/AndroidManifest.xml
APK=$TARGET/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found (run tools/setup.sh: apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing (apt-get install android-framework-res)" >&2; exit 1; }

mkdir -p "$CLASSES" "$GEN"
# unzip AARs copied by maven-dependency-plugin:copy-dependencies
rm -rf "$AAR"; mkdir -p "$AAR"
for f in "$TARGET"/aars/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$AAR/$n"
  unzip -qo "$f" -d "$AAR/$n" 'AndroidManifest.xml' 'classes.jar' 'res/*' 'assets/*' 'libs/*' 2>/dev/null || true
done
# test-only AARs: classes only, into target/test-classes
for f in "$TARGET"/aars-test/*.aar; do
  [ -f "$f" ] || continue
  t=$(mktemp -d); unzip -qo "$f" classes.jar -d "$t" && unzip -qo "$t/classes.jar" -d "$TARGET/test-classes"; rm -rf "$t"
done
S=()
PKGS=()
for d in "$AAR"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "$d/res"); fi
  # AAR code -> target/classes (javac and surefire both see the output dir)
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$CLASSES"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES"; fi; done
done
# aapt 1 does not understand <id name="x"/> in values files (lifecycle >= 2.3, savedstate >= 1.1)
find "$AAR" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[ ]*/>#<item type="id" name="\1"/>#g' {} +

# the project's own packages that read R too
PKGS+=(com.ixtafen.common com.ixtafen.paintboard butterknife)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

SRC=$BASE/src/main/java
PUB=()
if [ -n "$(find "$SRC" -name 'R$*.java' -print -quit)" ]; then
  # decompiled, hand-written top-level R$<type> classes: pin their ids with a generated public.xml
  aapt package -f --auto-add-overlay -M "$MANIFEST" -S "$BASE/src/main/res" "${S[@]}" -I "$FW" -F "$TARGET/pass1.ap_"
  aapt dump resources "$TARGET/pass1.ap_" > "$TARGET/pass1.txt"
  rm -rf "$TARGET/pinned-res"
  python3 "$BASE/tools/handwritten-r.py" public "$SRC" "$TARGET/pass1.txt" "$TARGET/pinned-res/values/public.xml"
  PUB=(-S "$TARGET/pinned-res")
fi

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${PUB[@]}" -S "$BASE/src/main/res" "${S[@]}" \
  "${ASSETS[@]}" \
  -I "$FW" \
  -J "$GEN" \
  -F "$APK" \
  --extra-packages "$EXTRA"

# the hand-written R$<type> stands in for aapt's nested R.<type> (same binary name pkg.R$<type>)
if [ ${#PUB[@]} -gt 0 ]; then python3 "$BASE/tools/handwritten-r.py" strip "$SRC" "$GEN"; fi

# Robolectric "build system API": binary resources from the aapt-built .ap_
CFG=$TARGET/test-classes/com/android/tools
mkdir -p "$CFG"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, resources in $APK"
