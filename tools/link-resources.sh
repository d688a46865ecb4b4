#!/usr/bin/env bash
# Does for Maven what the Android build does with AARs: puts the classes of each AAR that Maven
# copied to target/aar on the class path, then links the app's resources and assets with every
# AAR's resources using Debian's aapt. It writes R classes for the app and for each library, and
# the linked file that Robolectric reads through test_config.properties.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  # androidx.test comes with Robolectric and belongs to the tests alone.
  case "$(basename "$aar")" in
    androidx.*) classes="$target/test-classes" ;;
    *) classes="$target/classes" ;;
  esac
  mkdir -p "$classes" && (cd "$classes" && jar xf "$dir/classes.jar")
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" -J "$target/generated-sources/r" -F "$target/app-resources.apk" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$target/app-resources.apk" > "$target/test-classes/com/android/tools/test_config.properties"
