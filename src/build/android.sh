#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied (classes
# onto the class or test-class output, resources beside them) and has Debian's aapt make the
# libraries' R classes and the app's resource table. The app keeps its own R.java.
set -euo pipefail
t=target
fw=/usr/share/android-framework-res/framework-res.apk
gen=$t/generated-sources/aapt
mkdir -p $t/classes $t/test-classes $gen
res=()
pkgs=()
for kind in main test; do
  out=$t/classes
  [ $kind = test ] && out=$t/test-classes
  for aar in $t/aar/$kind/*.aar; do
    name=$(basename "$aar" .aar)
    [ $kind = test ] && [ -f $t/aar/main/$name.aar ] && continue
    d=$t/aar/unpacked/$name
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    if [ -d "$d/res" ]; then
      # aapt 1 reads neither <id name=".."/> nor API 31's android:lStar attribute.
      find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
        -e '/<attr name="android:lStar"\/>/d' {} +
      res+=(-S "$d/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $fw \
  -J $gen --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
rm $gen/com/example/recipeapp/R.java
