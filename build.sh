#!/bin/bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path and makes R with aapt.
set -e
T=target
mkdir -p $T/classes $T/aar/test-classes/com/android/tools $T/generated-sources/r
for kind in main test; do
  [ $kind = main ] && out=$T/classes || out=$T/aar/test-classes
  for aar in $T/aar/$kind/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S $T/aar/appcompat-v7-25.3.1/res -S $T/aar/fab-1.1.2/res -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:com.software.shell.fab -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/aar/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
