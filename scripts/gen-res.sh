#!/usr/bin/env bash
# aapt v1 (Debian 'aapt'): compile the app's res + every AAR's res (unpacked by unpack-aars.sh) into one
# resources APK, write R.java for the app package and for every library package that has resources
# (all with the same ids), and tell Robolectric where the manifest / APK / package are
# (com/android/tools/test_config.properties on the test class path).
set -euo pipefail
BASE="${1:?src/main dir}"; TARGET="${2:?target dir}"; AARS="${3:?unpacked aars dir}"
FRAMEWORK="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$BASE/AndroidManifest.xml"
GEN="$TARGET/generated-sources/r"
APK="$TARGET/resources.ap_"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$APK"; mkdir -p "$GEN" "$TARGET/test-classes/com/android/tools"

RES_ARGS=(-S "$BASE/res")        # first -S wins on duplicates: app res first
PKGS=()
for d in "$AARS"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -s "$d/R.txt" ] && PKGS+=("$pkg")   # library R class only for libraries with resource symbols
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" \
  -J "$GEN" --output-text-symbols "$TARGET" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$APK"
# re-add the styleable index dropped with android:lStar (see unpack-aars.sh)
grep -rl 'ColorStateListItem_lStar' "$GEN" | xargs -r perl -pi -e \
  's#^(\s*)(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)#$1$2\n$1public static final int ColorStateListItem_android_lStar=$3;#'
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "gen-res: $((${#RES_ARGS[@]}/2)) res dirs, ${#PKGS[@]} library R packages, APK $APK"
