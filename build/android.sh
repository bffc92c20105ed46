#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks the AARs that Maven copied into target/aar, puts
# their classes on the class path (target/classes; target/aar/test-classes, which surefire adds,
# for the test AARs),
# makes R and the resource package with Debian's aapt, and writes Robolectric's test config.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk

for scope in main test; do
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/aar/test-classes"
    mkdir -p "$classes"
    for aar in "$target/aar/$scope"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    done
done

# aapt v1 rejects <id name="x"/>; <item type="id" name="x"/> is the same resource
res=() packages=()
for dir in "$target/aar/main"/*/; do
    if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<CONFIG
android_resource_apk=$(realpath "$target/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=de.ixvimex.straightpoolsheet
CONFIG
