#!/usr/bin/env bash
# Run by Maven (generate-sources), with the android-all jar whose framework resources aapt links
# against. Puts the classes of the libraries that pom.xml copies into target/libs on the class
# paths, links the app's and the AARs' resources with aapt, compiles the libraries' R classes and
# tells Robolectric where the resource package and the manifest are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
res=() packages=()
for kind in main test; do
  out=$t/classes
  [ $kind = test ] && out=$t/test-classes
  mkdir -p "$out"
  for lib in "$t"/libs/$kind/*; do
    if [[ $lib == *.aar ]]; then
      dir=$t/aar/$(basename "$lib" .aar)
      rm -rf "$dir" && mkdir -p "$dir" && unzip -q "$lib" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
      if [ $kind = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # aapt1 reads no <id name="x"/> in a values file.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
      fi
    else
      unzip -q -o "$lib" -d "$out"
    fi
  done
done
rm -rf "$t/r"
mkdir -p "$t/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$1" -J "$t/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
# src/main/java/com/example/R.java is the app's R, with its ids pinned in res/values/public.xml.
rm "$t/r/com/example/R.java"
javac -nowarn -d "$t/classes" $(find "$t/r" -name '*.java')
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.example\n' \
  "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
