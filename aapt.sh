#!/bin/bash
# Unpacks the AAR dependencies, generates R classes and the resource APK with Debian's aapt,
# and compiles the stand-in of the native dictionary library (stubs/native) for this machine.
set -e
T=target; rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r src/main/assets
S=(); P=(com.youth.banner)
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; (cd $d && unzip -qo ../../../$a)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  if [ -d $d/res ]; then
    find $d/res -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    S+=(-S $d/res)
  fi
  [ -s $d/R.txt ] && P+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${P[*]}") -A src/main/assets -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cn.com.dranerio.qianyi
P
if [ -f stubs/native/stldw.c ]; then
  J=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p $T/native && gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" -o $T/native/libstldw.so stubs/native/stldw.c
fi
