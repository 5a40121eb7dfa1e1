#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes for the class paths, res for aapt), jetifies the one
# support-library AAR, generates R and the resource package with Debian's aapt, and writes the
# file through which Robolectric finds the app. Called by pom.xml: build/android.sh <basedir> <jetifier classpath>
set -euo pipefail
base=$1; jcp=$2; t=$base/target
rm -rf "$t/aar-x" "$t/aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/aar-classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S "$base/src/main/res"); pkgs=(com.tencent.qcloud.ugckit)
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar); d=$t/aar-x/$name
  unzip -q -o "$aar" -d "$d"
  jar=$d/classes.jar
  if [[ $name == library-19.0.1 ]]; then   # VerticalViewPager: built on the support library
    java -cp "$jcp" "$base/build/Jetify.java" "$jar" "$d/jetified.jar"; jar=$d/jetified.jar
  fi
  for j in "$jar" "$d"/libs/*.jar; do [[ -f $j ]] && unzip -q -o "$j" -d "$t/aar-classes"; done
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    # aapt 1 takes no <id name=".."/> and links against API 29, which lacks android:lStar
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /android:lStar/d; s# android:lStar="[^"]*"##g' {} +
    res+=(-S "$d/res")
  fi
  if [[ -s $d/R.txt ]]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$t/aar-classes/META-INF"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.garrotec.duoshua
CFG
