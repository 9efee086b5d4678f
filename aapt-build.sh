#!/usr/bin/env bash
# Unpacks the AARs the build depends on and runs Debian's aapt over the app's resources and theirs:
# R.java for the app and each AAR package, the resource apk Robolectric reads, and its test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/classes" "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/aars" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

unpack() { # list-file destination-for-classes
  local n=0
  { tr ":" "\n" < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    n=$((n + 1))
    local dir="$T/aars/$2-$n-$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$3"
    done
  done
}
unpack "$T/aar.list" main "$T/classes"
# AARs only the tests need (androidx.test monitor and espresso idling resource, from Robolectric)
tr ':' '\n' < "$T/aar.list" | sort > "$T/aar.main.sorted"
tr ':' '\n' < "$T/test-aar.list" | sort | comm -23 - "$T/aar.main.sorted" | paste -sd: > "$T/aar.testonly.list"
unpack "$T/aar.testonly.list" test "$T/test-classes"

res_args=(-S src/main/res)
packages=()
for dir in "$T"/aars/main-*; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixdetra.nursing
PROPS
