#!/usr/bin/env bash
# Build step (run by Maven before the compile): packages src/main/AndroidManifest.xml into a
# resource apk with Debian's aapt, writes the test_config.properties that lets Robolectric boot the
# app from it, and makes the stand-in API server's TLS keystore (api.adx.test, track.adx.test) with
# keytool. Maven leaves an Android library (AAR) off the class path, so the classes.jar of
# Robolectric's androidx.test:monitor is taken out for the tests, and that of the install-referrer
# library is unpacked into the SDK's classes (second argument: the local Maven repository; third:
# the SDK's class folder).
set -eu
out="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$out/config/com/android/tools" "$out/assets"
aapt package -f -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.apk"
cat > "$out/config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
android_merged_assets=$out/assets
android_custom_package=com.facebook.adx
PROPS
(cd "$out" && jar xf "$2/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar \
    && mv classes.jar monitor-classes.jar \
    && jar xf "$2/com/android/installreferrer/installreferrer/2.2/installreferrer-2.2.aar" classes.jar \
    && mkdir -p "$3" && cd "$3" && jar xf "$out/classes.jar" && rm "$out/classes.jar")
if [ ! -f "$out/adx-test.jks" ]; then
    keytool -genkeypair -keystore "$out/adx-test.jks" -storepass changeit -keypass changeit \
        -alias adx -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.adx.test" \
        -ext "SAN=dns:api.adx.test,dns:track.adx.test" >/dev/null 2>&1
fi
