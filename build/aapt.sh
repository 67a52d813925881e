#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to TARGET/aar: their classes go into
# TARGET/classes (so they are on the compile and test classpath) and their res/ folders into the
# resource compile. Debian's aapt then makes R for the app, its qinqingphone package and every
# library package, and the resource APK that Robolectric's binary resource mode loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "aapt.sh: needs Debian's aapt and android-framework-res" >&2; exit 1; }
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-x"
res_args=() packages=com.zenrimex.juscalling.qinqingphone
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-x/$name"
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
apk="$target/resources.ap_"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$fw" -J "$target/generated-sources/r" -F "$apk"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.zenrimex.juscalling
PROPS
# src/main/java keeps its own qinqingphone.Manifest, the holder of the two custom permission names.
rm -f "$target/generated-sources/r/com/zenrimex/juscalling/qinqingphone/Manifest.java"
