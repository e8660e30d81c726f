#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths, makes R and the
# resource apk with Debian's aapt, writes Robolectric's test_config.properties and builds the
# OCR engine's native stand-in (stubs/native) with gcc.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$T/aar-unpacked"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r" \
    "$T/test-config/com/android/tools" "$T/native" "$B/src/main/assets"

jar_into() { # jar, folder; a jar with nothing but META-INF (support-v4) is fine
    unzip -qo "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
}

unpack() { # aar, class folder
    local d="$T/aar-unpacked/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$d"
    if [ -f "$d/classes.jar" ]; then jar_into "$d/classes.jar" "$2"; fi
    for j in "$d"/libs/*.jar; do
        if [ -f "$j" ]; then jar_into "$j" "$2"; fi
    done
}

res=()
pkgs=(com.vondear.rxui)
for aar in "$T"/aars/main/*.aar; do
    unpack "$aar" "$T/classes"
    d="$T/aar-unpacked/$(basename "$aar" .aar)"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in "$T"/aars/test/*.aar; do
    if [ ! -f "$T/aars/main/$(basename "$aar")" ]; then unpack "$aar" "$T/test-aar-classes"; fi
done

aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$B/src/main/res" "${res[@]}" -A "$B/src/main/assets" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.veltarex.scrm
PROPS

jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
if [ -f "$B/stubs/native/AndroidPlate.c" ]; then
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
        "$B/stubs/native/AndroidPlate.c" -o "$T/native/libAndroidPlate.so"
fi
