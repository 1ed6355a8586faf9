#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin at generate-sources):
#  - gathers what is compiled into target/src-main: src/main/java less the files named in build/excluded.txt
#    (one path a line, relative to src/main/java; '#' starts a comment), and stubs/java;
#  - unpacks each served AAR that maven-dependency-plugin copied to target/aar-files: its classes.jar (and libs/*.jar)
#    into target/classes, so that kotlinc, javac and the tests see them; its res/ is handed to aapt;
#  - runs Debian's aapt over src/main/res and the AARs' res: R.java for the app and each library package into
#    target/generated-sources/r, and the resource package Robolectric loads (target/android/resources.ap_);
#  - writes com/android/tools/test_config.properties, by which Robolectric finds manifest, resources and assets.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "android.sh: needs Debian's aapt and android-framework-res" >&2; exit 1; }

rm -rf "$t/src-main" "$t/aar" "$t/generated-sources/r" "$t/android"
mkdir -p "$t/src-main"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' |
  { grep -vxFf <(sed -e 's/[[:space:]]*#.*//' -e '/^$/d' "$base/build/excluded.txt") || true; } | tar -cf - -T -) | tar -xf - -C "$t/src-main"
[ ! -d "$base/stubs/java" ] || cp -r "$base/stubs/java/." "$t/src-main/"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/android" "$t/test-classes/com/android/tools"
res_args=()
packages=()
for f in "$t"/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt (Android 10) rejects <id name="x"/> in values files; the older form means the same
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
# R packages the code imports that are neither a library's nor held in the tree
packages+=(com.ximalaya.ting.android.kidknowledge.sharesdk com.ximalaya.ting.android.kidknowledge.common.utils
           com.ximalaya.ting.android.xmtrace com.ximalaya.ting.android.xmrecorder)
extra=$(IFS=:; echo "${packages[*]}")

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/android/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/android/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.ximalaya.kidknowledge
PROPS
