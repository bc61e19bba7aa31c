#!/bin/sh
# Unpacks the aars that Maven copied to target/aars, puts their classes on the class path
# (target/classes), makes R and the resource apk with Debian's aapt, and tells Robolectric
# where they are (com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/.."
root=$(pwd)
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
res="-S src/main/res"
for aar in target/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$root/$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd target/classes && jar xf "$root/$jar"); fi
    done
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.mediacompat:android.support.transition:android.support.v7.recyclerview:android.support.constraint:com.daimajia.slider.library \
    -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.dortabex.diyhomeprojectideas
END
