#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources: unpacks the AARs that Maven copied to
# target/aar, puts their classes on the class path (target/classes), and makes R and the resource
# table (target/app.ap_) from src/main/res and the AARs' res with Debian's aapt in one run. Every
# R package that the sources import gets the same table. Last, it tells Robolectric where the
# manifest and the table are.
set -euo pipefail
base=$1
pkgs=$2   # the R packages that the sources import, besides the manifest package
t=$base/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$t/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # Two forms in newer AARs that this aapt can't read.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res+=(-S "$d/res")
  fi
  pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
done
# Junk clean's native stand-in and rule data (target/gen-res).
bash "$base/build/cleanlib.sh" "$base"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$t/gen-res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/app.ap_" --extra-packages "$pkgs"
# android:lStar (API 31) is unknown to this aapt, so its styleable index goes to the app's own
# lStar attribute, which the AARs' code reads in its place.
find "$t/generated-sources/r" -name R.java -exec sed -i -E \
  's/^( *public static (final )?int ColorStateListItem)_lStar( *= *[0-9]+;)/&\n\1_android_lStar\3/' {} +
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=dcmobile.welvelix.launcher
END
