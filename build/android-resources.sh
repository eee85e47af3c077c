#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths, links the resources with Debian's aapt (R classes
# and the resource APK) and writes Robolectric's test config. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/classes" "$T/test-classes" "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/aars" "$T/generated-sources/r"

res_args=(-S src/main/res)
packages=com.braravio.weatherstationsdk
unpack() { # $1 aar, $2 class folder
    local dir="$T/aars/$(basename "$1" .aar)"
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages="$packages:$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
        fi
    fi
}
while IFS= read -r aar || [ -n "$aar" ]; do [ -n "$aar" ] && unpack "$aar" "$T/classes"; done < <(tr ':' '\n' < "$T/aars-runtime.txt")
while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] && ! tr ':' '\n' < "$T/aars-runtime.txt" | grep -qxF "$aar" && unpack "$aar" "$T/test-classes"
done < <(tr ':' '\n' < "$T/aars-test.txt")

[ -d src/main/assets ] && res_args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" -M src/main/AndroidManifest.xml "${res_args[@]}" \
    --extra-packages "$packages" -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.braravio.windmeter
PROPS
