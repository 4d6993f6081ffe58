#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, from the project directory.
# Unpacks the AARs' classes (test AARs into target/test-classes), then one aapt run makes R for the
# app, the packages named in $1 (colon-separated) and every AAR's package, and
# target/android/resources.ap_, the resource apk Robolectric reads.
set -euo pipefail
shopt -s nullglob
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JAVAC=${JAVA_HOME:+$JAVA_HOME/bin/}javac
T=target
rm -rf $T/aar/x $T/android
mkdir -p $T/android/gen $T/classes $T/test-classes
res=() pkgs=$1
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$jar" -d $out; done
    if [ $scope = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK_RES" -J $T/android/gen -F $T/android/resources.ap_ --extra-packages "$pkgs"
"$JAVAC" -nowarn --release 17 -d $T/classes $(find $T/android/gen -name R.java)
