#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources) in place of the Android Gradle plugin:
# unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the class
# paths, runs Debian's aapt to make R and the resource package, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=()
packages=()
for kind in main test; do
  out=$t/classes
  [ $kind = test ] && out=$t/test-classes
  for aar in $t/aar/$kind/*.aar; do
    dir=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ $kind = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

# ActionBarSherlock and appcompat/material define 7 attributes in clashing formats: keep
# appcompat's and let ABS's styleables only refer to them.
names='background|navigationMode|displayOptions|itemBackground|actionBarSize|windowMinWidthMajor|windowMinWidthMinor'
perl -0pi -e "
  s{^    <attr name=\"($names)\"[^>]*/>\n}{}mg;
  s{<attr name=\"($names)\"[^>]*/>}{<attr name=\"\$1\"/>}g;
  s{<attr name=\"($names)\"[^>/]*>.*?</attr>}{<attr name=\"\$1\"/>}gs;
" $t/aar-x/actionbarsherlock-*/res/values/values.xml

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F $t/resources.ap_ --extra-packages "$extra"

# Robolectric reads the manifest as text: give it the attribute values as aapt compiles them ("\\" to "\").
sed 's/\\\\/\\/g' src/main/AndroidManifest.xml > $t/AndroidManifest.xml
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$t/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=it.gardatro.fvh
EOF
