#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks each AAR, puts its jars into target/classes (main)
# or target/test-classes (test), runs aapt over the app's and the AARs' resources to make R and
# target/resources.ap_, and tells Robolectric where the manifest and the resource apk are.
# Arguments: framework-res.apk, the main AARs and the test AARs (each list one path a line).
set -euo pipefail
framework="$1"
target="$PWD/target"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=""
unpack() { # list of AARs, the folder their jars go to, whether their res/ goes to aapt
  local n=0 aar dir
  while IFS= read -r aar; do
    [ -n "$aar" ] || continue
    n=$((n + 1))
    dir="$target/aar/$3-$n-$(basename "$aar" .aar)"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    done
    if [ "$3" = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done <<< "$1"
}
unpack "$2" "$target/classes" main
unpack "$3" "$target/test-classes" test

aapt package -f -m --auto-add-overlay -I "$framework" \
  -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res_args[@]}" \
  --extra-packages "${packages#:}" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
EOF
