#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
# 1. unpacks the AARs that maven-dependency-plugin copied (copy-dependencies, includeTypes=aar),
# 2. puts their classes.jar (+ libs/*.jar) contents into target/classes (test-only AARs: target/test-classes),
# 3. patches library values for Debian's aapt 10 (aapt v1),
# 4. runs aapt: R.java (final ids) for the app's custom package and for every library package,
#    and a binary resources APK for Robolectric,
# 5. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

AAR_MAIN=$1      # dir with the runtime-scope AARs
AAR_ALL=$2       # dir with all AARs (test scope included)
MANIFEST=$3      # the app's AndroidManifest.xml
APP_RES=$4       # the app's res/
R_PACKAGE=$5     # Java package of the app's R class
OUT=$6           # e.g. target/android
CLASSES=$7       # target/classes
TEST_CLASSES=$8  # target/test-classes
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$OUT/aars" "$OUT/gen" "$OUT/ids" "$OUT/test-config"
mkdir -p "$OUT/aars" "$OUT/gen" "$OUT/ids/values" "$OUT/test-config/com/android/tools" "$CLASSES" "$TEST_CLASSES"

S=(-S "$APP_RES")   # app first: leftmost -S wins
RES_DIRS=("$APP_RES")
PKGS=()
for aar in "$AAR_ALL"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$OUT/aars/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -e "$AAR_MAIN/$name.aar" ]; then dest=$CLASSES; else dest=$TEST_CLASSES; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  [ "$dest" = "$CLASSES" ] || continue          # test-only AARs: classes only
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 knows neither <id name=".."/> nor a format on an android: attr inside declare-styleable
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    S+=(-S "$dir/res"); RES_DIRS+=("$dir/res")
  fi
  # an R class for each library that has resources (R.txt not empty)
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# aapt v1 wants an id declared before a layout refers to it (@id/x used above its @+id/x): declare them all
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${RES_DIRS[@]}" --include='*.xml' || true; } |
    sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$OUT/ids/values/ids.xml"
S+=(-S "$OUT/ids")

# packages whose R the app's files name besides its own (a library's R read as the app's)
PKGS+=(com.huawei.hms.pay com.google.ads.consent)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${S[@]}" -I "$FRAMEWORK" -A "$(dirname "$MANIFEST")/assets" \
  -J "$OUT/gen" --custom-package "$R_PACKAGE" --extra-packages "$EXTRA" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"

cat > "$OUT/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(realpath "$MANIFEST")
android_resource_apk=$(realpath "$OUT/resources.ap_")
android_custom_package=$R_PACKAGE
EOF
echo "android-res: ${#PKGS[@]} library R packages, $((${#S[@]} / 2)) res dirs -> $OUT/resources.ap_"
