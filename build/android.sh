#!/usr/bin/env bash
# Android part of the Maven build (phase initialize): unpacks the AARs that Maven copied to
# target/aars and target/test-aars, puts their classes on the class path, rewrites their
# values for Debian's aapt 1, builds the R classes and the resource APK, and writes the
# config from which Robolectric reads the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_args=() packages=()
for aar in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  name=$(basename "$aar" .aar)
  out=$T/classes
  case "$aar" in "$T"/test-aars/*) [ -f "$T/aars/$name.aar" ] && continue; out=$T/test-classes ;; esac
  dir=$T/aar/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$dir/res" ]; then
    # aapt 1 reads neither <id name=".."/> nor a format on a styleable's android: attr,
    # and API 29's framework has no android:lStar.
    find "$dir/res" -name '*.xml' -path '*values*' -exec perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
      s/(<attr name="android:[^"]+") format="[^"]*"/$1/g;
      s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g;' {} +
    find "$dir/res" -name '*.xml' -not -path '*values*' -exec perl -pi -e 's/ android:lStar="[^"]*"//g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

rm -f "$T/classes/module-info.class" "$T/test-classes/module-info.class"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -A src/main/assets -S src/main/res "${res_args[@]}" \
  -J "$T/generated-sources/r" \
  --custom-package com.valrodex.libs.analytics --extra-packages "$extra" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.alvarel.sdkone.offerwall
PROPS
