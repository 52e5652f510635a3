#!/bin/bash
# Builds PulseRead and starts it on Robolectric through its test.
set -e
command -v aapt2 >/dev/null && [ -f /usr/share/java/ivy.jar ] || { apt-get update -q && apt-get install -yq aapt ivy; }
npm ci
T=$PWD/target C=node_modules/@capacitor/android/capacitor/src/main P=com.getcapacitor.android
rm -rf $T && mkdir -p $T/aar $T/res $T/gen $T/classes/com/android/tools
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -cachepath $T/cp
CP=$(cat $T/cp)
for a in $(tr : '\n' <$T/cp | grep '\.aar$'); do
  d=$T/aar/$(basename $a .aar) && unzip -qo $a -d $d && CP=$CP:$d/classes.jar
  [ ! -d $d/res ] || aapt2 compile --dir $d/res -o $T/res/$(basename $d).zip
  P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
done
aapt2 compile --dir $C/res -o $T/res/capacitor.zip
aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -o $T/app.ap_ -I $(tr : '\n' <$T/cp | grep android-all) --manifest src/main/AndroidManifest.xml \
  -A src/main/assets -A $C/assets --auto-add-overlay --java $T/gen --extra-packages $P $T/res/*.zip
rm $T/gen/com/aldeza/pulseread/R.java
javac -d $T/classes -cp $CP $(find src $C/java $T/gen -name '*.java')
echo android_resource_apk=$T/app.ap_ >$T/classes/com/android/tools/test_config.properties
java -cp $T/classes:$CP org.junit.runner.JUnitCore com.aldeza.pulseread.MainActivityTest
