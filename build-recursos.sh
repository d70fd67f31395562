#!/usr/bin/env bash
# Runs in Maven's generate-sources: unpacks the support-library AARs (classes onto the class path,
# resources beside them), links the app's resources with theirs through Debian's aapt into R.java and
# target/resources.ap_, and tells Robolectric where the manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
AARS=$T/aars
R_DIR=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $R_DIR $T/assets $T/test-classes/com/android/tools

unpack() { # aar, folder, classes folder
  if [ ! -d "$2" ] || [ "$1" -nt "$2" ]; then
    rm -rf "$2"; mkdir -p "$2"; unzip -qo "$1" -d "$2"
    for jar in "$2"/classes.jar "$2"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$3"
    done
  fi
  return 0
}

RES_ARGS=(-S src/main/res)
PACKAGES=()
for aar in $AARS/*.aar; do
  dir=${aar%.aar}
  unpack "$aar" "$dir" $T/classes
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
for aar in $AARS/test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "${aar%.aar}" $T/test-classes
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/

TARGET_SDK=$(sed -n 's/.*android:targetSdkVersion="\([0-9]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
aapt package -f -m --auto-add-overlay \
  --min-sdk-version 16 --target-sdk-version "${TARGET_SDK:-34}" \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${RES_ARGS[@]}" -A $T/assets -J $R_DIR \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -F $T/resources.ap_
# The app keeps its own Manifest.java (src/main/java/com/fenvirel/taxi423/usuario); aapt's copy would clash with it.
rm -f $R_DIR/com/fenvirel/taxi423/usuario/Manifest.java

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fenvirel.taxi423.usuario
PROPS
