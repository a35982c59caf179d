#!/usr/bin/env bash
# Links the app's resources with those of every AAR (unpacked by the libs module) into the resource
# apk that Robolectric reads, and writes one R.java (one id table) for the app's packages and for
# each library package, whose classes.jar holds no R.
set -euo pipefail
cd "$(dirname "$0")"
out=target/generated-sources/r config=target/res-config/com/android/tools
mkdir -p "$out" "$config"
res=(-S src/main/res) packages=nl.cura.cursistenapp
for aar in ../libs/target/aars/*/; do
  if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
  packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J "$out" \
  --extra-packages "$packages"
cat > "$config/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=nl.valvivel.android.HseApp
PROPERTIES
